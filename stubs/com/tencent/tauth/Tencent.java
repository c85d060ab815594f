/*
 * Stand-in for the QQ sign-in SDK's result handling (a sign-in service, not rebuilt): turns the answer
 * that comes back to the activity into a call on the app's listener. The answer carries either
 * KEY_RESPONSE (the JSON of a complete log-in) or KEY_ERROR_CODE with a message and detail; a result
 * other than RESULT_OK is a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, b listener) {
        if (listener == null || (requestCode != 11101 && requestCode != 10102)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.a();
        } else if (data.hasExtra(KEY_ERROR_CODE)) {
            listener.a(new d(data.getIntExtra(KEY_ERROR_CODE, -1), data.getStringExtra(KEY_ERROR_MSG),
                    data.getStringExtra(KEY_ERROR_DETAIL)));
        } else {
            String response = data.getStringExtra(KEY_RESPONSE);
            try {
                listener.a(response == null ? null : new JSONObject(response));
            } catch (JSONException e) {
                listener.a(new d(-4, "bad response", e.getMessage()));
            }
        }
        return true;
    }
}
