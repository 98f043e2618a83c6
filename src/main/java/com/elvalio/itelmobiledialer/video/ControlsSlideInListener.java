package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

/**
 * Listens to the slide-in animations of the call controls: when one ends, the controls are
 * scheduled to hide again 5 seconds later.
 */
final class ControlsSlideInListener implements Animation.AnimationListener {

	final VideoCallFrameActivity activity;

	ControlsSlideInListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.rescheduleHideTimer(activity.hideTimer, activity.hideTimerTask);
	}
}
