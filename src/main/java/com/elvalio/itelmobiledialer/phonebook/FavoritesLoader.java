package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;

/**
 * Loads the starred contacts (display_name, lookup, _id) from the contacts provider, by name.
 */
final class FavoritesLoader extends CursorLoader {

	FavoritesLoader(FavoriteFragment fragment, Context context) {
		super(context, ContactsContract.Contacts.CONTENT_URI, new String[] {
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts._ID },
				ContactsContract.Contacts.STARRED + "=1", null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}
}
