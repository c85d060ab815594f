/*
 * Background service that plays a list of resource URIs through one MediaPlayer and reports each
 * change to a single PlayEventListener. onCreate builds the playlist from resourceIds.
 * Start-command actions, completion callbacks and public calls all go through playIndex, which
 * wraps the index and hands the URI to playUri. playUri resets the player and prepares it
 * asynchronously; the prepared listener then calls resume, which takes audio focus, starts
 * playback, starts the 100 ms progress ticker and registers the noisy-audio receiver. pause and
 * stop undo those steps, and playState (idle, preparing, playing, paused) guards every transition.
 */
package com.gardero.island.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.gardero.island.manager.AudioFocusHandler;
import com.gardero.island.manager.PlayServiceManager;
import com.gardero.island.broadcast.NoisyAudioStreamReceiver;
import com.gardero.island.enums.PlayModeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 播放服务，在MediaPlayer的基础上封装了一些便于实际使用的功能
 */
public class PlayService extends Service implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {

        /**
         * Raw resource ids that buildPlaylist turns into URIs; with this empty array the playlist
         * stays empty and the navigation methods return at their isEmpty checks.
         */
        private int[] resourceIds = new int[]{};
        /**
         * The mode is fixed at SINGLE, so onCompletion replays the same index and playPrevious
         * steps back by one.
         */
        private static final int playMode = PlayModeEnum.SINGLE.value();
        /**
         * Values of playState: playUri sets PREPARING, only resume sets PLAYING, only pause sets
         * PAUSE, and stop returns to IDLE.
         */
        private static final int STATE_IDLE = 0;
        private static final int STATE_PREPARING = 1;
        private static final int STATE_PLAYING = 2;
        private static final int STATE_PAUSE = 3;
        private Uri currentUri;
        /**
         * Registered in resume and unregistered in pause, so it is registered only while playState
         * is PLAYING.
         */
        private final NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
        private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        /**
         * Bound to the looper of the thread that creates the service; the progress ticker is
         * posted to it and removed from it.
         */
        private final Handler handler = new Handler();
        private MediaPlayer player = new MediaPlayer();
        private AudioFocusHandler audioFocus;
        private final List<Uri> playlist = new ArrayList<>();
        private int playState = STATE_IDLE;
        /**
         * -1 means no track has been chosen yet; playIndex wraps it to the last entry, so with 3
         * entries it becomes 2.
         */
        private int currentIndex = -1;
        /**
         * There is a single listener, and every callback checks it for null, so the service also
         * runs with none set.
         */
        private PlayEventListener playEventListener;
        // 准备异步加载监听
        private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // stop moves the state back to IDLE, so a preparation that completes after a stop
                // does not start playback.
                if (isPreparing()) {
                    resume();
                }
            }
        };
        // 缓冲进度监听
        private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (playEventListener != null) {
                    playEventListener.onBuffering(percent);
                }
            }
        };
        // 进度更新ticker
        // 在postDelayed中循环执行，每100ms触发一次更新，确保播放进度能实时更新UI
        private Runnable progressTicker = new Runnable() {
            @Override
            public void run() {
                if (isPlaying() && playEventListener != null) {
                    playEventListener.onProgress(player.getCurrentPosition());
                }
                // Re-posting every 100 ms turns this into a loop; only handler.removeCallbacks in
                // pause ends it.
                handler.postDelayed(this, 100);
            }
        };

        @Override
        public IBinder onBind(Intent intent) {
            // 该bind没有用处，返回的对象中没有实际内容
            return new PlayBinder();
        }

        public class PlayBinder extends Binder {
        }

        @Override
        public void onCreate() {
            super.onCreate();
            audioFocus = new AudioFocusHandler(this);
            // Hands this instance to the PlayServiceManager singleton; the binder from onBind
            // gives no access to it.
            PlayServiceManager.getInstance().setPlayService(this);
            // Completion and error callbacks are set once here, while the prepared and buffering
            // listeners are set in playUri.
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            // 更新音乐列表
            buildPlaylist();
        }

        private void buildPlaylist() {
            for (int i = 0; i < resourceIds.length; i++) {
                Uri res = Uri.parse("android.resource://" + getPackageName() + "/" + resourceIds[i]);
                playlist.add(res);
                Log.d("PlayService", "updateMusicList: " + res.getPath());
            }

        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Only the three media actions are handled; other actions or a missing intent do
            // nothing.
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.mobileclient.ACTION_MEDIA_PREVIOUS":
                        playPrevious();
                        break;

                    case "com.mobileclient.ACTION_MEDIA_PLAY_PAUSE":
                        togglePlayPause();
                        break;

                    case "com.mobileclient.ACTION_MEDIA_NEXT":
                        playNext();
                        break;
                }
            }

            // START_NOT_STICKY: after the system kills the service it is not recreated unless a
            // new start is sent.
            return START_NOT_STICKY;
        }

    /**
     * 跳转到播放列表中的上一首歌曲，根据当前播放顺序不同而不同
     */
    public void playPrevious() {
        if (playlist.isEmpty()) return;
        PlayModeEnum playModeEnum = PlayModeEnum.valueOf(playMode);
        switch (playModeEnum) {
            case SHUFFLE:
                // SHUFFLE may pick the current index again.
                currentIndex = new Random().nextInt(playlist.size());
                playIndex(currentIndex);
                break;
            case SINGLE:
                // Steps back one entry; playIndex wraps -1 to the last entry, so from index 0 in a
                // 4-entry list it goes to 3.
                playIndex(currentIndex - 1);
                break;
            default:
                playIndex(currentIndex - 1);
        }
    }

    /**
     * 当前状态为暂停或者停止时，播放音乐；否则暂停音乐
     */
    public void togglePlayPause() {
        // While preparing, the toggle cancels loading through stop instead of waiting for
        // onPrepared.
        if (isPreparing()) {
            stop();
        } else if (isPlaying()) {
            pause();
        } else if (isPaused()) {
            resume();
        } else {
            // From IDLE it restarts the current index; if currentIndex is still -1, the last entry
            // plays.
            playIndex(getCurrentIndex());
        }
    }

    /**
     * 跳转到播放列表的指定下标位置
     */
    public void playIndex(int index) {
        if (playlist.isEmpty()) return;
        // Indices below zero go to the last entry and indices at or past the size go to 0, so in a
        // list of 3 an index of 5 becomes 0, not 2.
        if (index < 0) {
            index = playlist.size() - 1;
        } else if (index >= playlist.size()) {
            index = 0;
        }
        currentIndex = index;
        playUri(playlist.get(currentIndex));
    }

    /**
     * 播放指定uri的内容
     */
    public void playUri(Uri uri) {
        currentUri = uri;
        try {
            // stop pauses a playing player, removes the ticker and receiver, and resets; the
            // explicit reset then makes the player accept setDataSource from any state.
            stop();
            player.reset();
            player.setDataSource(this, currentUri);
            // 异步准备
            player.prepareAsync();
            // PREPARING is what the prepared listener checks, so playback starts only if no stop
            // or toggle intervened.
            playState = STATE_PREPARING;
            player.setOnPreparedListener(preparedListener);
            // 为播放器添加缓冲监听
            player.setOnBufferingUpdateListener(bufferingListener);
            if (playEventListener != null) {
                // 执行track改变事件监听
                playEventListener.onTrackChanged(currentUri);
            }
        } catch (IOException e) {
            // If setDataSource fails, the state stays IDLE from stop and no track-change event is
            // sent.
            e.printStackTrace();
        }
    }

    /**
     * 继续播放音乐，在handler中启动进度更新ticker，并注册耳机拔出广播
     */
    public void resume() {
        if (!isPlaying()) {
            // Playback starts only when audio focus is granted; otherwise the state and the
            // callbacks stay unchanged.
            if (audioFocus.requestFocus()) {
                player.start();
                playState = STATE_PLAYING;
                handler.post(progressTicker);
                registerReceiver(noisyReceiver, noisyFilter);
                if (playEventListener != null) {
                    playEventListener.onPlay();
                }
            }
        }
    }

    /**
     * 暂停音乐，在handler中停止进度更新ticker，并取消注册耳机拔出广播
     */
    public void pause() {
        // Other states are ignored, which keeps the unregister paired with the register in resume.
        if (isPlaying()) {
            player.pause();
            playState = STATE_PAUSE;
            handler.removeCallbacks(progressTicker);
            unregisterReceiver(noisyReceiver);
            if (playEventListener != null) {
                playEventListener.onPause();
            }
        }
    }

    /**
     * 停止音乐，与暂停基本一致，区别在于会重置播放器
     */
    public void stop() {
        // pause handles the playing case; reset then clears a preparing or paused player before
        // the state returns to IDLE.
        if (!isStopped()) {
            pause();
            player.reset();
            playState = STATE_IDLE;
        }
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return playState == STATE_PREPARING;
    }

    public boolean isStopped() {
        return playState == STATE_IDLE;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setOnPlayEventListener(PlayEventListener listener) {
        playEventListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        PlayModeEnum playModeEnum = PlayModeEnum.valueOf(playMode);
        switch (playModeEnum) {
            case SHUFFLE:
                currentIndex = new Random().nextInt(playlist.size());
                playIndex(currentIndex);
                break;
            case SINGLE:
                // 单曲循环，不需要执行切换歌曲的逻辑，再次播放同一首就行了
                playIndex(currentIndex);
                break;
            default:
                // Other modes advance to the next entry with wrap-around.
                playNext();
                break;
        }
    }

    /**
     * 跳转到播放列表中的下一首歌曲
     */
    public void playNext() {
        if (playlist.isEmpty()) return;
        // The modulo wraps the last entry to 0: index 2 of 3 becomes 0, and -1 also gives 0.
        playIndex((currentIndex + 1) % playlist.size());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onDestroy() {
        // Stopping first removes the ticker and the receiver before the player is released.
        stop();
        player.reset();
        player.release();
        player = null;
        audioFocus.abandonFocus();
        super.onDestroy();
    }
    }
