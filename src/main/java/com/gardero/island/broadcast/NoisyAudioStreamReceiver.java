/*
 * Pauses playback through the shared PlayServiceManager on every broadcast this receiver gets,
 * without looking at the intent's action.
 */
package com.gardero.island.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardero.island.manager.PlayServiceManager;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PlayServiceManager.getInstance().pausePlayback();
	}
}
