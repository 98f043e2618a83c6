package com.elvalio.itelmobiledialer.video;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;

import java.util.TimerTask;

/**
 * Runs on the hide timer's thread: on the UI thread it closes the open dial pad, then slides the
 * call controls out as HideControlsTask does.
 */
final class HideDialpadTask extends TimerTask {

	final VideoCallFrameActivity activity;

	HideDialpadTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) activity.findViewById(R.id.dialpad_drawer);
				if (drawer.isOpened()) {
					drawer.close();
				}
				new HideControlsTask(activity).run();
			}
		});
	}
}
