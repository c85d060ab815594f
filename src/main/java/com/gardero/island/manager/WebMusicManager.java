/*
 * Controls music played inside an X5WebView page by calling the page's window.openMusic and
 * window.closeMusic JavaScript functions, and ties each call to audio focus. init must run first
 * so that the focus listener and the WebView exist. openWebMusic requests focus and opens the
 * page's music only when focus is granted; closeWebMusic abandons focus. musicOpen is shared by
 * these calls and by the inner listener, which logs losses only while music is open.
 */
package com.gardero.island.manager;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.gardero.island.view.X5WebView;

public class WebMusicManager {

    /**
     * Starts true, so the first closeWebMusic sends closeMusic to the page even if openWebMusic
     * never ran.
     */
    private boolean musicOpen = true;
    private X5WebView webView;
    private WebMusicFocusListener focusListener;

    /**
     * 内部类加载实现单例模式
     */
    private static class WebMusicHolder {
        private static final WebMusicManager instance = new WebMusicManager();
    }

    public static WebMusicManager getInstance() {
        return WebMusicHolder.instance;
    }

    /**
     * 初始化 WebMusicManager 实例
     * 设置音频焦点监听器和WebView，用于管理网页音频播放
     *
     * @param context          上下文
     * @param x5WebView        播放网页音乐的WebView
     */
    public void init(Context context, X5WebView x5WebView) {
        // The listener is built once from the first context passed in, and later calls reuse it.
        if (focusListener == null) {
            focusListener = new WebMusicFocusListener(context);
        }

        // The WebView is replaced whenever a different instance is passed, so calls go to the most
        // recent one.
        if (webView != x5WebView) {
            webView = x5WebView;
        }
    }

    /**
     * 打开网页音乐播放
     * 获得音频焦点后才会通知网页开始播放
     */
    public void openWebMusic() {

        // If focus is denied, the page is not told to play and musicOpen keeps its value.
        if (focusListener.requestFocus()) {
            webView.loadUrl("javascript:window.openMusic();");
            musicOpen = true;
        }

    }

    /**
     * 关闭 WebMusic
     * 停止网页中的音乐播放
     */
    public void closeWebMusic() {
        // Because of this guard, repeated closes run the JavaScript and abandon focus only once
        // until music is opened again.
        if (musicOpen) {

            Log.d("WebMusicManager", "closeWebMusic: ");
            webView.loadUrl("javascript:window.closeMusic();");
            focusListener.abandonFocus();
            musicOpen = false;
        }

    }

    /**
     * WebMusic音频焦点状态监听器
     * 负责请求Web音频播放所需的音频焦点，并接收音频焦点的变化
     */
    private class WebMusicFocusListener implements AudioManager.OnAudioFocusChangeListener {

        private AudioManager audioManager;

        /**
         * Set on a transient loss while music is open, and cleared when focus is regained.
         */
        private boolean focusLost;
        /**
         * Reset to 0 when focus is regained; the duck case leaves it untouched.
         */
        private int savedVolume;

        public WebMusicFocusListener(Context context) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * 请求音频焦点的方法
         * <p>
         * 该方法尝试获取系统的音频焦点，以便应用程序可以播放音频内容
         * 通过调用AudioManager的requestAudioFocus方法来实现
         *
         * @return 如果成功获取到音频焦点，则返回true；否则返回false
         */
        public boolean requestFocus() {
            int result = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            //确认获得播放音频焦点
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;


        }

        public void abandonFocus() {
            audioManager.abandonAudioFocus(this);
        }

        /**
         * 这是Android音频焦点管理系统中的回调方法，用于响应不同的焦点变化事件
         *
         * @param focusChange 焦点变化的类型，可以是以下值之一：
         *                    - AudioManager.AUDIOFOCUS_GAIN: 获得音频焦点，可以播放音频
         *                    - AudioManager.AUDIOFOCUS_LOSS: 失去音频焦点，通常是由于另一个应用请求了音频焦点
         *                    - AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: 暂时失去音频焦点，通常是另一个应用短暂地请求音频焦点
         *                    - AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: 暂时失去音频焦点，但可以降低音量继续播放
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    focusLost = false;
                    savedVolume = 0;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // Losses are only logged; the page's music keeps playing unless closeWebMusic
                    // is called.
                    if (musicOpen) {
                        Log.d("WebMusicManager", "onAudioFocusChange: AUDIOFOCUS_LOSS");
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (musicOpen) {
                        Log.d("WebMusicManager", "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                        focusLost = true;
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //应用音频焦点有所丢失，但仍可以继续播放音频，本次播放需要“duck”，即压低音量。
                    break;
            }
        }


    }
}
