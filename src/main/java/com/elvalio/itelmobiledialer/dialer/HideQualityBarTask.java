package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/** Takes the hidden quality bar out of the layout once the call is being ended. */
final class HideQualityBarTask implements Runnable {

	final CallFrameGUIActivity activity;

	HideQualityBarTask(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.qualityBar.setVisibility(View.GONE);
	}
}
