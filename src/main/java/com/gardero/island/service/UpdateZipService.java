/*
 * Downloads either a new APK or a game zip for a given ApkVersion. Clients bind through
 * LocalBinder to get the instance and call downloadUpdate. It compares the server's version name
 * with the installed one, stores the target file path (and, for a zip, the game name) in
 * preferences, and runs a DownloadTask into that file. Each kind keeps one task, and a new task
 * replaces it only after the previous one has finished.
 */
package com.gardero.island.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.gardero.island.manager.AppManager;
import com.gardero.island.bean.ApkVersion;
import com.gardero.island.util.PrefsUtils;
import com.gardero.island.http.task.DownloadTask;
import com.gardero.island.http.listener.DownloadListener;

import java.io.File;

/**
 * 游戏更新
 */

public class UpdateZipService extends Service {
    /**
     * The current zip download; it is replaced only once its status is FINISHED.
     */
    private DownloadTask  zipTask;
    private DownloadTask  apkTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public UpdateZipService getService() {
            return UpdateZipService.this;
        }
    }

    /**
     * 启动任务：版本不同时下载apk，否则下载游戏zip包
     */
    public void downloadUpdate(ApkVersion apkVersion, DownloadListener listener) {
        // All four inputs are required, including the zip URL when only the APK would be fetched;
        // otherwise the call does nothing.
        if (apkVersion != null && !TextUtils.isEmpty(apkVersion.getZipUrl()) && !TextUtils.isEmpty(apkVersion.getApkUrl()) && listener != null) {
            // Any difference in the version name, newer or older, chooses the APK branch.
            if (!apkVersion.getApkVersionName().equals(AppManager.getCurrentVersionName())) {
                String downloadApkUrl = apkVersion.getApkUrl();
                // The file name is the text after the last slash, for example a/b/x.apk gives
                // x.apk.
                String apkName = downloadApkUrl.substring(downloadApkUrl.lastIndexOf("/")+1);

                String apkPath = AppManager.getStoragePath(this)+ File.separator+apkName;
                PrefsUtils.putString("gameApkPath", apkPath);
                //双重检查创建下载任务
                if (apkTask == null) {
                    synchronized (UpdateZipService.class) {
                        if (apkTask == null) {
                            apkTask = new DownloadTask(listener, apkPath, 0);
                        }
                    }
                }
                // A task that is still RUNNING matches neither branch, so a repeated call during a
                // download starts nothing and its listener is not used.
                if (apkTask != null && apkTask.getStatus() == AsyncTask.Status.PENDING) {
                    apkTask.execute(downloadApkUrl);
                } else if (apkTask != null && apkTask.getStatus() == AsyncTask.Status.FINISHED) {
                    apkTask = new DownloadTask(listener, apkPath, 0);
                    apkTask.execute(downloadApkUrl);
                }

            } else {
                String downloadUrl = apkVersion.getZipUrl();
                String zipName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
                // The game name is the zip name up to its first dot, so x.v2.zip gives x.
                String gameName = zipName.substring(0, zipName.indexOf("."));

                String zipPath = AppManager.getStoragePath(this)+ File.separator+zipName;
                PrefsUtils.putString("gameZipPath", zipPath);
                PrefsUtils.putString("gameZipName", gameName);
                //双重检查创建下载任务
                if (zipTask == null) {
                    synchronized (UpdateZipService.class) {
                        if (zipTask == null) {
                            zipTask = new DownloadTask(listener, zipPath, 1);
                        }
                    }
                }
                // The same rule holds for the zip task: PENDING runs, FINISHED is replaced, and
                // RUNNING is left alone.
                if (zipTask != null && zipTask.getStatus() == AsyncTask.Status.PENDING) {
                    zipTask.execute(downloadUrl);
                } else if (zipTask != null && zipTask.getStatus() == AsyncTask.Status.FINISHED) {
                    zipTask = new DownloadTask(listener, zipPath, 1);
                    zipTask.execute(downloadUrl);
                }
            }
        }
    }
}
