/*
 * Stand-in for UMeng's game analytics agent (an analytics service, not rebuilt): it records each event
 * it is given to the log under the tag "UMGameAgent" and sends nothing.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    /**
     * Only logs here, while UMeng's onKillProcess saves pending analytics data before the process
     * is killed.
     */
    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }

    public static void startLevel(String level) {
        Log.i(TAG, "startLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.i(TAG, "finishLevel " + level);
    }

    public static void failLevel(String level) {
        Log.i(TAG, "failLevel " + level);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }
}
