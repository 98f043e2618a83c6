package com.elvalio.itelmobiledialer.video;

import android.view.View;

import java.util.TimerTask;

/**
 * Runs on the hide timer's thread and slides the shown call controls and duration bar out on the
 * UI thread.
 */
final class HideControlsTask extends TimerTask {

	final VideoCallFrameActivity activity;

	HideControlsTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.controlsLayout.getVisibility() == View.VISIBLE) {
					activity.controlsLayout.startAnimation(activity.buttonsSlideDownAnim);
					activity.durationLayout.startAnimation(activity.durationSlideUpAnim);
				}
			}
		});
	}
}
