package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/** Moves the highlight to the label of the chosen incoming gain level (progress 0 is level 1) and sends the level. */
final class InControlSeekListener implements SeekBar.OnSeekBarChangeListener {

	final CallFrameGUIActivity activity;

	InControlSeekListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		activity.resetControlLabel(bar);
		activity.highlightControlLabel(bar, progress + 1);
		activity.sendDialerCommand("in_control", String.valueOf(progress + 1));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
