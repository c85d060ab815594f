/*
 * Static wrapper over one private SharedPreferences file. init must run before any other call,
 * because each method dereferences the prefs field. The getters return fixed defaults, so a
 * missing key looks the same as a stored "", false or 0.
 */
package com.gardero.island.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，put* 方法同步写入
 */
public class PrefsUtils {
    private static SharedPreferences prefs;

    public static void init(Context context, String name) {
        // A later call to init switches every caller to the new file.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return 未设置时返回空字符串
     */
    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static String getStringOrDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static int getInt(String key) {
        // DownloadTask relies on this 0 to mean that the size is unknown.
        return prefs.getInt(key, 0);
    }

    public static void putString(String key, String value) {
        // commit writes to disk on the calling thread and blocks until it is done; its success
        // result is ignored.
        prefs.edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
