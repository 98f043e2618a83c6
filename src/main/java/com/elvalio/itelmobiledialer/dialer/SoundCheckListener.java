package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** Switches the sound off while the sound button is checked. */
final class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	SoundCheckListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.setSoundOff(isChecked);
	}
}
