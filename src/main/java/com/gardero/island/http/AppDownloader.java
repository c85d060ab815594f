/*
 * Asks the update server which versions it offers. One GET runs on an io thread, its JSON body is
 * parsed into ServerApkVersion, and the result or the failure is handed to the VersionCallback on
 * the main thread. The server base comes from the update_server_url setting and falls back to the
 * app's string resource when that setting is absent.
 */
package com.gardero.island.http;

import com.gardero.island.R;
import com.gardero.island.bean.ServerApkVersion;
import com.gardero.island.http.exception.RtThrowable;
import com.gardero.island.util.PrefsUtils;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 更新服务器请求：服务器地址取设置 update_server_url，未设置时取 R.string.update_server_url
 */
public class AppDownloader {

    /**
     * The holder class builds the instance on the first getInstance call, and class initialization
     * makes that thread-safe without locking.
     */
    private static class AppDownloaderHolder {
        private static final AppDownloader instance = new AppDownloader();
    }

    public static AppDownloader getInstance() {
        return AppDownloaderHolder.instance;
    }

    /**
     * 查询服务器版本，types 为 "0,1"（0 apk，1 游戏 zip 包）
     */
    public void requestApkVersion(final String types, final VersionCallback callback) {
        Observable.fromCallable(new Callable<ServerApkVersion>() {
            @Override
            public ServerApkVersion call() throws Exception {
                String server = PrefsUtils.getStringOrDefault("update_server_url", callback.context.getString(R.string.update_server_url));
                HttpURLConnection connection = (HttpURLConnection) new URL(server + "version?types=" + URLEncoder.encode(types, "UTF-8")).openConnection();
                // Connect and read each give up after 10 seconds, and a timeout surfaces in
                // onError.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // HttpURLConnection throws from getInputStream for an error status, so such
                // replies go to onError and never reach Gson.
                try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    return new Gson().fromJson(reader, ServerApkVersion.class);
                } finally {
                    connection.disconnect();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ServerApkVersion>() {
            @Override
            public void call(ServerApkVersion serverApkVersion) {
                callback.onNext(serverApkVersion);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Network, status and JSON parse errors all arrive wrapped in a single
                // RtThrowable, with the original error kept as its cause.
                callback.onError(new RtThrowable(throwable));
            }
        });
    }
}
