/*
 * Stand-in for the QQ sign-in SDK's auth agent (a sign-in service, not rebuilt). a() gives the
 * parameters a log-in request carries; login() sends them, with the scope, as ACTION_LOGIN for a result
 * under request code 11101. Whatever answers (the QQ app, or a test or a try in its place) hands its
 * answer back as Tencent describes.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthAgent {
    public static final String ACTION_LOGIN = "com.tencent.connect.action.LOGIN";
    private final QQToken token;

    public AuthAgent(QQToken token) {
        this.token = token;
    }

    protected Bundle a() {
        Bundle params = new Bundle();
        params.putString("client_id", token.getAppId());
        return params;
    }

    public int login(Activity activity, String scope) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtras(a());
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, 11101);
        return 0;
    }
}
