package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * Connects the call to a Bluetooth headset when the button is switched on. Without a connected
 * headset the request is left pending and settled in onResume, after the user has had the chance
 * to connect one.
 */
class BluetoothEnableListener implements BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity activity;

	BluetoothEnableListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.headset = (BluetoothHeadset) proxy;
		if (activity.headset.getConnectedDevices().isEmpty()) {
			noHeadset();
		} else {
			activity.bluetoothState = 1;
			Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
			activity.sendDialerCommand("from_call", "start_bluetooth");
		}
	}

	/** No headset is connected yet: the request waits for onResume. */
	void noHeadset() {
		activity.bluetoothPending = true;
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		activity.headset = null;
		activity.bluetoothState = 0;
	}
}
