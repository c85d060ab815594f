/*
 * Reacts to audio focus changes for a PlayService. It pauses or stops playback on loss and halves
 * the music stream volume on a duckable loss. When focus returns it resumes only if a transient
 * loss caused the pause, and it restores the volume only if this class halved it. pausedByFocus
 * and savedVolume carry that state from the loss callback to the later gain callback. The listener
 * is registered by requestFocus and dropped by abandonFocus.
 */
package com.gardero.island.manager;

import android.content.Context;
import android.media.AudioManager;

import com.gardero.island.service.PlayService;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    private PlayService playService;
    private AudioManager audioManager;

    /**
     * Set only on a transient loss during playback, so a permanent loss never leads to an
     * automatic resume.
     */
    private boolean pausedByFocus;
    /**
     * Stream volume from before ducking; 0 means no duck is pending.
     */
    private int savedVolume;

    public AudioFocusHandler(PlayService service) {
        this.playService = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestFocus() {
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // togglePlayPause runs only when playback is idle and a transient loss paused it.
                if (!isPlaybackActive() && pausedByFocus) {
                    playService.togglePlayPause();
                }
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Restores only while the volume still equals the halved value: a saved 9 was
                // lowered to 4 and goes back to 9 only while it still reads 4, so a change the
                // user made during the duck is kept.
                if (savedVolume > 0 && currentVolume == savedVolume / 2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                pausedByFocus = false;
                savedVolume = 0;
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaybackActive()) {
                    pauseForFocusLoss();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaybackActive()) {
                    pauseForFocusLoss();
                    pausedByFocus = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (isPlaybackActive()) {
                    if (volume > 0) {
                        savedVolume = volume;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                savedVolume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                }
                break;
        }
    }

    /**
     * 因失去音频焦点而暂停播放
     */
    private void pauseForFocusLoss() {
        // A track that is still preparing is stopped rather than paused.
        if (playService.isPreparing()) {
            playService.stop();
        } else if (playService.isPlaying()) {
            playService.pause();
        }
    }

    /**
     * @return true if playback is active (preparing or playing)
     */
    private boolean isPlaybackActive() {
        return playService.isPreparing() || playService.isPlaying();
    }
}
