package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Profile;

/**
 * Reads the device owner's own contact.
 */
public final class ContactUtils {

	private ContactUtils() {
	}

	/** The photo uri of the owner's profile, or null when there is none. */
	public static Uri getOwnerPhotoUri(Context ctx) {
		Cursor c = ctx.getContentResolver().query(Profile.CONTENT_URI, new String[] { Profile.PHOTO_URI }, null, null, null);
		try {
			String uri = c.moveToFirst() ? c.getString(0) : null;
			return uri == null ? null : Uri.parse(uri);
		} finally {
			c.close();
		}
	}
}
