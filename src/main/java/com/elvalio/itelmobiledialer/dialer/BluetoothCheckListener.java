/*
 * Forwards each change of the Bluetooth button to the activity, switching on for checked and off
 * for unchecked, and keeps no state of its own.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/** Switches the Bluetooth headset with the Bluetooth button. */
final class BluetoothCheckListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	BluetoothCheckListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.toggleBluetooth(isChecked);
	}
}
