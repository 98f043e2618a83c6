package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;

/**
 * Click on a favourite row: checks the row, shows the contact's details and tells the pager
 * fragment that the favourites list was used.
 */
final class ContactClickListener implements View.OnClickListener {

	private final FavoriteAdapter adapter;
	private final String name;
	private final long contactId;
	private final int position;

	ContactClickListener(FavoriteAdapter adapter, String name, long contactId, int position) {
		this.adapter = adapter;
		this.name = name;
		this.contactId = contactId;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		FavoriteFragment fragment = adapter.fragment;
		fragment.listView.setItemChecked(position, true);
		Bundle arguments = new Bundle();
		arguments.putString("name", name);
		arguments.putLong("_id", contactId);
		fragment.selectedListener.showDetails(arguments);
		fragment.clickListener.onContactClicked(2);
	}
}
