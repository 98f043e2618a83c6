package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.DialpadDrawerCloseCallback;

/** Shows the open icon on the drawer handle once the dial pad is closed. */
final class DrawerCloseListener implements DialpadDrawerCloseCallback {

	final CallFrameGUIActivity activity;

	DrawerCloseListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDialpadClosed() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
	}
}
