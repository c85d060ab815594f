/*
 * Stand-in for the QQ sign-in SDK's entry object (a sign-in service, not rebuilt), under the names the
 * app calls. Its field a holds an Auth whose field a holds the com.tencent.connect.b.a that starts a
 * log-in, so the app can swap that agent by reflection. The session is kept in a com.tencent.connect.b.b.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.b.a;

public class c {
    private final com.tencent.connect.b.b token;
    private Auth a;

    private c(String appId) {
        token = new com.tencent.connect.b.b(appId);
        a = new Auth(new a(token));
    }

    public static c a(String appId, Context context) {
        return new c(appId);
    }

    /** Whether a session is held. */
    public boolean a() {
        return token.isSessionValid();
    }

    /** Ends the session. */
    public void a(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    /** Starts a log-in through the current agent; the answer comes back to the activity. */
    public int a(Activity activity, String scope, b listener) {
        return a.a.login(activity, scope);
    }

    public com.tencent.connect.b.b c() {
        return token;
    }

    public void a(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void a(String openId) {
        token.setOpenId(openId);
    }

    static class Auth {
        private a a;

        Auth(a agent) {
            a = agent;
        }
    }
}
