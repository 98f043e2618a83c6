package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a picked contact: its name followed by its phone numbers.
 */
public final class ContactNumberReader {

	private static final ContactNumberReader instance = new ContactNumberReader();

	public static ContactNumberReader getInstance() {
		return instance;
	}

	/** Entry 0 is the display name, then the phone numbers; empty when the contact is not found. */
	public List<String> getNumbers(Context ctx, Uri contactUri) {
		List<String> result = new ArrayList<String>();
		Cursor c = ctx.getContentResolver().query(contactUri, new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
		try {
			if (c.moveToFirst()) {
				result.add(c.getString(1));
				result.addAll(ContactDataHelper.getPhoneNumbers(ctx, c.getString(0)));
			}
		} finally {
			c.close();
		}
		return result;
	}
}
