/*
 * Hosts the game page in an X5 web view and handles the hot update that runs before the page is
 * shown. onActivityCreated clears old files, registers a connectivity receiver for downloads, and
 * schedules an "x5load" post. The first "x5load", from that post or from App, creates the web
 * view, wires JsBridge and music, and asks the server for the latest version. If an update is
 * needed, UpdateZipService is bound and downloadListener installs the APK or unzips the game
 * package before showWebPage; otherwise showWebPage runs at once. Bus subscribers then pass login
 * results, network state and device data into page JavaScript.
 */
package com.gardero.island;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gardero.island.bean.ApkVersion;
import com.gardero.island.bean.ServerApkVersion;
import com.gardero.island.broadcast.DownLoadNetworkChangedReceiver;
import com.gardero.island.broadcast.NetworkConnectChangedReceiver;
import com.gardero.island.bus.BusProvider;
import com.gardero.island.http.AppDownloader;
import com.gardero.island.http.VersionCallback;
import com.gardero.island.http.exception.RtThrowable;
import com.gardero.island.http.listener.DownloadListener;
import com.gardero.island.login.JsBridge;
import com.gardero.island.login.LoginManager;
import com.gardero.island.manager.AppManager;
import com.gardero.island.manager.UpdateZipServiceManager;
import com.gardero.island.manager.WebMusicManager;
import com.gardero.island.manager.helper.AppHelper;
import com.gardero.island.manager.helper.Checkable;
import com.gardero.island.service.UpdateZipService;
import com.gardero.island.util.FileUtils;
import com.gardero.island.util.NetworkUtils;
import com.gardero.island.util.PrefsUtils;
import com.gardero.island.util.ToastUtils;
import com.gardero.island.view.LoadingView;
import com.gardero.island.view.X5WebView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.tauth.Tencent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CodeGameFragment  extends Fragment  implements Checkable {
    /**
     * Version chosen for download; set only in onVersionReceived, and read by onSuccess and by the
     * download-resume handlers.
     */
    private ApkVersion apkVersion;
    private ServiceConnection serviceConnection;
    /**
     * Only ever set to true, by onSuccess when the downloaded APK version name differs from the
     * installed one.
     */
    private boolean needUpdate;
    /**
     * Set by onFailed; the first later "down_net_state_wifi" or "down_net_state_flow" event clears
     * it and restarts the download once.
     */
    private boolean waitingNetwork;
    private NetworkConnectChangedReceiver networkReceiver;
    private DownLoadNetworkChangedReceiver downloadReceiver;
    private RelativeLayout rootLayout;
    private X5WebView webView;
    /**
     * Static, so shared by all instances; used for the delayed "x5load" posts and for
     * showWebPage's 200 ms polling.
     */
    private static Handler handler = new Handler();
    /**
     * True once onCreateX5 has created webView; guards music calls and page loading that need it.
     */
    private boolean x5Loaded;  //判断x5内核是否加载成功
    private LoadingView loadingView;
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(int read, int count, int percent) {
            loadingView.showZipUpdate(percent,read,count);
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onSuccess() {
            // Runs on an io thread. It saves the version, then checks the APK name. Only when no
            // APK change is found does it verify, unzip, delete the zip and record the zip
            // version, and the zip version is saved only if unzip succeeds. If apkVersion is null
            // nothing is emitted, so the page is never shown.
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    if(apkVersion!=null){
                        AppManager.saveLocalApkVersion(apkVersion);
                        // Example: server name "1.2" against current "1.1" sets needUpdate, skips
                        // the zip step, and the main-thread subscriber installs the APK.
                        if (!apkVersion.getApkVersionName().equals(AppManager.getCurrentVersionName())) {
                            needUpdate = true;
                        }
                        if (!needUpdate) {
                            if (AppManager.verifyZipFile()) {
                                if (FileUtils.unzipFile(AppManager.getUnzipPath(App.getContext()), AppManager.getGameZipPath())) {
                                    AppManager.deleteZipFile();
                                    AppManager.saveLocalZipVersion(apkVersion);
                                }
                            }
                        }
                        subscriber.onNext(needUpdate);
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean needUpdate) {
                    if (needUpdate) {
                        AppManager.installApk(getActivity());
                    }
                    if (AppManager.needsAssetsUnzip()) {
                        AppManager.extractAssetsIfNeeded();
                    }
                    showWebPage();
                    UpdateZipServiceManager.getInstance().stopUpdateService();
                }
            });
        }

        @Override
        public void onFailed() {
            // Leaves the download stopped; a connectivity change later restarts it through the
            // down_net_state handlers.
            waitingNetwork = true;
            ToastUtils.show("网络异常,请重新连接网络~");
        }
    };
    /**
     * 1,接收腾讯登录回传值
     * 2,加载主界面视图
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading view is added first. webView is later inserted at index 0, so it sits below
        // the loading view until that view is finished.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_code_game, container,false);
        // Registered here so "x5load" and the other tagged events reach this fragment;
        // unregistered in onDestroyView.
        BusProvider.getBus().register(this);
        loadingView = new LoadingView(getContext());
        rootLayout.addView(loadingView);
        return rootLayout;
    }

    /**
     * 1,通过工具类判断网络状态
     * 2,删除本地的apk和游戏包文件
     * 3,通过网络匹配广播实现代码热更
     * 4,调用x5内核的初始化方法
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before any version check, so leftover APK and old version files are gone before a
        // new download starts.
        AppManager.deleteApkAfterInstall();  //检测文件是否存在并删除文件
        AppManager.clearOldVersionFiles();
        if (downloadReceiver == null) {
            downloadReceiver = new DownLoadNetworkChangedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(downloadReceiver, intentFilter);
        }
        // Example: offline, "x5load" is posted after 500 ms; online, it waits 5000 ms. This gives
        // App's X5 callback time to post first, and onCreateX5 ignores whichever post comes
        // second.
        if(!NetworkUtils.isNetworkConnected(getContext())){ //当前网络的手机状态
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().post("x5load","x5load");
                }
            },500);
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().post("x5load","x5load");
                }
            },5000);

        }

    }

    /**
     * 1,获取参数判断腾讯回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes go to the Tencent SDK with the login listener; every result
        // still reaches super.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, LoginManager.getInstance().getUiListener());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 1,播放背景音乐
     */


    @Override
    public void onResume() {
        Log.d("CodeGameFragment","onResume: ");
        super.onResume();
        // Music is tied to webView, so it is skipped until onCreateX5 has run.
        if(x5Loaded){
            WebMusicManager.getInstance().openWebMusic();
        }

    }

    @Override
    public void onPause() {
        Log.d("CodeGameFragment","onPause: ");
        if(x5Loaded){
            WebMusicManager.getInstance().closeWebMusic();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (networkReceiver != null) {   //网络监听广播
            // networkReceiver exists only if "net_change_broadcast" was received, hence the null
            // check.
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (downloadReceiver != null) {  //apk下载广播
            getActivity().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        if (serviceConnection != null) {  //解绑更新服务
            // The bind used getActivity, so the unbind uses the same context; the field is cleared
            // so a second destroy does not unbind twice.
            getActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }
    private void requestServerVersion() {
        //网络请求包体积大小和zip压缩包得大小
        AppDownloader.getInstance().requestApkVersion("0,1",new VersionCallback(getActivity().getApplicationContext()) {

            @Override
            public void onNext(Object o) {
                onVersionReceived((ServerApkVersion) o);
            }

            public void onVersionReceived(ServerApkVersion server) {
                ApkVersion updateVersion = null;
                // Valid server data stores the APK and zip sizes under temp keys. Invalid data
                // removes them, so stale sizes from an earlier check are not left behind.
                if (AppManager.isServerVersionValid(server)) {
                    updateVersion = AppManager.toApkVersion(server);
                    PrefsUtils.putInt("temp_net_apk_size",updateVersion.getApkSize());
                    PrefsUtils.putInt("temp_net_zip_size",updateVersion.getZipSize());
                } else {
                    PrefsUtils.remove("temp_net_apk_size");
                    PrefsUtils.remove("temp_net_zip_size");
                }
                // Binding with BIND_AUTO_CREATE starts UpdateZipService if needed; the download
                // begins in onServiceConnected, not here.
                if (updateVersion != null && AppManager.needsUpdate(updateVersion)) {
                    apkVersion = updateVersion;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UpdateZipService.class);
                    serviceConnection = new UpdateServiceConnection(apkVersion, downloadListener);
                    getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // No update path: a ready APK is installed, bundled assets are extracted if
                    // needed, and then the page loads.
                    if (AppManager.isApkReady()) {
                        AppHelper.installApk(getActivity());
                    }
                    if (AppManager.needsAssetsUnzip()) {
                        AppManager.extractAssetsIfNeeded();
                    }
                    showWebPage();   //显示网页
                }
            }

            @Override
            public void onError(RtThrowable e) {
                if (AppManager.isApkReady()) {
                    AppHelper.installApk(getActivity());
                }
                if (AppManager.needsAssetsUnzip()) {
                    AppManager.extractAssetsIfNeeded();
                }
                showWebPage();
            }
        });
    }
    /**
     * Always true, so onBackPressed always reports the back press as handled.
     */
    public boolean canGoBack(){
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return canGoBack();
    }
    private void showWebPage() {
        // Both runnables go to the UI thread in order. The second reposts itself every 200 ms
        // through the static handler until x5Loaded is true, then loads the index URL.
        final String indexUrl = AppManager.getIndexUrl();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.startProgressAnimation(); //加载进度条动画
            }
        });
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(x5Loaded){
                    webView.loadUrl(indexUrl);
                }else{
                    handler.postDelayed(this,200);  //继续轮询x5
                }
            }
        });

    }
    /**
     * Keeps the version and listener until the bind completes. The binder is cast to LocalBinder,
     * so the service must run in this process.
     */
    private class UpdateServiceConnection implements ServiceConnection {

        private ApkVersion mVersion;
        private DownloadListener mListener;

        public UpdateServiceConnection(ApkVersion version, DownloadListener listener) {
            mVersion = version;
            mListener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UpdateZipService updateService = ((UpdateZipService.LocalBinder) service).getService();
            UpdateZipServiceManager.getInstance().setUpdateService(updateService);
            // The manager stores the service, which lets downNetStateWifi and downNetStateFlow
            // restart the download later without binding again.
            UpdateZipServiceManager.getInstance().startDownload(mVersion, mListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
    @Subscribe(
            tags = {
                    @Tag("send_qq_auth")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void sendQQAuth(String data){
        // data is pasted into the script unquoted, so it must already be a valid JavaScript
        // expression; {"a":1} gives window.loginFinish({"a":1});. Like the other page calls, this
        // needs webView, so it works only after onCreateX5.
        webView.loadUrl("javascript:window.loginFinish("+ data + ");");
    }
    @Subscribe(
            tags = {
                    @Tag("send_weixin_auth")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void sendWeiXinAuth(String data){
        webView.loadUrl("javascript:window.loginFinish("+ data + ");");
    }
    @Subscribe(
            tags = {
                    @Tag("net_state_wifi")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void netStateWifi(String data){
        // Tells the page connectivity is back; "net_state_flow" does the same for mobile data.
        webView.loadUrl("javascript:window.closeOffNetworkDialog();");
    }
    @Subscribe(
            tags = {
                    @Tag("down_net_state_wifi")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void downNetStateWifi(String data){
        // The flag makes the restart happen only after a download failure, and only once per
        // failure.
        if (waitingNetwork) {
            waitingNetwork = false;
            UpdateZipServiceManager.getInstance().startDownload(apkVersion, downloadListener);
        }
    }
    @Subscribe(
            tags = {
                    @Tag("net_state_flow")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void netStateFlow(String data){
        webView.loadUrl("javascript:window.closeOffNetworkDialog();");
    }

    @Subscribe(
            tags = {
                    @Tag("down_net_state_flow")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void downNetStateFlow(String data){
        if (waitingNetwork) {
            waitingNetwork = false;
            UpdateZipServiceManager.getInstance().startDownload(apkVersion, downloadListener);
        }
    }
    @Subscribe(
            tags = {
                    @Tag("net_state_not")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void netStateNot(String data){
        // Asks the page to show its offline dialog; "net_state_wifi" or "net_state_flow" closes
        // it.
        webView.loadUrl("javascript:window.showOffNetworkDialog();");
    }
    @Subscribe(
            tags = {
                    @Tag("webview_load")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void webviewLoad(String data){

    }
    @Subscribe(
            tags = {
                    @Tag("net_change_broadcast")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void startNetBroadcast(String data){
        // The null check makes repeated events register the receiver only once until onDestroyView
        // unregisters it.
        if (networkReceiver == null) {
            networkReceiver = new NetworkConnectChangedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(networkReceiver, intentFilter);
        }
    }
    @Subscribe(
            tags = {
                    @Tag("remove_splash_load")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void removeWebLoadView(String data){
        if(loadingView!=null){
            // The loading view finishes 500 ms after the page reports it has loaded; the storage
            // check runs at once and can open the page's low-space dialog.
            new  Handler().postDelayed(new Runnable() {
                public void run() {
                    loadingView.finishWhenDone();
                }
            }, 500);
            if(!AppManager.hasEnoughStorage()){
                webView.loadUrl("javascript:window.runLackSpaceDialog();");
            }
        }
    }
    @Subscribe(
            tags = {
                    @Tag("send_device_info")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void getDeviceInfo(String data){
        // Example: manufacturer "abc" and SDK 28 give window.getDeviceParams('abc',28); the
        // manufacturer is quoted, and the number is not.
        String manufacturer = AppManager.getManufacturer().trim();
        int sdk = AppManager.getSdkVersion();
        webView.loadUrl("javascript:window.getDeviceParams('" + manufacturer + "'," + sdk + ");");
    }
    @Subscribe(
            tags = {
                    @Tag("is_exist_recordfile")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void isExistRecordFile(String data){
        boolean isRecord = AppManager.isWzDirExists();
        // The boolean is concatenated as the literal true or false.
        webView.loadUrl("javascript:window.isExistRecordFile(" + isRecord + ");");
    }

    @Subscribe(
            tags = {
                    @Tag("login_cancle")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void removeLoginProgress(String data){
        webView.loadUrl("javascript:window.loginCancel();");
    }
    @Subscribe(
            tags = {
                    @Tag("open_music")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void canOpenMusicWhenFirstLoad(String data){
        // Same guard as onResume: music starts only if webView exists.
        if(x5Loaded){
            WebMusicManager.getInstance().openWebMusic();

        }
    }
    @Subscribe(
            tags = {
                    @Tag("x5load")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void onCreateX5(String data){
        // The guard makes this run once. x5Loaded is set before requestServerVersion, so when
        // showWebPage runs it loads the URL without polling.
        if(!x5Loaded){
            webView = new X5WebView(getActivity(),null);
            webView.addJavascriptInterface(new JsBridge(getActivity()), "JsBridge");
            x5Loaded = true;
            CookieSyncManager.createInstance(getContext());
            CookieSyncManager.getInstance().sync();   //cookies 同步
            // Index 0 keeps the loading view drawn above the web view until removeWebLoadView
            // finishes it.
            rootLayout.addView(webView,0);
            WebMusicManager.getInstance().init(App.getContext(),webView);
            webView.requestFocus();
            requestServerVersion();
        }
    }
}
