package com.elvalio.itelmobiledialer.dialer;

/**
 * Settles a pending Bluetooth request on resume: the call goes to the headset if one is connected
 * now, otherwise the button is switched off.
 */
final class BluetoothProfileListener extends BluetoothEnableListener {

	BluetoothProfileListener(CallFrameGUIActivity activity) {
		super(activity);
	}

	@Override
	final void noHeadset() {
		activity.bluetoothButton.setChecked(false);
	}
}
