/*
 * Starts the game with no update server answering and checks the fallback: the bundled game is
 * unpacked under files/unzip/island and loaded into the web view, while the loading view and the
 * tip stay shown. A second test attaches a FlikerProgressBar to a plain activity and checks that
 * its private animation thread ends once the bar is removed.
 */
package com.gardero.island;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardero.island.manager.AppManager;
import com.gardero.island.view.FlikerProgressBar;
import com.gardero.island.view.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestSupport {

    @Test
    public void startShowsSplashAndLoadsBundledGameWhenNoServerAnswers() throws Exception {
        GameActivity activity = startGame().get();

        File index = new File(App.getContext().getFilesDir(), "unzip/island/index.html");
        assertEquals("file://" + index.getAbsolutePath(), lastUrl(activity));
        assertTrue(index.isFile());
        // Child 1 of the layout root is expected to be the LoadingView, so reordering the layout
        // breaks this cast.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        LoadingView loading = (LoadingView) root.getChildAt(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        TextView tip = (TextView) ((ViewGroup) activity.findViewById(R.id.my_tv_game_load_tip)).getChildAt(0);
        assertEquals(activity.getString(R.string.game_load_tip), tip.getText().toString());
        // A completed start leaves nothing to unpack on the next one.
        assertFalse(AppManager.needsAssetsUnzip());
    }

    @Test
    public void loadingBarStopsItsAnimationWhenRemovedBeforeItIsFull() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FlikerProgressBar bar = new FlikerProgressBar(activity);
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(bar);
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // animThread is private, so it is read by reflection; it is alive once the bar has been
        // attached and the looper has idled.
        Field field = FlikerProgressBar.class.getDeclaredField("animThread");
        field.setAccessible(true);
        Thread animation = (Thread) field.get(bar);
        assertTrue(animation.isAlive());

        screen.removeView(bar);
        // join(2000) bounds the wait, so a thread that never stops fails the assertion instead of
        // hanging the test.
        animation.join(2000);
        assertFalse(animation.isAlive());
    }
}
