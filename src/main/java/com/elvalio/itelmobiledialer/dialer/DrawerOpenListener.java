package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.DialpadDrawerCallback;

/** Shows the close icon on the drawer handle once the dial pad is open. */
final class DrawerOpenListener implements DialpadDrawerCallback {

	final CallFrameGUIActivity activity;

	DrawerOpenListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDialpadOpened() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
}
