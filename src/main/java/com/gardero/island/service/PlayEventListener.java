/*
 * Callbacks through which the playback service reports play, pause, position, track changes and
 * buffering.
 */
package com.gardero.island.service;

import android.net.Uri;

/**
 * 播放事件监听接口
 */
public interface PlayEventListener {

        void onPlay();

        void onPause();

        void onProgress(int position);

        void onTrackChanged(Uri uri);

        void onBuffering(int percent);
    }
