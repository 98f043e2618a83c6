package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.ImsStatusActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * The launcher: a tab host for the call log, phone book, IMS status and money transfer screens.
 * It starts the dialer front and signs the stored account in.
 */
@SuppressWarnings("deprecation")
public class RootActivity extends TabActivity {

	private ITelMobileDialerGUI dialer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);
		addTab("calllog", R.string.tab_calls, CallLogActivity.class);
		addTab("phonebook", R.string.tab_contacts, PhoneBookContainerActivity.class);
		addTab("ims", R.string.tab_status, ImsStatusActivity.class);
		addTab("money", R.string.tab_money, MoneyTransferActivity.class);

		dialer = new ITelMobileDialerGUI();
		IntentFilter filter = new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent");
		filter.addAction("com.elvalio.dialer.broadcastfromdialer");
		LocalBroadcastManager.getInstance(this).registerReceiver(dialer, filter);

		SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		ITelMobileDialerGUI.userName = prefs.getString("username", "");
		SIPProvider.getInstance().register(this, ITelMobileDialerGUI.userName, prefs.getString("password", ""));
	}

	private void addTab(String tag, int label, Class<?> screen) {
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, screen)));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialer);
		SIPProvider.getInstance().unregister();
		super.onDestroy();
	}

	/** Back on a tab's first screen keeps the app, and the dialer, running in the background. */
	public void handleBackPressed() {
		moveTaskToBack(true);
	}

	/** Asks the dialer to call the number a child screen picked. */
	public void handleChildRequest(String number) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("startcall", number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
