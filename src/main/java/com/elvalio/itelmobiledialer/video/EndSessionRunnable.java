package com.elvalio.itelmobiledialer.video;

/**
 * Posted on the main looper when the call ends: marks the session ended, releases the wifi lock
 * and closes the video screen.
 */
final class EndSessionRunnable implements Runnable {

	final VideoCallFrameActivity activity;

	EndSessionRunnable(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.sessionEnded = true;
		activity.releaseWifiLock();
		activity.finish();
	}
}
