/*
 * Exposes methods to JavaScript running in a WebView. The page can start QQ or WeChat login
 * through LoginManager, quit the game, open Wi-Fi settings and send analytics events. It can also
 * ask native code to remove the splash view, send device info or check for a record file. Those
 * last requests are sent as string-tagged posts on the shared bus from the activity's UI thread,
 * and whoever subscribes to the tags does the work. The activity given to the constructor is used
 * for every call.
 */
package com.gardero.island.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.gardero.island.App;
import com.gardero.island.manager.AppManager;
import com.gardero.island.bus.BusProvider;
import com.umeng.analytics.game.UMGameAgent;

public class JsBridge {
    private Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void loginByQQ() {
        Log.d("JSInterface", "loginByQQ: ");
        LoginManager.getInstance().loginByQQ(activity);

    }

    @JavascriptInterface
    public void loginByWeiXin() {
        Log.d("JSInterface", "loginByWeiXin: ");
        LoginManager.getInstance().loginByWeiXin(activity);
    }

    @JavascriptInterface
    public void gameOver() {
        // Analytics is notified first, while the app is still running; then the activity finishes
        // unless it is already finishing, and finally the app exits.
        UMGameAgent.onKillProcess(App.getContext());
        if (!activity.isFinishing()) {
            activity.finish();
        }
        AppManager.exitApp();
    }

    @JavascriptInterface
    public void openWifiSetting() {
        // Starts the system Wi-Fi settings screen on top of the hosting activity; nothing is
        // returned to the page.
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @JavascriptInterface
    public void removeWebLoadView() {
        Log.d("JSInterface", "removeWebLoadView: ");
        // JavaScript interface methods are invoked on a WebView background thread rather than the
        // main thread, so the bus post is moved onto the UI thread where subscribers can touch
        // views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post("remove_splash_load", "remove_splash_load");
            }
        });
    }

    @JavascriptInterface
    public void getDeviceInfo() {
        Log.d("JSInterface", "getSystemParams: ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post("send_device_info", "send_device_info");
            }
        });
    }

    @JavascriptInterface
    public void isExistRecordFile() {
        Log.d("JSInterface", "isExistRecordFile: ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post("is_exist_recordfile", "is_exist_recordfile");
            }
        });
    }

    @JavascriptInterface
    public void startLevel(String levelId) {
        // Null or empty IDs are dropped without logging or reporting; every analytics method below
        // uses the same guard.
        if (!TextUtils.isEmpty(levelId)) {
            Log.d("JSInterface", "startLevel: " + levelId);
            UMGameAgent.startLevel(levelId);
        }
    }

    @JavascriptInterface
    public void finishLevel(String levelId) {
        if (!TextUtils.isEmpty(levelId)) {
            Log.d("JSInterface", "finishLevel: " + levelId);
            UMGameAgent.finishLevel(levelId);
        }
    }

    @JavascriptInterface
    public void failLevel(String levelId) {
        if (!TextUtils.isEmpty(levelId)) {
            Log.d("JSInterface", "failLevel: " + levelId);
            UMGameAgent.failLevel(levelId);
        }
    }

    @JavascriptInterface
    public void clickEvent(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            Log.d("JSInterface", "clickEvent: " + eventId);
            UMGameAgent.onEvent(App.getContext(), eventId);
        }
    }

    @JavascriptInterface
    public void countPagerStart(String pager) {
        if (!TextUtils.isEmpty(pager)) {
            Log.d("JSInterface", "countPagerStart: " + pager);
            UMGameAgent.onPageStart(pager);
        }
    }

    @JavascriptInterface
    public void countPagerEnd(String pager) {
        if (!TextUtils.isEmpty(pager)) {
            Log.d("JSInterface", "countPagerEnd: " + pager);
            UMGameAgent.onPageEnd(pager);
        }
    }

}
