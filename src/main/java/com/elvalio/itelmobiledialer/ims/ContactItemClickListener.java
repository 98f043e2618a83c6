package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap on a people-selection row flips that row's check box.
 */
final class ContactItemClickListener implements View.OnClickListener {
	final ContactViewHolder holder;

	ContactItemClickListener(ImsContactSelectionAdapter adapter, ContactViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) {
		holder.checkBox.toggle();
	}
}
