/*
 * Gives the directories for the serialized version marker files; all three are the app's internal
 * files directory, fixed when the nested class first loads.
 */
package com.gardero.island.config;

import com.gardero.island.App;

public class AppPaths {

    public static class Paths {
        public static final String apkDir = App.getContext().getFilesDir().getAbsolutePath();
        public static final String zipDir = App.getContext().getFilesDir().getAbsolutePath();
        public static final String assetsDir = App.getContext().getFilesDir().getAbsolutePath();
    }
}
