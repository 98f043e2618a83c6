package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens to the slide-out animations of the call controls: when one ends, the controls and the
 * duration bar stay hidden until the next tap shows them.
 */
final class ControlsSlideOutListener implements Animation.AnimationListener {

	final VideoCallFrameActivity activity;

	ControlsSlideOutListener(VideoCallFrameActivity activity) {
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
		activity.controlsLayout.setVisibility(View.INVISIBLE);
		activity.durationLayout.setVisibility(View.INVISIBLE);
	}
}
