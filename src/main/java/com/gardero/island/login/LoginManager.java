/*
 * Process-wide singleton that starts QQ or WeChat login. It creates each provider helper on first
 * use and reuses it afterwards. The QQ helper keeps the context from the first activity passed in,
 * while each login call gets the current activity.
 */
package com.gardero.island.login;

import android.app.Activity;

import com.gardero.island.manager.AppManager;
import com.gardero.island.bus.BusProvider;
import com.gardero.island.util.ToastUtils;
import com.tencent.tauth.IUiListener;

public class LoginManager {
    private QqLogin qqLogin;
    private WxLogin wxLogin;

    public void loginByQQ(Activity activity) {
        if (activity == null) {
            return;
        }
        if (qqLogin == null) {
            qqLogin = new QqLogin(activity);
        }
        qqLogin.login(activity);
    }

    /**
     * Returns null until the first QQ login attempt has created the helper.
     */
    public IUiListener getUiListener() {
        return qqLogin == null ? null : qqLogin.getUiListener();
    }

    private static class Holder {
        private final static LoginManager instance = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Holder.instance;
    }

    public void loginByWeiXin(Activity activity) {
        if (activity == null) {
            return;
        }
        if (this.wxLogin == null) {
            this.wxLogin = new WxLogin(activity);
        }
        // When WeChat is missing, no request is sent; instead the page is told the login was
        // cancelled through a bus post made on the UI thread.
        if (!AppManager.isWeChatInstalled(activity, WxLogin.getApi())) {
            ToastUtils.show("微信未安装,请安装微信后重新尝试");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().post("login_cancle", "login_cancle");
                }
            });
            return;
        }
        wxLogin.login();
    }
}
