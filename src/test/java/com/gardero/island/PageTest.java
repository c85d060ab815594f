/*
 * Each test starts the game, calls one JsBridge method as the page would, and checks what comes
 * back: the page's last "javascript:" URL, or the intent, registered receiver or log line the call
 * leaves behind. Several tests first lift the splash with removeWebLoadView and wait until the
 * LoadingView is gone, because the network receivers and music are checked only after that.
 * Analytics calls are observed through log lines under the UMGameAgent tag.
 */
package com.gardero.island;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.gardero.island.broadcast.DownLoadNetworkChangedReceiver;
import com.gardero.island.broadcast.NetworkConnectChangedReceiver;
import com.gardero.island.login.JsBridge;
import com.gardero.island.manager.AppManager;
import com.gardero.island.view.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The page's bridge calls and what the page gets back, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PageTest extends GameTestSupport {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private JsBridge bridge;

    @Before
    public void startTheGame() throws Exception {
        controller = startGame();
        activity = controller.get();
        bridge = bridge(activity);
    }

    private LoadingView loadingView() {
        // The LoadingView is reached as the third parent up from its progress view, so changing
        // the nesting of that layout breaks this lookup.
        return (LoadingView) activity.findViewById(R.id.my_view_progress).getParent().getParent().getParent();
    }

    @Test
    public void removeWebLoadViewLiftsTheSplashThenListensToTheNetworkAndOpensMusic() throws Exception {
        bridge.removeWebLoadView();
        // When external storage is not marked mounted, the app reports too little space and asks
        // the page for its dialog straight away (compare enoughFreeSpaceShowsNoLackSpaceDialog).
        assertEquals("javascript:window.runLackSpaceDialog();", lastUrl(activity));
        final LoadingView loading = loadingView();
        // The splash is hidden later, after the bridge call has returned, so the test waits for
        // it.
        runUntil(() -> loading.getVisibility() == View.GONE);

        assertEquals("javascript:window.openMusic();", lastUrl(activity));
        // By the time the splash is gone, music has been opened and NetworkConnectChangedReceiver
        // has been registered.
        assertTrue(receivers().contains(NetworkConnectChangedReceiver.class));
    }

    private static List<Class<?>> receivers() {
        List<Class<?>> receivers = new ArrayList<>();
        // Collects the class of every receiver the application currently has registered, so tests
        // can assert by type that a receiver is present or absent.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers.add(wrapper.broadcastReceiver.getClass());
        }
        return receivers;
    }

    @Test
    public void recreatedViewRegistersItsReceiversAgainAndReleasesThemOnce() throws Exception {
        bridge.removeWebLoadView();
        final LoadingView loading = loadingView();
        runUntil(() -> loading.getVisibility() == View.GONE);
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);

        // Detaching and reattaching the fragment destroys and rebuilds its view without creating a
        // new fragment. The new view must register its receivers again, and the second detach must
        // remove them.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(receivers().contains(DownLoadNetworkChangedReceiver.class));
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        assertFalse(receivers().contains(DownLoadNetworkChangedReceiver.class));
    }

    @Test
    public void enoughFreeSpaceShowsNoLackSpaceDialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String page = lastUrl(activity);
        // With storage mounted, removeWebLoadView loads nothing new, so the page URL stays the
        // same.
        bridge.removeWebLoadView();
        assertEquals(page, lastUrl(activity));
    }

    @Test
    public void deviceInfoAndRecordFolderAreAnswered() {
        bridge.getDeviceInfo();
        // The manufacturer is passed to the page as a quoted JS string argument.
        assertEquals("javascript:window.getDeviceParams('" + Build.MANUFACTURER + "',35);", lastUrl(activity));

        bridge.isExistRecordFile();
        assertEquals("javascript:window.isExistRecordFile(false);", lastUrl(activity));
        // The answer depends only on whether a folder named wz exists under AppManager's storage
        // path. mkdir must succeed here because the folder does not exist yet.
        assertTrue(new File(AppManager.getStoragePath(activity), "wz").mkdir());
        bridge.isExistRecordFile();
        assertEquals("javascript:window.isExistRecordFile(true);", lastUrl(activity));
    }

    @Test
    public void networkChangesAfterTheSplashReachThePage() throws Exception {
        bridge.removeWebLoadView();
        final LoadingView loading = loadingView();
        runUntil(() -> loading.getVisibility() == View.GONE);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network makes NetworkConnectChangedReceiver post net_state_not, which the
        // page receives as showOffNetworkDialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper is idled before the URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.showOffNetworkDialog();", lastUrl(activity));

        // A connected wifi network posts net_state_wifi, which closes the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.closeOffNetworkDialog();", lastUrl(activity));
    }

    @Test
    public void analyticsGetEachEventAndNoEmptyId() {
        bridge.startLevel("level1");
        bridge.finishLevel("level2");
        bridge.failLevel("level3");
        bridge.clickEvent("button4");
        bridge.countPagerStart("shop");
        bridge.countPagerEnd("shop");
        // Empty and null ids must produce no event, so the list holds exactly the six valid calls
        // in their order.
        bridge.startLevel("");
        bridge.clickEvent(null);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMGameAgent")) {
            events.add(item.msg);
        }
        assertEquals(List.of("startLevel level1", "finishLevel level2", "failLevel level3", "onEvent button4",
                "onPageStart shop", "onPageEnd shop"), events);
    }

    @Test
    public void openWifiSettingAsksForTheWifiScreen() {
        bridge.openWifiSetting();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void gameOverReportsFinishesGoesHomeAndEndsTheProcess() {
        // Grants every permission so that setSecurityManager and the rest of the test keep
        // working. It turns System.exit into a SecurityException that the test can catch, instead
        // of ending the test JVM.
        SecurityManager refuseExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            bridge.gameOver();
            fail("the process was not ended");
        } catch (SecurityException e) {
            // The message carries the exit status, which shows the process ends with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed in finally so that later tests run without it.
            System.setSecurityManager(null);
        }
        // The onKillProcess report is the first UMGameAgent log line. Finishing the activity and
        // requesting the home screen also happen before the exit.
        assertEquals("onKillProcess", ShadowLog.getLogsForTag("UMGameAgent").get(0).msg);
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void musicFollowsTheAppsLifeWhenFocusIsGranted() {
        // Pausing closes the page's music and resuming reopens it, as long as audio focus is
        // granted.
        controller.pause();
        assertEquals("javascript:window.closeMusic();", lastUrl(activity));
        controller.resume();
        assertEquals("javascript:window.openMusic();", lastUrl(activity));

        controller.pause();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // With the next focus request refused, resume must not reopen music, so the last URL stays
        // closeMusic.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        controller.resume();
        assertEquals("javascript:window.closeMusic();", lastUrl(activity));
    }

    @Test
    public void musicReachesTheNewWebViewAfterTheScreenIsRecreated() throws Exception {
        // recreate destroys the activity, and the restored fragment builds a new web view. Music
        // calls must go to that new view and not to the destroyed one.
        controller.recreate();
        final GameActivity recreated = controller.get();
        runUntil(() -> webView(recreated) != null && lastUrl(recreated) != null);
        // Resuming after the recreate must load openMusic into the recreated activity's view.
        controller.pause().resume();
        assertEquals("javascript:window.openMusic();", lastUrl(recreated));
    }

    @Test
    public void backButtonDoesNotCloseTheGame() {
        // The fragment, being Checkable, consumes the back key, so GameActivity never reaches
        // super.onBackPressed and the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
