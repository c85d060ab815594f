/*
 * Keeps the application context and a Handler on the main looper. init must run before the first
 * call to show, and every show posts a new short toast.
 */
package com.gardero.island.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类，可在任意线程调用，提示在主线程显示
 */
public class ToastUtils {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // Storing the application context rather than the one passed in keeps this static field
        // from holding on to an activity.
        ToastUtils.context = context.getApplicationContext();
    }

    public static void show(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
