/*
 * Static file helpers for assets, zip packages and size labels. Every stream copy goes through the
 * private copy loop, which leaves opening and closing the streams to the caller. unzipFile is the
 * only helper with an effect beyond the disk: on success it records the package's top folder in
 * preferences.
 */
package com.gardero.island.util;

import android.content.Context;

import com.gardero.island.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        // The result of delete is ignored, so a missing file is not treated as an error.
        new File(path).delete();
    }

    public static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * 读取 assets 中的文本文件，读取失败时返回 null
     */
    public static String readAssetAsString(String name) {
        // App.getContext() must already be set. The whole asset is buffered in memory and then
        // decoded as UTF-8.
        try (InputStream in = App.getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将 assets 中的文件复制到 destDir 下的同名文件
     */
    public static void copyAsset(Context context, String name, String destDir) {
        ensureDirectory(new File(destDir));
        // The asset keeps its own name inside destDir. Any IOException is only logged, so the
        // caller cannot tell a failed or partial copy from a successful one.
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(destDir, name))) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压 zip 到 destDir，并记录其顶层文件夹名（unzip_root_folder_name），游戏首页在该文件夹下
     *
     * @return 解压成功返回 true
     */
    public static boolean unzipFile(String destDir, String zipPath) {
        String rootFolder = null;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (rootFolder == null) {
                    // The first path segment of the first entry is taken as the root, so
                    // "game/index.html" gives "game". Later entries are not checked against it.
                    rootFolder = entry.getName().split("/")[0];
                }
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    ensureDirectory(file);
                    continue;
                }
                // Parent folders are created for file entries too, because a zip may list a file
                // before its directory entry, or with no directory entry at all.
                ensureDirectory(file.getParentFile());
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes only that entry's bytes. Only out is closed here; zip stays open
                    // for the next entry.
                    copy(zip, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Files already extracted stay on disk, and the stored root name is left unchanged.
            return false;
        }
        // An archive with no entries counts as a failure.
        if (rootFolder == null) {
            return false;
        }
        PrefsUtils.putString("unzip_root_folder_name", rootFolder);
        return true;
    }

    public static String toSizeUnits(int size) {
        // Locale.US keeps a dot as the decimal separator. 1,536 gives "1.50KB", 1,048,576 gives
        // "1.00MB" and 1,023 gives "1023B".
        if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
        }
        if (size >= 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        return size + "B";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
