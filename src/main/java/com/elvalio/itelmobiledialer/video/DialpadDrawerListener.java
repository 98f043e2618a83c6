/*
 * Switches the handle image to its close icon and marks the keypad button as pressed whenever the
 * dialpad drawer opens.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.DialpadDrawerCallback;

final class DialpadDrawerListener implements DialpadDrawerCallback {

	final VideoCallFrameActivity activity;

	DialpadDrawerListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDialpadOpened() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
		activity.keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
	}
}
