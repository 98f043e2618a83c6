/*
 * A click handler that opens the platform contacts app's new-contact form, started from the
 * phonebook's ContactsFragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the platform's screen for adding a new contact.
 */
final class AddContactClickListener implements View.OnClickListener {

	private final ContactsFragment fragment;

	AddContactClickListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// ACTION_INSERT on the contacts content URI asks the platform for a blank new-contact
		// screen.
		fragment.startActivity(new Intent(Intent.ACTION_INSERT,
				ContactsContract.Contacts.CONTENT_URI));
	}
}
