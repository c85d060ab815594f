/*
 * Drives PlayService, PreLoadX5Service and AutoAdjustSizeTextView under Robolectric, advancing the
 * paused main looper by hand so that preparation, broadcasts and progress ticks happen at known
 * points. Before each test a fresh PlayService is created and one song is registered with the
 * shadow media player. play() takes the service from preparing to playing, and focusChange() feeds
 * focus events straight to the listener the service registered. The text view tests measure with a
 * fixed exact width and check the resulting text size against the view's limits.
 */
package com.gardero.island;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gardero.island.broadcast.NoisyAudioStreamReceiver;
import com.gardero.island.service.PlayEventListener;
import com.gardero.island.service.PlayService;
import com.gardero.island.service.PreLoadX5Service;
import com.gardero.island.view.AutoAdjustSizeTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music service, the X5 preload service and the auto-sizing text view, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest extends GameTestSupport {
    /**
     * Only this URI has media info registered, so it is the one source the shadow player can
     * prepare.
     */
    private static final Uri SONG = Uri.parse("file:///music/song.mp3");
    private PlayService service;
    private AudioManager audio;

    @Before
    public void startPlayService() {
        Context context = RuntimeEnvironment.getApplication();
        // MediaInfo(60000, 10) gives the song a 60000 ms duration and a 10 ms preparation delay,
        // and it has to be added before playUri sets the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, SONG), new ShadowMediaPlayer.MediaInfo(60000, 10));
        service = Robolectric.buildService(PlayService.class).create().get();
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void play() {
        service.playUri(SONG);
        assertTrue(service.isPreparing());
        // Idling 50 ms passes the 10 ms preparation delay, so the prepared callback runs and
        // playback starts before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertTrue(service.isPlaying());
    }

    private void focusChange(int change) {
        // Calls the listener from the service's most recent focus request directly, so it depends
        // on a request having been made during play().
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
    }

    @Test
    public void mediaActionsTogglePlaybackAndNoisyAudioPausesIt() {
        play();
        // Start ids only need to differ; the same play/pause action first pauses and then resumes.
        service.onStartCommand(new Intent("com.mobileclient.ACTION_MEDIA_PLAY_PAUSE"), 0, 1);
        assertTrue(service.isPaused());
        service.onStartCommand(new Intent("com.mobileclient.ACTION_MEDIA_PLAY_PAUSE"), 0, 2);
        assertTrue(service.isPlaying());
        service.onStartCommand(new Intent("com.mobileclient.ACTION_MEDIA_NEXT"), 0, 3);
        service.onStartCommand(new Intent("com.mobileclient.ACTION_MEDIA_PREVIOUS"), 0, 4);
        assertTrue(service.isPlaying());

        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The broadcast reaches the service's noisy-audio receiver only when the main looper runs,
        // hence the idle before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPaused());
    }

    @Test
    public void destroyingThePlayingServiceStopsItsTickerAndNoisyReceiver() {
        final int[] ticks = new int[1];
        service.setOnPlayEventListener(new PlayEventListener() {
            public void onPlay() { }
            public void onPause() { }
            public void onProgress(int position) { ticks[0]++; }
            public void onTrackChanged(Uri uri) { }
            public void onBuffering(int percent) { }
        });
        play();
        int ticked = ticks[0];
        // After onDestroy, 500 ms of idling must add no progress ticks, and no
        // NoisyAudioStreamReceiver may stay registered with the application.
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        assertEquals(ticked, ticks[0]);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof NoisyAudioStreamReceiver);
        }
    }

    @Test
    public void focusLossPausesOrStopsAndTransientLossResumesOnGain() {
        play();
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        // A permanent loss also pauses, but unlike the transient loss the gain that follows leaves
        // playback paused.
        focusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(service.isPaused());
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());

        // There is no idling here, so the service is still preparing when focus is lost, and a
        // loss in that state stops it instead of pausing.
        service.playUri(SONG);
        focusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(service.isStopped());
    }

    @Test
    public void duckHalvesTheVolumeAndGainRestoresIt() {
        play();
        // The volume is set after play(), so the duck halves the level current at that moment, 10
        // to 5, and the gain brings back that 10.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void preloadServiceInitialisesX5AndItsCallbacksComeBack() throws Exception {
        Robolectric.buildService(PreLoadX5Service.class).create();
        // runUntil keeps going until both log lines under the service's tag exist; the second is
        // the view-init callback, which reports false in this runtime.
        runUntil(() -> ShadowLog.getLogsForTag("PreLoadX5Service").size() == 2);
        assertEquals(" onViewInitFinished is false", ShadowLog.getLogsForTag("PreLoadX5Service").get(1).msg);
    }

    /**
     * Native graphics make Paint.measureText return real glyph widths, which the fit depends on;
     * at the default mdpi density a pixel is one dp.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textViewFitsItsTextSizeBetweenItsLimitsToTheWidth() {
        AutoAdjustSizeTextView view = new AutoAdjustSizeTextView(RuntimeEnvironment.getApplication(), null);
        String text = "抵制不良游戏,拒绝盗版游戏。注意自我保护,谨防受骗上当。";
        // At 400 px the long line fits strictly between the 8 and 16 limits; at 40 px it cannot
        // fit and stays at the minimum 8, and one character at 400 px gets the maximum 16.
        measure(view, text, 400);
        assertTrue(view.getTextSize() > 8f && view.getTextSize() < 16f);
        assertTrue(view.getPaint().measureText(text) <= 400);
        measure(view, text, 40);
        assertEquals(8f, view.getTextSize(), 0f);
        measure(view, "岛", 400);
        assertEquals(16f, view.getTextSize(), 0f);
    }

    /**
     * xhdpi doubles the density, so the check against 800 compares device pixels with device
     * pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xhdpi")
    public void textViewMeasuresBeforeSetTextToFitAndFitsInPixelsWithItsTextsHeightOnADenseScreen() {
        AutoAdjustSizeTextView view = new AutoAdjustSizeTextView(RuntimeEnvironment.getApplication(), null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This view is measured after setText alone, with no setTextToFit call, and must still
        // report a positive height.
        view.setText("岛");
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(view.getMeasuredHeight() > 0);

        String text = "抵制不良游戏,拒绝盗版游戏。注意自我保护,谨防受骗上当。";
        measure(view, text, 800);
        assertTrue(view.getPaint().measureText(text) <= 800);
    }

    /**
     * Passes the width as an EXACTLY spec and leaves the height UNSPECIFIED, so only the width
     * limits the text size the tests read.
     */
    private static void measure(AutoAdjustSizeTextView view, String text, int width) {
        view.setTextToFit(text);
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
    }
}
