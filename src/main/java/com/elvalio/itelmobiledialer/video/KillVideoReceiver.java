/*
 * Closes the video call screen on a kill broadcast, logging the reason extra it carries.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Closes the video screen on {@code kill_video_activity}, logging the {@code video_crashed}
 * reason.
 */
final class KillVideoReceiver extends BroadcastReceiver {

	final VideoCallFrameActivity activity;

	KillVideoReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra logs as null.
		Log.w(VideoCallFrameActivity.LOG_TAG, "kill video: " + intent.getStringExtra("video_crashed"));
		// Released here too, as in EndSessionRunnable, because this close does not pass through
		// it.
		activity.releaseWifiLock();
		activity.finish();
	}
}
