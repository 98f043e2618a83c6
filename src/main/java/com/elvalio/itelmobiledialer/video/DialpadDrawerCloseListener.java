package com.elvalio.itelmobiledialer.video;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.DialpadDrawerCloseCallback;

/**
 * Undoes DialpadDrawerListener when the dial pad closes: the handle shows the dial pad icon again
 * and the keypad button loses its pressed background.
 */
final class DialpadDrawerCloseListener implements DialpadDrawerCloseCallback {

	final VideoCallFrameActivity activity;

	DialpadDrawerCloseListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDialpadClosed() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
		activity.keypadButton.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
	}
}
