/*
 * Drives QQ login through the Tencent SDK. login clears any valid session and starts authorization
 * with uiListener. On success the SDK's JSON result supplies access_token, expires_in and openid,
 * which are stored on the Tencent instance and posted as JSON on the bus under send_qq_auth.
 * Errors and cancellation show a toast and post login_cancle instead.
 */
package com.gardero.island.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.gardero.island.R;
import com.gardero.island.manager.AppManager;
import com.gardero.island.bus.BusProvider;
import com.gardero.island.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.AuthAgent;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QqLogin {
    private UserInfo userInfo = null;
    private Tencent tencent;
    private Context context;


    public QqLogin(Context context) {
        this.context = context;
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        }
    }

    /**
     * Base listener that passes a non-empty JSON result to onAuthJson, which does nothing here and
     * is overridden by uiListener.
     */
    class QqAuthListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Log.d("LoginQQ", "BaseUiListener onComplete:");
            if (o != null) {
                // The cast assumes the SDK returns a JSONObject; an empty object is ignored, so
                // neither a success nor a cancel event is posted in that case.
                JSONObject jsonObject = (JSONObject) o;
                if (jsonObject.length() != 0)
                    onAuthJson(jsonObject);
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("LoginQQ", "BaseUiListener onError:" + uiError.errorDetail);
            ToastUtils.show(context.getString(R.string.login_denied));
            BusProvider.getBus().post("login_cancle", "login_cancle");
        }

        @Override
        public void onCancel() {
            Log.d("LoginQQ", "BaseUiListener onCancel:");
            ToastUtils.show(context.getString(R.string.login_cancel));
            BusProvider.getBus().post("login_cancle", "login_cancle");
        }

        protected void onAuthJson(JSONObject jsonObject) {
        }
    }

    /**
     * The same listener instance is used by login and returned by getUiListener, so results
     * delivered through either route reach initOpenidAndToken.
     */
    IUiListener uiListener = new QqAuthListener() {
        @Override
        protected void onAuthJson(JSONObject jsonObject) {
            Log.d("LoginQQ", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(jsonObject);
        }
    };

    public IUiListener getUiListener() {
        return uiListener;
    }

    public void login(Activity activity) {
        try {
            // A still-valid session is logged out first, so each call performs a fresh
            // authorization instead of reusing the old token.
            if (tencent.isSessionValid()) {
                tencent.logout(context);
            }
            if (AppManager.isPackageInstalled(context, "com.tencent.mobileqq")) {
                tencent.login(activity, "all", uiListener);
            } else {
                // Without the QQ app, replace the SDK's inner auth object via reflection
                // with one that adds an "sdkv" parameter to its requests.
                Field authField = tencent.getClass().getDeclaredField("a");
                authField.setAccessible(true);
                Object auth = authField.get(tencent);
                Field agentField = auth.getClass().getDeclaredField("a");
                agentField.setAccessible(true);
                agentField.set(auth, new SdkParamsAuthAgent(tencent.getQQToken()));
                tencent.login(activity, "all", uiListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SdkParamsAuthAgent extends AuthAgent {
        SdkParamsAuthAgent(QQToken token) {
            super(token);
        }

        @Override
        protected Bundle a() {
            Bundle params = super.a();
            // A null bundle from the superclass is passed through unchanged rather than created.
            if (params != null) {
                params.putString("sdkv", "1.4.0");
            }
            return params;
        }
    }

    public void initOpenidAndToken(JSONObject jsonObject) {
        Log.d("LoginQQ", "initOpenidAndToken");
        try {
            // getString throws if a key is missing; the catch below only logs it, so the page
            // receives neither success nor cancel.
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
                // Example: for access_token "t", expires_in "3600" and openid "o", the posted
                // string holds token t, openId o, expires 3600 and type qq; HashMap gives no fixed
                // key order in the JSON.
                Map map = new HashMap();
                map.put("token", token);
                map.put("openId", openId);
                map.put("expires", expires);
                map.put("type", "qq");
                Gson gson = new Gson();
                String json = gson.toJson(map);
                BusProvider.getBus().post("send_qq_auth", json);
            }
        } catch (Exception e) {
            Log.d("LoginQQ", "initOpenidAndToken: " + e.getMessage());
        }
    }
}
