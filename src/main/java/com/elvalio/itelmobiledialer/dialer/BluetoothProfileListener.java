package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * Settles a pending Bluetooth request on resume: the call goes to the headset if one is connected
 * now, otherwise the button is switched off.
 */
final class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity activity;

	BluetoothProfileListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.headset = (BluetoothHeadset) proxy;
		if (activity.headset.getConnectedDevices().isEmpty()) {
			activity.bluetoothButton.setChecked(false);
		} else {
			activity.bluetoothState = 1;
			Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
			activity.sendDialerCommand("from_call", "start_bluetooth");
		}
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		activity.headset = null;
		activity.bluetoothState = 0;
	}
}
