/*
 * Base class for the Robolectric tests. resetApp clears static state before each test, and
 * startGame drives GameActivity until its web view shows a page. The reader methods pull the last
 * loaded URL and the registered bridge out of the shadow of the platform WebView. Tests assert on
 * "javascript:" URLs because the app answers the page by loading them.
 */
package com.gardero.island;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardero.island.bus.BusProvider;
import com.gardero.island.config.AppPaths;
import com.gardero.island.login.JsBridge;
import com.gardero.island.login.LoginManager;
import com.gardero.island.login.WxLogin;
import com.gardero.island.manager.PlayServiceManager;
import com.gardero.island.manager.UpdateZipServiceManager;
import com.gardero.island.manager.WebMusicManager;
import com.gardero.island.util.PrefsUtils;
import com.gardero.island.view.X5WebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does and reads what its web view was given. Robolectric keeps
 * static state between tests, so the app's singletons and its version files start empty each time,
 * and no update server answers unless a test starts one.
 */
public abstract class GameTestSupport {

    @Before
    public void resetApp() throws Exception {
        // The files are deleted rather than emptied. delete returns false when a file is absent,
        // and that result is ignored.
        for (String name : new String[]{"gameApkVersion.srr", "gameZipVersion.srr", "gameAssetsZipVersion.srr"}) {
            new File(AppPaths.Paths.zipDir, name).delete();
        }
        set(BusProvider.class, null, "bus", null);
        set(WebMusicManager.class, WebMusicManager.getInstance(), "webView", null);
        set(WebMusicManager.class, WebMusicManager.getInstance(), "focusListener", null);
        set(WebMusicManager.class, WebMusicManager.getInstance(), "musicOpen", true);
        set(LoginManager.class, LoginManager.getInstance(), "qqLogin", null);
        set(LoginManager.class, LoginManager.getInstance(), "wxLogin", null);
        set(WxLogin.class, null, "api", null);
        set(UpdateZipServiceManager.class, UpdateZipServiceManager.getInstance(), "updateService", null);
        set(PlayServiceManager.class, PlayServiceManager.getInstance(), "playService", null);
        // AppDownloader reads this key before its resource default, so every version request goes
        // to local port 1 instead of the configured server.
        PrefsUtils.putString("update_server_url", "http://127.0.0.1:1/");
    }

    /**
     * Writes a field by reflection. A null target works only for static fields, such as
     * BusProvider's bus and WxLogin's api; the other fields belong to the singleton instances.
     * Access checks are switched off because the fields are private.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Launches the start activity and runs it until its web view has loaded a page. */
    protected static ActivityController<GameActivity> startGame() throws Exception {
        // setup runs the activity through create, start, resume and visible.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity activity = controller.get();
        // The web view and its first URL appear only after work posted to the main looper or done
        // off it, so the test waits rather than checking once.
        runUntil(() -> webView(activity) != null && lastUrl(activity) != null);
        return controller;
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    protected static void runUntil(Callable<Boolean> condition) throws Exception {
        // Runs at most 300 rounds of 100 ms of looper time plus 20 ms of real sleep. That is 30 s
        // of main-looper time and about 6 s of wall time before the test fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // The real sleep gives background threads, such as io-scheduler requests, time to post
            // their results back.
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    protected static X5WebView webView(GameActivity activity) {
        return find(activity.findViewById(android.R.id.content));
    }

    /**
     * Searches depth-first and returns the first X5WebView it meets, or null while the fragment's
     * views are not attached yet.
     */
    private static X5WebView find(View view) {
        if (view instanceof X5WebView) {
            return (X5WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                X5WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String lastUrl(GameActivity activity) {
        // Needs webView to be non-null, which startGame waits for. Robolectric's shadow of the
        // inner platform view records the last URL passed to loadUrl, including "javascript:"
        // calls.
        return shadowOf((WebView) webView(activity).getView()).getLastLoadedUrl();
    }

    /** The bridge as the page reaches it, under the name it is registered with. */
    protected static JsBridge bridge(GameActivity activity) {
        // Looking the bridge up by its registered name checks the name the page calls, not just
        // the object.
        return (JsBridge) shadowOf((WebView) webView(activity).getView()).getJavascriptInterface("JsBridge");
    }
}
