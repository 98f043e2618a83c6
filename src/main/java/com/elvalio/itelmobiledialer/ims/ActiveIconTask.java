package com.elvalio.itelmobiledialer.ims;

import android.app.ActionBar;

/**
 * Shows the registration icon (active or inactive) in the action bar.
 */
final class ActiveIconTask implements Runnable {
	final SendMessageActivity owner;
	final int drawableRes;

	ActiveIconTask(SendMessageActivity owner, int drawableRes) {
		this.owner = owner;
		this.drawableRes = drawableRes;
	}

	@Override
	public final void run() {
		ActionBar bar = owner.getActionBar();
		bar.setDisplayShowHomeEnabled(true);
		bar.setIcon(drawableRes);
	}
}
