/*
 * Runs the app's update flow against an UpdateServer that serves version answers and files from a
 * temporary folder. AsyncTasks run on a PausedExecutorService. Each test therefore starts the
 * activity, waits until a download is queued, runs it with runAll(), and then advances the main
 * looper until the expected page, installer intent or toast appears. The update service is built
 * once per test and handed to bindService through the shadow application. The server each test
 * starts is stopped afterwards.
 */
package com.gardero.island;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardero.island.manager.AppManager;
import com.gardero.island.service.UpdateZipService;
import com.gardero.island.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import updateserver.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Updates, run from the app's start against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends GameTestSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** Downloads wait here until a test runs them. */
    private final PausedExecutorService downloads = new PausedExecutorService();
    private UpdateServer server;

    @Before
    public void holdDownloadsAndHostTheService() {
        // Overriding the executor makes the app's AsyncTasks queue here instead of running, which
        // lets tests wait for a download and then start it.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        // Robolectric runs no service host: bindService hands over a service it built.
        UpdateZipService service = Robolectric.buildService(UpdateZipService.class).create().get();
        shadowOf((Application) App.getContext()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getContext(), UpdateZipService.class), service.onBind(null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves this app at apkVersion (1.0.0 is the installed one) and a game zip whose top folder is game. */
    private void serve(String apkVersion, String zipVersion, String game) throws Exception {
        // Version 1.0.0 serves the app's own build, target/island.ap_, as island.apk; any other
        // version serves target/newer.apk.
        copy(apkVersion.equals("1.0.0") ? "target/island.ap_" : "target/newer.apk", "island.apk");
        writeGame(game);
        // Port 0 lets the server take any free port; the wrong-md5 tests rewrite files only after
        // this call, so the file served no longer matches the answer.
        server = UpdateServer.start(folder.getRoot(), apkVersion, zipVersion, 0);
        PrefsUtils.putString("update_server_url", server.getUrl());
    }

    private void copy(String from, String name) throws Exception {
        Files.copy(Paths.get(from), new File(folder.getRoot(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private void writeGame(String game) throws Exception {
        // The zip holds one entry, <game>/index.html, so its top folder decides where the app
        // unpacks it, as in unzip/newgame.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "island.zip")))) {
            zip.putNextEntry(new ZipEntry(game + "/index.html"));
            zip.write(("<html><body>" + game + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * setup() creates, starts and resumes the activity; this returns once a download task is
     * queued but before it has run.
     */
    private ActivityController<GameActivity> launchUntilDownload() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        runUntil(downloads::hasQueuedTasks);
        return controller;
    }

    private static void runUntilPage(final GameActivity activity, final String game) throws Exception {
        // String.valueOf turns a null URL into "null", so endsWith does not throw before the web
        // view has loaded anything.
        runUntil(() -> webView(activity) != null && String.valueOf(lastUrl(activity)).endsWith("/unzip/" + game + "/index.html"));
    }

    private Intent runUntilInstallerAsked(final GameActivity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // The lambda keeps the intent it polls, because getNextStartedActivity removes it from the
        // shadow's queue.
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void noNewerVersionShowsTheBundledGame() throws Exception {
        serve("1.0.0", "1.0.0", "newgame");
        GameActivity activity = startGame().get();

        assertTrue(lastUrl(activity).endsWith("/unzip/island/index.html"));
        // No download is queued when the server's versions match the installed ones, but the
        // reported zip size is still stored under temp_net_zip_size.
        assertFalse(downloads.hasQueuedTasks());
        assertEquals(new File(folder.getRoot(), "island.zip").length(), PrefsUtils.getInt("temp_net_zip_size"));
    }

    @Test
    public void invalidAnswerShowsTheBundledGame() throws Exception {
        // With no files in the folder the answer fails validation, and the stored zip size of 99
        // must be reset to 0.
        server = UpdateServer.start(folder.newFolder("empty"), "1.1.0", "1.0.1", 0);
        PrefsUtils.putString("update_server_url", server.getUrl());
        PrefsUtils.putInt("temp_net_zip_size", 99);
        GameActivity activity = startGame().get();

        assertTrue(lastUrl(activity).endsWith("/unzip/island/index.html"));
        assertEquals(0, PrefsUtils.getInt("temp_net_zip_size"));
    }

    @Test
    public void newerZipIsDownloadedWithProgressThenVerifiedUnpackedAndShown() throws Exception {
        serve("1.0.0", "1.0.1", "newgame");
        GameActivity activity = launchUntilDownload().get();
        downloads.runAll();
        ViewGroup tipLayout = activity.findViewById(R.id.my_tv_game_load_tip);
        TextView tip = (TextView) tipLayout.getChildAt(0);
        // Runs main-looper tasks one at a time, at most 100, until the update tip appears, so the
        // loop cannot run forever.
        for (int i = 0; i < 100 && !tip.getText().toString().startsWith("正在更新"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        long size = new File(folder.getRoot(), "island.zip").length();
        // The tip shows the downloaded and total sizes; after a full download both equal the zip's
        // length, so a 150-byte zip gives "150B" twice.
        assertEquals(activity.getString(R.string.game_zip_update_tip, size + "B", size + "B"), tip.getText().toString());
        assertEquals("100%", ((TextView) tipLayout.getChildAt(1)).getText().toString());

        runUntilPage(activity, "newgame");
        assertEquals("1.0.1", AppManager.getLocalZipVersion().getLocal_zip_version());
        assertFalse(new File(AppManager.getGameZipPath()).exists());
    }

    @Test
    public void zipWithWrongMd5IsDeletedAndNotUnpacked() throws Exception {
        serve("1.0.0", "1.0.1", "newgame");
        // Rewriting the zip after the server has started makes the download fail its md5 check, so
        // the app shows a toast, deletes the zip and keeps the bundled game at 1.0.0.
        writeGame("othergame");
        GameActivity activity = launchUntilDownload().get();
        downloads.runAll();
        runUntilPage(activity, "island");

        assertEquals("zip文件校验失败,请重新启动应用~", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppManager.getGameZipPath()).exists());
        assertFalse(new File(AppManager.getUnzipPath(activity), "othergame").exists());
        assertEquals("1.0.0", AppManager.getLocalZipVersion().getLocal_zip_version());
    }

    @Test
    public void newerApkIsVerifiedAndOfferedUntilItsVersionIsInstalled() throws Exception {
        // Only the apk is newer, 1.1.0 against the installed 1.0.0, while the zip version matches.
        serve("1.1.0", "1.0.0", "newgame");
        GameActivity activity = launchUntilDownload().get();
        downloads.runAll();
        Intent install = runUntilInstallerAsked(activity);
        File apk = new File(AppManager.getGameApkPath());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());

        // With the server gone, a new start still offers the apk already on disk, so the same file
        // is offered again without a download.
        server.stop();
        Intent offeredAgain = runUntilInstallerAsked(Robolectric.buildActivity(GameActivity.class).setup().get());
        assertEquals(install.getData(), offeredAgain.getData());

        // Once the package manager reports 1.1.0 as installed, the next start deletes the
        // downloaded apk.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.1.0";
        Robolectric.buildActivity(GameActivity.class).setup();
        assertFalse(apk.exists());
    }

    @Test
    public void apkWithWrongMd5IsDeletedAndNotInstalled() throws Exception {
        serve("1.1.0", "1.0.0", "newgame");
        // Puts the installed build in place of newer.apk after the server has started, so the
        // download fails its md5 check.
        copy("target/island.ap_", "island.apk");
        GameActivity activity = launchUntilDownload().get();
        downloads.runAll();
        runUntilPage(activity, "island");

        assertEquals("apk文件校验失败,请重新启动应用~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(AppManager.getGameApkPath()).exists());
        assertNull(AppManager.getLocalApkVersion());
    }

    @Test
    public void failedDownloadStartsAgainWhenTheNetworkReturns() throws Exception {
        serve("1.0.0", "1.0.1", "newgame");
        GameActivity activity = launchUntilDownload().get();
        // The port is kept because the server URL stored in prefs must still reach the restarted
        // server.
        int port = URI.create(server.getUrl()).getPort();
        // Stopping the server before running the queued download makes that download fail with a
        // network error.
        server.stop();
        downloads.runAll();
        runUntil(() -> "网络异常,请重新连接网络~".equals(ShadowToast.getTextOfLatestToast()));

        server = UpdateServer.start(folder.getRoot(), "1.0.0", "1.0.1", port);
        // A connectivity broadcast is what makes the app queue the download again.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(downloads::hasQueuedTasks);
        downloads.runAll();
        runUntilPage(activity, "newgame");
    }
}
