package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;

/**
 * Loads the IMS friends list; the same query as ContactsLoader.
 */
final class ImsFriendsLoader extends ContactsLoader {

	ImsFriendsLoader(ImsFriendsFragment fragment, Context context) {
		super(fragment, context);
	}
}
