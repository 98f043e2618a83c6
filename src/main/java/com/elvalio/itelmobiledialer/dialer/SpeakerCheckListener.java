/*
 * Passes each checked change of the speaker button straight to the call screen, which keeps the
 * loudspeaker state.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** Switches the loudspeaker with the speaker button. */
final class SpeakerCheckListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	SpeakerCheckListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Checked turns the loudspeaker on and unchecked turns it off.
		activity.setSpeakerOn(isChecked);
	}
}
