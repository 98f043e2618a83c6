package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The IMS presence tab of the launcher: holds the status page.
 */
public final class ImsStatusActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ImsStatusFragment()).commit();
		}
	}
}
