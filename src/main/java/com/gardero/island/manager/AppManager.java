/*
 * Static entry point for version checks, file paths, storage queries and APK install; almost every
 * method forwards to AppHelper, which in turn calls back here for paths. Paths come from the
 * preference keys gameZipPath, gameZipName and gameApkPath, layered over the directory that
 * getStoragePath picks. Version state lives in serialized marker files that getLocalZipVersion and
 * getLocalApkVersion re-read from disk on every call, so repeated calls within one method each
 * touch the file system. installApk and verifyZipFile follow one pattern: compare the file's MD5
 * with the recorded one, and on mismatch delete both the file and its marker.
 */
package com.gardero.island.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.gardero.island.App;
import com.gardero.island.config.AppPaths;
import com.gardero.island.manager.helper.AppHelper;
import com.gardero.island.bean.ApkVersion;
import com.gardero.island.bean.LocalZipVersion;
import com.gardero.island.bean.ServerApkVersion;
import com.gardero.island.util.FileUtils;
import com.gardero.island.util.Md5Util;
import com.gardero.island.util.PrefsUtils;
import com.gardero.island.util.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

public class AppManager {

    public static boolean apkInstalling = false;

    public static String getCurrentVersionName() {
        // Null if the package manager cannot resolve this app's own package, because
        // getAppVersionName returns null on NameNotFoundException.
        return AppHelper.getAppVersionName(App.getContext(), App.getContext().getPackageName());
    }

    public static int compareVersions(String version1, String version2) {
        return AppHelper.compareVersions(version1, version2);
    }

    public static boolean isMainThread() {
        // Compares the calling thread with the thread that owns the main Looper, which is the UI
        // thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return AppHelper.isPackageInstalled(context, packageName);
    }

    public static boolean hasNavigationBar(Context context) {
        return AppHelper.hasNavigationBar(context);
    }

    public static String getStoragePath(Context context) {
        return AppHelper.getStoragePath(context);
    }

    public static String getGameZipPath() {
        // A stored gameZipPath wins; otherwise the path is built from the storage directory, the
        // stored gameZipName and .zip, so the name game gives <storage>/game.zip.
        // prepareZipFromAssets writes both keys.
        return PrefsUtils.getStringOrDefault("gameZipPath", getStoragePath(App.getContext()) + File.separator + PrefsUtils.getString("gameZipName") + ".zip");
    }

    public static String getGameApkPath() {
        // Whatever is stored under gameApkPath is the one location that installApk, deleteApkFile
        // and isApkReady use.
        return PrefsUtils.getString("gameApkPath");
    }

    public static String getUnzipPath(Context context) {
        // The unzip folder under the storage directory is the root that extractAssetsIfNeeded
        // unpacks into and that getIndexPath and getIndexUrl build on.
        return getStoragePath(context) + File.separator + "unzip";
    }

    public static LocalZipVersion getLocalZipVersion() {
        return AppHelper.readLocalZipVersion();
    }

    public static ApkVersion getLocalApkVersion() {
        return AppHelper.readLocalApkVersion();
    }

    public static boolean isWeChatInstalled(Context context, IWXAPI wxapi) {
        return AppHelper.isWeChatInstalled(context, wxapi);
    }

    public static void exitApp() {
        AppHelper.exitApp();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isWzDirExists() {
        // Looks for a wz entry directly under the storage directory.
        return FileUtils.fileExists(getStoragePath(App.getContext()) + File.separator + "wz");
    }

    public static void extractAssetsIfNeeded() {
        AppHelper.extractAssetsIfNeeded();
    }

    public static boolean needsAssetsUnzip() {
        return AppHelper.needsAssetsUnzip();
    }

    public static String getIndexUrl() {
        return AppHelper.getIndexUrl();
    }

    public static String getIndexPath() {
        return AppHelper.getIndexPath();
    }

    public static boolean isApkReady() {
        return AppHelper.isApkReady();
    }

    // ==================== 安装相关操作 ====================

    /**
     * 校验并安装APK文件
     *
     * @param activity Activity上下文
     */
    public static void installApk(Activity activity) {
        Log.d("AppManager", "installApk: ");
        File file = new File(getGameApkPath());
        // With no APK marker or no APK file there is nothing to verify, so the method returns
        // without any message.
        if (getLocalApkVersion() == null || !file.exists()) return;

        String apkMd5 = Md5Util.md5(file);
        // The file's MD5 must equal the one recorded when the marker was saved; getLocalApkVersion
        // re-reads the marker from disk here.
        if (!apkMd5.equals(getLocalApkVersion().getApkMd5())) {
            ToastUtils.show("apk文件校验失败,请重新启动应用~");
            // On mismatch both the APK and its marker are removed, so isApkReady finds no record
            // and the APK must be fetched again.
            deleteApkFile();
            FileUtils.deleteFile(AppPaths.Paths.apkDir + File.separator + "gameApkVersion.srr");

        } else {

            // AppHelper.installApk checks once more that the file exists before launching the
            // system installer.
            AppHelper.installApk(activity);
        }
    }

    public static boolean needsUpdate(ApkVersion version) {
        return AppHelper.needsUpdate(version);
    }

    public static void saveLocalZipVersion(ApkVersion version) {
        AppHelper.saveLocalZipVersion(version);
    }

    public static void saveLocalApkVersion(ApkVersion version) {
        AppHelper.saveLocalApkVersion(version);
    }

    public static boolean isAssetsZipStale(ApkVersion version) {
        return AppHelper.isAssetsZipStale(version);
    }

    public static void deleteApkFile() {
        FileUtils.deleteFile(getGameApkPath());
    }

    public static void deleteZipFile() {
        // Skips the delete when the resolved path is null or empty.
        if (!TextUtils.isEmpty(getGameZipPath())) {
            FileUtils.deleteFile(getGameZipPath());
        }
    }

    /**
     * 校验 ZIP 文件 MD5 是否与本地记录的版本一致
     *
     * @return true-校验通过或无需校验，false-校验失败
     */
    public static boolean verifyZipFile() {
        return AppHelper.verifyZipFile();
    }

    public static ApkVersion toApkVersion(ServerApkVersion serverApkVersion) {
        return AppHelper.toApkVersion(serverApkVersion);
    }

    public static boolean isServerVersionValid(ServerApkVersion serverApkVersion) {
        return AppHelper.isServerVersionValid(serverApkVersion);
    }

    /**
     * 安装成功后删除已安装的 APK 文件
     */
    public static void deleteApkAfterInstall() {
        AppHelper.deleteApkAfterInstall();
    }

    /**
     * 清除旧版本的本地文件（仅执行一次）
     * 删除 APK 版本标记、ZIP 版本标记和 assets ZIP 版本标记
     */
    public static void clearOldVersionFiles() {
        AppHelper.clearOldVersionFiles();
    }

    /**
     * 判断外部存储是否有足够空间
     *
     * @return true - 可用空间 > 5MB，false - 不足
     */
    public static boolean hasEnoughStorage() {
        return AppHelper.hasEnoughStorage();
    }

    public static long getUsableStorage() {
        return AppHelper.getUsableStorage();
    }


}
