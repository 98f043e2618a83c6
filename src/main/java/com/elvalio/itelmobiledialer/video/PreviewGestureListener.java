package com.elvalio.itelmobiledialer.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Shows the call controls, or restarts their hide countdown, when the screen is tapped.
 */
final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

	final VideoCallFrameActivity activity;

	PreviewGestureListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		activity.toggleControls();
		return true;
	}
}
