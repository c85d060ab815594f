/*
 * Stand-in for the QQ sign-in SDK's entry object (a sign-in service, not rebuilt). Its field a holds an
 * Auth whose field a holds the AuthAgent that starts a log-in, so the app can swap that agent by
 * reflection. The session is kept in a QQToken.
 * It also turns the answer that comes back to the activity into a call on the app's listener. The
 * answer carries either KEY_RESPONSE (the JSON of a complete log-in) or KEY_ERROR_CODE with a message
 * and detail; a result other than RESULT_OK is a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.AuthAgent;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private final QQToken token;
    private Auth a;

    private Tencent(String appId) {
        token = new QQToken(appId);
        a = new Auth(new AuthAgent(token));
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Whether a session is held. */
    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** Ends the session. */
    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    /** Starts a log-in through the current agent; the answer comes back to the activity. */
    public int login(Activity activity, String scope, IUiListener listener) {
        // The listener is ignored here, unlike the SDK, which keeps it for the answer, so the
        // caller must pass it again to onActivityResultData.
        return a.a.login(activity, scope);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != 11101 && requestCode != 10102)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -1), data.getStringExtra(KEY_ERROR_MSG),
                    data.getStringExtra(KEY_ERROR_DETAIL)));
        } else {
            String response = data.getStringExtra(KEY_RESPONSE);
            try {
                listener.onComplete(response == null ? null : new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        }
        return true;
    }

    static class Auth {
        private AuthAgent a;

        Auth(AuthAgent agent) {
            a = agent;
        }
    }
}
