/*
 * Implements the update and resource logic behind AppManager. It picks the storage directory,
 * copies the bundled zip out of assets and unzips it, compares dotted version strings, validates
 * and converts the server's version response, verifies downloaded APK and zip files, and launches
 * the installer. Version state is kept in three serialized markers under AppPaths
 * (gameApkVersion.srr, gameZipVersion.srr, gameAssetsZipVersion.srr) and in preference keys such
 * as gameZipName, gameZipPath, gameApkPath and unzip_root_folder_name. Methods here call back into
 * AppManager for paths, so both classes share that state. prepareZipFromAssets must run before the
 * unzip, because it records the zip path that the unzip reads.
 */
package com.gardero.island.manager.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.gardero.island.App;
import com.gardero.island.config.AppPaths;
import com.gardero.island.manager.AppManager;
import com.gardero.island.bean.ApkVersion;
import com.gardero.island.bean.AssetsZipVersion;
import com.gardero.island.bean.LocalZipVersion;
import com.gardero.island.bean.ServerApkVersion;
import com.gardero.island.util.FileUtils;
import com.gardero.island.util.Md5Util;
import com.gardero.island.util.PrefsUtils;
import com.gardero.island.util.SerializableUtils;
import com.gardero.island.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppHelper {
    /**
     * 检查并安装APK文件
     *
     * @param activity Activity上下文
     */
    public static void installApk(Activity activity) {
        // Builds a VIEW intent carrying the APK's file Uri and the package-archive MIME type; if
        // the file is missing, nothing is launched.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File( AppManager.getGameApkPath()) ;

        if (FileUtils.fileExists(file.getAbsolutePath())){
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // NEW_TASK starts the installer in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
    public static boolean needsAssetsUnzip() {
        Log.d("AppHelper", "isUnZipAssetsZip: ");
        // A missing index.html or a missing zip marker forces an unzip, whatever the versions are.
        boolean indexFileNotExist = !FileUtils.fileExists(AppManager.getIndexPath());
        boolean localVersionNull = AppManager.getLocalZipVersion() == null;

        if (indexFileNotExist || localVersionNull) {
            return true;
        }
        String assetsJson = FileUtils.readAssetAsString("assets_zip_version.json") ;
        AssetsZipVersion assetsZipVersion = new Gson().fromJson(assetsJson, AssetsZipVersion.class);
        LocalZipVersion localZipVersion = AppManager.getLocalZipVersion();
        int result = 0;
        if (localZipVersion != null) {
            // Unzip is needed only when the local version is strictly lower: local 1.2 against
            // bundled 1.3 gives -1 and true, while 1.3 against 1.3 gives 0 and false.
            result = AppManager.compareVersions(localZipVersion.getLocal_zip_version(), assetsZipVersion.getAssets_zip_version());
        }
        Log.d("AppHelper", "isUnZipAssetsZip: local " + localZipVersion.getLocal_zip_version() + "-----asset:" + assetsZipVersion.getAssets_zip_version());
        Log.d("AppHelper", "resule: " + result);
        return result == -1;
    }

    /**
     * 解压assets文件夹下的zip文件到指定目录
     * 先将assets中的zip包复制到存储目录并解压，
     * 解压成功后删除zip包并保存assets中的版本信息
     */
    public static void extractAssetsIfNeeded() {
        //assets中复制zip包到存储目录
        prepareZipFromAssets();
        //解压zip包到存储目录中
        boolean unZipResult = FileUtils.unzipFile(AppManager.getUnzipPath(App.getContext()), AppManager.getGameZipPath());
        // The zip is deleted and the markers are written only after a successful unzip; on failure
        // the copied zip stays and no new marker is saved.
        if (unZipResult) {
            //删除zip包
            FileUtils.deleteFile(AppManager.getGameZipPath());
            //保存assets中的版本信息
            saveAssetsVersions();
        }
    }

    /**
     * 将 assets 目录下的第一个 zip 文件复制到存储目录，
     * 并记录其名称和路径
     */
    public static void prepareZipFromAssets() {
        String assetsZipName = "";
        try {
            String[] assetsName = App.getContext().getAssets().list("");
            // Takes the first entry at the asset root that ends in .zip, in the order
            // AssetManager.list returns them.
            for (int i = 0; i < assetsName.length; i++) {
                if (assetsName[i].endsWith(".zip")) {
                    assetsZipName = assetsName[i];
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(assetsZipName)) {
            // This fixed name is used when assets hold no zip or when listing throws.
            assetsZipName = "AAAA.zip";
        }
        // Cuts at the first dot, so game.v2.zip gives the gameZipName game.
        String unZipName = assetsZipName.substring(0, assetsZipName.indexOf("."));
        String gameZipPath = AppManager.getStoragePath(App.getContext()) + File.separator + assetsZipName;
        // Both keys are saved before the copy, so getGameZipPath points at the target path even if
        // the copy fails.
        PrefsUtils.putString("gameZipName", unZipName);
        PrefsUtils.putString("gameZipPath", gameZipPath);
        FileUtils.copyAsset(App.getContext(), assetsZipName, AppManager.getStoragePath(App.getContext()));
    }

    /**
     * 退出应用
     * 通过启动HOME意图退到后台，然后终止应用进程
     */
    public static void exitApp() {
        Context context = App.getContext();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting the home screen first leaves the launcher in front; System.exit then ends the
        // whole process, so no code after this call runs.
        context.startActivity(startMain);
        System.exit(0);
    }



    /**
     * 判断微信是否安装
     *
     * @param context 上下文环境，用于获取应用相关信息
     * @param api     微信API对象，用于调用微信SDK相关功能
     * @return true-微信已安装，false-微信未安装
     */
    public static boolean isWeChatInstalled(Context context, IWXAPI api) {
        // The SDK check runs first; if it fails, the list of installed packages is scanned for the
        // WeChat package name.
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            return true;
        }

        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 读取本地ZIP文件版本信息
     *
     * @return LocalZipVersion对象，如果读取失败则返回null
     */
    public static LocalZipVersion readLocalZipVersion() {
        LocalZipVersion localZipVersion = null;
        try {
            // Null when reading throws IOException; callers treat null as no recorded zip version.
            localZipVersion = (LocalZipVersion) SerializableUtils.readObject(SerializableUtils
                    .createFile(AppPaths.Paths.zipDir, "gameZipVersion.srr"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return localZipVersion;
    }

    /**
     * 读取本地APK版本信息
     *
     * @return ApkVersion对象，如果读取失败则返回null
     */
    public static ApkVersion readLocalApkVersion() {
        ApkVersion localData = null;
        try {
            // Null on IOException, which installApk, isApkReady, verifyZipFile and
            // deleteApkAfterInstall all treat as nothing recorded.
            localData = (ApkVersion) SerializableUtils.readObject(SerializableUtils
                    .createFile(AppPaths.Paths.apkDir, "gameApkVersion.srr"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localData;
    }


    /**
     * 获取存储路径
     * 根据外部存储可用性返回相应的存储路径，如果外部存储不可用则返回内部存储路径
     * 此外还会确保该路径对应的目录存在
     *
     * @param context 上下文，用于获取文件目录路径
     * @return 存储目录的绝对路径字符串
     */
    public static String getStoragePath(Context context) {
        // Uses the app's external files directory when external storage is mounted and that
        // directory resolves, and the internal files directory otherwise; every path getter in
        // AppManager goes through here, so each call checks the storage state again.
        String path;
        // 检查外部存储是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 尝试获取外部存储目录
                File externalDir = context.getExternalFilesDir(null);
                if (externalDir != null) {
                    path = externalDir.getAbsolutePath(); // 返回外部存储目录路径
                } else {
                    path = context.getFilesDir().getAbsolutePath(); // fallback 到内部存储
                }
            } catch (Exception e) {
                path = context.getFilesDir().getAbsolutePath(); // 异常情况下使用内部存储路径
            }
        } else {
            path = context.getFilesDir().getAbsolutePath(); // 外部存储不可用时使用内部存储
        }
        FileUtils.ensureDirectory(new File(path)); // 确保存储目录存在
        return path;
    }

    /**
     * 获取应用的版本号
     *
     * @param context     应用上下文，用于获取包管理器
     * @param packageName 应用的包名，指定需要查询版本号的应用
     * @return 返回指定包名应用的版本号字符串，如果查询失败或参数为空则返回null
     */
    public static String getAppVersionName(Context context, String packageName) {
        String versionName = null;
        // A null, empty or whitespace-only package name returns null without asking the package
        // manager.
        if (isBlank(packageName)) {
            return versionName;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            if (info != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and versionName stays null.
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 判断字符串是否为空白字符串
     * 如果字符串为null或者只包含空白字符，则返回true，否则返回false
     *
     * @param str 待检查的字符串
     * @return 如果字符串为null或者只包含空白字符则返回true，否则返回false
     */
    private static boolean isBlank(String str) {

        // Null counts as blank, and so does an empty string, because the loop never runs.
        if (str != null) {
            int strLen = str.length();
            for (int i = 0; i < strLen; i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 比较两个版本号字符串的大小
     * 该方法接受两个版本号字符串作为参数，通过比较它们的各个部分来确定哪个版本更新
     *
     * @param version1 第一个版本号字符串，格式如"1.2.3"
     * @param version2 第二个版本号字符串，格式如"1.2.4"
     * @return 返回一个整数值，表示两个版本号的比较结果：
     * - 如果version1大于version2，则返回1
     * - 如果version1小于version2，则返回-1
     * - 如果两个版本号相等，则返回0
     */
    public static int compareVersions(String version1, String version2) {
        // Identical strings return 0 before any parsing, so equal non-numeric versions do not
        // throw; otherwise every dot-separated part must parse as an int, or Integer.parseInt
        // throws NumberFormatException.
        if (version1.equals(version2)) {
            // 两个版本号相等，直接返回0
            return 0;
        } else {
            // 使用正则表达式"\\."来分割版本号
            String[] version1Array = version1.split("\\.");
            String[] version2Array = version2.split("\\.");
            Log.d("HomePageActivity", "version1Array==" + version1Array.length);
            Log.d("HomePageActivity", "version2Array==" + version2Array.length);
            int index = 0;
            // 获取版本号各部分中最小的那个，防止数组越界
            int minLen = Math.min(version1Array.length, version2Array.length);

            Log.d("HomePageActivity", "verTag2=2222=" + version1Array[0]);
            // The loop stops at the first part that differs, and parts compare as numbers, not
            // text: 1.10 against 1.9 stops at index 1 with diff 1 and returns 1.
            int diff = 0;
            // 逐个比较版本号的各个部分，直到找到不相同的部分
            while (index < minLen
                    && (diff = Integer.parseInt(version1Array[index])
                    - Integer.parseInt(version2Array[index])) == 0) {
                index++;
            }


            // When the shared prefix matches, nonzero extra parts decide: 1.2 against 1.2.0 reads
            // the trailing 0 and returns 0, while 1.2 against 1.2.1 returns -1.
            if (diff == 0) {
                // 如果前面的部分都相同，则检查较长版本号的剩余部分
                for (int i = index; i < version1Array.length; i++) {
                    if (Integer.parseInt(version1Array[i]) > 0) {
                        // version1有更大的版本号部分，返回1
                        return 1;
                    }
                }

                for (int i = index; i < version2Array.length; i++) {
                    if (Integer.parseInt(version2Array[i]) > 0) {
                        // version2有更大的版本号部分，返回-1
                        return -1;
                    }
                }
                // 两个版本号实际上是相等的（考虑后缀为0的情况）
                return 0;
            } else {
                // 根据第一个不同部分的差值确定版本大小关系
                return diff > 0 ? 1 : -1;
            }
        }
    }


    public static boolean isPackageInstalled(Context context, String targetPackage) {
        // Collects every installed package name and then checks membership; a null list gives
        // false.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        List<String> packages = new ArrayList<String>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packageName = packageInfoList.get(i).packageName;
                packages.add(packageName);
            }
        }
        return packages.contains(targetPackage);
    }

    /**
     * 判断当前设备是否拥有导航栏
     * 该方法通过检查系统资源配置和系统属性来判断设备是否具有导航栏
     *
     * @param context 上下文对象，用于获取系统资源和属性
     * @return 如果设备拥有导航栏则返回true，否则返回false
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        // 获取系统资源对象，用于检查navigation bar配置
        Resources rs = context.getResources();
        // 获取config_showNavigationBar资源的ID，用于判断是否显示导航栏
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the system has no such boolean resource, and then the
        // result stays false.
        if (id > 0) {
            // 根据配置资源判断是否拥有导航栏
            hasNavigationBar = rs.getBoolean(id);
        }
        // A qemu.hw.mainkeys value of 1 or 0 overrides the resource result; any other value, or a
        // reflection failure, keeps it.
        try {
            // 获取SystemProperties类的Class对象，用于反射调用get方法
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // 获取SystemProperties类的get方法，参数为属性名，返回字符串
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // 调用get方法获取qemu.hw.mainkeys属性值
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                // 如果属性值为"1"，表示没有虚拟按键
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                // 如果属性值为"0"，表示有虚拟按键
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // 忽略异常，保持原有判断结果
        }
        return hasNavigationBar;
    }


    public static String getIndexUrl() {
        return "file://" + AppManager.getUnzipPath(App.getContext()) + File.separator + PrefsUtils.getString("unzip_root_folder_name") + File.separator + "index.html";

    }

    public static String getIndexPath() {
        return AppManager.getUnzipPath(App.getContext()) + File.separator + PrefsUtils.getString("unzip_root_folder_name") + File.separator + "index.html";

    }

    public static boolean needsUpdate(ApkVersion apkVersion) {
        // An update needs all of three things: code 100 with both URLs present; a different APK
        // version name or a server zip newer than the bundled one; and a missing marker or a
        // mismatch in zip version or APK version name. For example, with installed 1.0, server APK
        // 1.0, bundled zip 2.0, server zip 2.1 and local zip marker 2.0, isAssetsZipStale gives
        // false and the marker differs, so the result is true.
        return (!apkVersion.getApkVersionName().equals(AppManager.getCurrentVersionName()) ||
                !AppManager.isAssetsZipStale(apkVersion)) &&
                apkVersion.getCode() == 100 &&
                !TextUtils.isEmpty(apkVersion.getApkUrl()) &&
                !TextUtils.isEmpty(apkVersion.getZipUrl()) &&
                (AppManager.getLocalZipVersion() == null ||
                AppManager.getLocalApkVersion() == null ||
                !AppManager.getLocalZipVersion().getLocal_zip_version().equals(apkVersion.getZipVersionNum()) ||
                !apkVersion.getApkVersionName().equals(AppManager.getCurrentVersionName()));
    }

    /**
     * 保存本地 ZIP 版本信息
     *
     * @param apkVersion 版本信息对象
     */
    public static void saveLocalZipVersion(ApkVersion apkVersion) {
        LocalZipVersion localZipVersion=new LocalZipVersion();
        // Only the server's zip version number is kept; the zip MD5 and size stay in the APK
        // marker written by saveLocalApkVersion.
        localZipVersion.setLocal_zip_version(apkVersion.getZipVersionNum());
        SerializableUtils.writeObject(localZipVersion, AppPaths.Paths.zipDir + File.separator + "gameZipVersion.srr");
    }

    /**
     * 保存本地 APK 版本信息
     *
     * @param apkVersion 版本信息对象
     */
    public static void saveLocalApkVersion(ApkVersion apkVersion) {
        // The whole ApkVersion is stored, so later checks can read the expected APK MD5, zip MD5
        // and APK size from it.
        SerializableUtils.writeObject(apkVersion, AppPaths.Paths.apkDir + File.separator + "gameApkVersion.srr");
    }

    /**
     * 保存 assets 中的版本信息到本地
     * 从 assets 的 assets_zip_version.json 文件中解析版本信息并保存
     */
    public static void saveAssetsVersions() {
        // Writes the bundled version as both the assets marker and the local zip marker, so the
        // next needsAssetsUnzip compares equal versions and returns false as long as index.html
        // exists.
        Log.d("AppHelper", "setLocalAndAssetsJsonVersion: ");
        try {
            String json = FileUtils.readAssetAsString("assets_zip_version.json");
            AssetsZipVersion assetsZipData = new Gson().fromJson(json, AssetsZipVersion.class);
            LocalZipVersion localZipVersion = new LocalZipVersion();
            localZipVersion.setLocal_zip_version(assetsZipData.getAssets_zip_version());
            SerializableUtils.writeObject(assetsZipData, AppPaths.Paths.assetsDir + File.separator + "gameAssetsZipVersion.srr");
            SerializableUtils.writeObject(localZipVersion, AppPaths.Paths.zipDir + File.separator + "gameZipVersion.srr");
        } catch (Exception e) {
            // Any failure here is only printed; if parsing fails, neither marker is written.
            e.printStackTrace();
        }
    }

    /**
     * 判断 APK 是否已准备好
     *
     * @return true 表示 APK 文件存在、MD5 与大小校验通过且版本与当前版本不同
     */
    public static boolean isApkReady() {
        String apkPath = PrefsUtils.getString("gameApkPath");
        // The checks must pass in order: stored path, APK marker, existing file, matching MD5,
        // matching size, and finally an archive version name that differs from the installed one;
        // an APK whose version equals the running app counts as already installed and gives false.
        if (!TextUtils.isEmpty(apkPath) && AppHelper.readLocalApkVersion() != null){
            ApkVersion local = AppHelper.readLocalApkVersion();
            if (FileUtils.fileExists(apkPath)) {
                File apkFile = new File(apkPath);
                String md5 = Md5Util.md5(apkFile);
                if (md5.equals(local.getApkMd5())) {
                    long fileSize = FileUtils.getFileSize(apkFile);
                    if (fileSize == local.getApkSize()) {
                        String apkVersionName = getApkVersionName(apkPath);
                        return !apkVersionName.equals(AppManager.getCurrentVersionName());
                    }
                }
            }
            return false;
        }

        return false;
    }

    /**
     * 获取 APK 文件的版本名称
     *
     * @param filePath APK 文件路径
     * @return 版本名称字符串
     */
    public static String getApkVersionName(String filePath) {
        PackageManager manager = App.getContext().getPackageManager();
        PackageInfo info = manager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        // An archive the package manager cannot parse gives an empty string rather than null, so
        // callers can safely call equals on the result.
        return info != null ? info.versionName : "";
    }

    public static boolean isAssetsZipStale(ApkVersion apkVersion) {
        String json = FileUtils.readAssetAsString("assets_zip_version.json");
        AssetsZipVersion assetsZipData = new Gson().fromJson(json, AssetsZipVersion.class);
        // A missing or unparsable bundled version file gives 0 and so true; bundled 1.4 against
        // server 1.4 gives 0 and true, and bundled 1.3 against server 1.4 gives -1 and false.
        int result = assetsZipData != null ? AppManager.compareVersions(assetsZipData.getAssets_zip_version(), apkVersion.getZipVersionNum()) : 0;
        // assets中的zip版本不低于服务器zip版本时返回true
        return result != -1;
    }

    /**
     * 校验 ZIP 文件 MD5 是否与本地记录的版本一致
     *
     * @return true-校验通过或无需校验，false-校验失败
     */
    public static boolean verifyZipFile() {
        File zipFile = new File(AppManager.getGameZipPath());
        // No APK marker or no zip file means there is nothing to verify, and that counts as
        // passing.
        if (AppManager.getLocalApkVersion() == null || !zipFile.exists()) return true;

        String zipMd5 = Md5Util.md5(zipFile);
        // The expected MD5 comes from the APK marker, which also holds the zip MD5; on mismatch
        // the zip and the zip marker are deleted, so a fresh copy is needed.
        if (!zipMd5.equals(AppManager.getLocalApkVersion().getZipMd5())) {
            ToastUtils.show("zip文件校验失败,请重新启动应用~");
            AppManager.deleteZipFile();
            FileUtils.deleteFile(AppPaths.Paths.zipDir + File.separator + "gameZipVersion.srr");
            return false;
        }
        return true;
    }

    /**
     * 将服务器返回的 ServerApkVersion 转换为本地 ApkVersion 模型
     * 自动从 result 列表中按 type 分类取出 APK 和 ZIP 信息
     *
     * @param serverApkVersion 服务器返回的版本数据
     * @return ApkVersion 实例
     */
    public static ApkVersion toApkVersion(ServerApkVersion serverApkVersion) {
        ServerApkVersion.ResultBean apkResult = null;
        ServerApkVersion.ResultBean zipResult = null;
        // If several items share a type, the last one wins.
        for (int i = 0; i < serverApkVersion.getResult().size(); i++) {
            ServerApkVersion.ResultBean result = serverApkVersion.getResult().get(i);
            if (result.getType() == 0) {
                apkResult = result;
            }
            if (result.getType() == 1) {
                zipResult = result;
            }
        }

        // Both an APK item and a zip item must be present, or the setters below throw
        // NullPointerException; isServerVersionValid guarantees both, so it is the check to pass
        // first.
        ApkVersion apkVersion = new ApkVersion();
        apkVersion.setCode(serverApkVersion.getCode());
        apkVersion.setZipVersionNum(zipResult.getVer_name());
        apkVersion.setZipUrl(zipResult.getUrl());
        apkVersion.setZipMd5(zipResult.getMd5());
        apkVersion.setZipSize(zipResult.getSize());
        apkVersion.setApkVersionNum(apkResult.getVer_name());
        apkVersion.setApkUrl(apkResult.getUrl());
        apkVersion.setApkMd5(apkResult.getMd5());
        apkVersion.setApkSize(apkResult.getSize());
        return apkVersion;
    }

    /**
     * 验证服务器返回的版本信息是否有效
     *
     * @param serverApkVersion 服务器返回的版本数据
     * @return 如果数据有效则返回true，否则返回false
     */
    public static boolean isServerVersionValid(ServerApkVersion serverApkVersion) {
        // 检查数据是否为null、状态码是否正确以及是否包含有效结果
        if (serverApkVersion == null || serverApkVersion.getCode() != 100 ||
                serverApkVersion.getResult().size() <= 0) {
            // A null response, a code other than 100 or an empty result list fails at once.
            return false;
        }

        boolean hasApk = false;
        boolean hasZip = false;
        for (int i = 0; i < serverApkVersion.getResult().size(); i++) {
            ServerApkVersion.ResultBean bean = serverApkVersion.getResult().get(i);
            // 检查结果项是否包含必需的信息：类型、版本名称、下载URL和MD5校验码
            if ((bean.getType() == 0 || bean.getType() == 1) &&
                    !TextUtils.isEmpty(bean.getVer_name()) && !TextUtils.isEmpty(bean.getUrl()) &&
                    !TextUtils.isEmpty(bean.getMd5())) {
                // Every item must be type 0 or 1 with a non-empty version name, URL and MD5, and
                // one bad item fails the whole response; the flags record which types appeared, so
                // APK plus zip passes and two APK items fail.
                hasApk |= bean.getType() == 0;
                hasZip |= bean.getType() == 1;
                continue;
            } else {
                return false; // 发现无效项，验证失败
            }

        }

        return hasApk && hasZip; // 所有项都有效，且 APK 与游戏 zip 两项都在
    }

    /**
     * 安装成功后删除已安装的 APK 文件
     */
    public static void deleteApkAfterInstall() {
        File apkFile = new File(AppManager.getGameApkPath());
        Log.d("AppHelper", "deleteApkAfterInstall: 111111");
        // Nothing happens without an APK marker or an APK file.
        if (AppManager.getLocalApkVersion() == null || !apkFile.exists()) return;
        ApkVersion localApkVersion = AppManager.getLocalApkVersion();
        Log.d("AppHelper", "deleteApkAfterInstall: 22222");
        // The file is deleted only when its size matches the marker and its version name equals
        // the running app's, which means the downloaded build is the one now installed; MD5 is not
        // checked here.
        if (FileUtils.getFileSize(apkFile) == localApkVersion.getApkSize()) {
            Log.d("AppHelper", "deleteApkAfterInstall: 333333");
            String filePathVersionName = getApkVersionName(apkFile.getAbsolutePath());
            if (filePathVersionName.equals(AppManager.getCurrentVersionName())) {
                Log.d("AppHelper", "deleteApkAfterInstall: ");
                AppManager.deleteApkFile();
            }
        }
    }

    /**
     * 清除旧版本的本地文件（仅执行一次）
     * 删除 APK 版本标记、ZIP 版本标记和 assets ZIP 版本标记
     */
    public static void clearOldVersionFiles() {
        // Runs only while the preference flag is unset; the flag is set after the deletions, so an
        // interrupted run repeats on the next call, and the existence checks skip files that are
        // already gone.
        if (!PrefsUtils.getBoolean("clear_local_version_first_1_1")) {
            String apkFilePath = AppPaths.Paths.apkDir + File.separator + "gameApkVersion.srr";
            String zipFilePath = AppPaths.Paths.zipDir + File.separator + "gameZipVersion.srr";
            String assetsZipFilePath = AppPaths.Paths.assetsDir + File.separator + "gameAssetsZipVersion.srr";
            if (FileUtils.fileExists(apkFilePath)) {
                FileUtils.deleteFile(apkFilePath);
            }

            if (FileUtils.fileExists(zipFilePath)) {
                FileUtils.deleteFile(zipFilePath);
            }

            if (FileUtils.fileExists(assetsZipFilePath)) {
                FileUtils.deleteFile(assetsZipFilePath);
            }

            PrefsUtils.putBoolean("clear_local_version_first_1_1", true);
        }

    }

    /**
     * 判断外部存储是否有足够空间
     *
     * @return true - 可用空间 > 5MB，false - 不足
     */
    public static boolean hasEnoughStorage() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Checks usable space on the primary external storage root, not in the directory from
            // getStoragePath; the limit is 5 * 1024 * 1024 = 5,242,880 bytes, and exactly that
            // amount gives false.
            return Environment.getExternalStorageDirectory().getUsableSpace() > 5 * 1024 * 1024;
        }
        return false;
    }

    public static long getUsableStorage() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getUsableSpace();
        }
        // Unmounted storage reports 0, the same as full storage.
        return 0;
    }


}
