package com.elvalio.itelmobiledialer.video;

import android.os.CountDownTimer;

/**
 * Gives the remote video 30 seconds to show its first frame. It stops as soon as a frame is shown;
 * when the time runs out first, the video screen is killed.
 */
final class PlaybackTimeoutTimer extends CountDownTimer {

	final VideoCallFrameActivity activity;

	PlaybackTimeoutTimer(VideoCallFrameActivity activity) {
		super(30000, 1000);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (activity.videoPlayer != null && activity.videoPlayer.getFrameCount() > 0) {
			cancel();
		}
	}

	@Override
	public void onFinish() {
		if (activity.videoPlayer == null || activity.videoPlayer.getFrameCount() == 0) {
			VideoCallFrameActivity.broadcastKillVideo(activity, "No video received");
		}
	}
}
