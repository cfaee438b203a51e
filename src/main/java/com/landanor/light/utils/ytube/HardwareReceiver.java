/*
 * Turns the system's audio-becoming-noisy broadcast into onHardwareStop, and a headset-plugged
 * broadcast into onHardwareReady, on the one listener given to setListener. The registered flag
 * guards register and unregister, so repeated calls register or unregister the receiver only once.
 */
package com.landanor.light.utils.ytube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/** Tells the player when a headset is plugged in or the audio output is pulled (unplugged). */
public class HardwareReceiver extends BroadcastReceiver {

	public interface HardwareListener {
		void onHardwareReady();
		void onHardwareStop();
	}

	private final Context context;
	private HardwareListener listener;
	private boolean registered = false;

	public HardwareReceiver(Context context) {
		this.context = context;
	}

	public void setListener(HardwareListener listener) {
		this.listener = listener;
	}

	public void register() {
		if (!registered) {
			IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(this, filter);
			registered = true;
		}
	}

	public void unregister() {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Headset plug is a sticky broadcast, so registering replays the current state at once.
		// Skipping that replay keeps register from reporting a plug that happened before it.
		if (listener == null || isInitialStickyBroadcast()) return;
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			listener.onHardwareStop();
		} else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", 0) == 1) {
			listener.onHardwareReady();
		}
	}
}
