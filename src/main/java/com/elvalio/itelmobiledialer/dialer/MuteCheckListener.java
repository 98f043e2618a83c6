/*
 * Passes each checked change of the mute button straight to the call screen, which keeps the mute
 * state; the listener holds none.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** Switches the microphone mute with the mute button. */
final class MuteCheckListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	MuteCheckListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Checked means muted, so the new state is passed on as it stands.
		activity.setMuteEnabled(isChecked);
	}
}
