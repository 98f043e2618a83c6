package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the platform's editor for the shown contact.
 */
final class EditClickListener implements View.OnClickListener {

	private final ShowDetailsFragment fragment;

	EditClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The empty details pane of the two-pane layout shows no contact yet.
		if (fragment.contactId == null) {
			return;
		}
		fragment.startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, fragment.contactId)));
	}
}
