package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads names, photos, numbers and the favourite flag of contacts from the platform's contacts provider.
 */
public final class ContactDataHelper {

	private ContactDataHelper() {
	}

	/** The first value of one column of the first row, or null. */
	private static String queryFirst(Context ctx, Uri uri, String column, String selection, String[] args) {
		Cursor c = ctx.getContentResolver().query(uri, new String[] { column }, selection, args, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static String lookupNumber(Context ctx, String number, String column) {
		return queryFirst(ctx, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), column, null, null);
	}

	/** The display name of the contact owning the number, or null. */
	public static String getContactName(Context ctx, String number) {
		return lookupNumber(ctx, number, PhoneLookup.DISPLAY_NAME);
	}

	/** The lookup key of the contact owning the number, or null. */
	public static String getLookupKey(Context ctx, String number) {
		return lookupNumber(ctx, number, PhoneLookup.LOOKUP_KEY);
	}

	/** The id of the contact owning the number, or null. */
	public static Long getContactId(Context ctx, String number) {
		String id = lookupNumber(ctx, number, PhoneLookup._ID);
		return id == null ? null : Long.valueOf(id);
	}

	/** The photo of the contact owning the number, or null. */
	public static Bitmap getContactPhoto(Context ctx, String number) {
		Long id = getContactId(ctx, number);
		return id == null ? null : getContactPhoto(ctx, id.longValue());
	}

	/** The photo of a contact through the provider's photo stream, or null. */
	public static Bitmap getContactPhoto(Context ctx, long contactId) {
		InputStream in = Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
				ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
		if (in == null)
			return null;
		Bitmap photo = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		return photo;
	}

	/** The photo of a contact read straight from its photo row, or null. */
	public static Bitmap getContactPhotoCompat(Context ctx, long contactId) {
		Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
				Contacts.Photo.CONTENT_DIRECTORY);
		Cursor c = ctx.getContentResolver().query(photoUri, new String[] { Contacts.Photo.PHOTO }, null, null, null);
		try {
			byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			c.close();
		}
	}

	/** The photo uri of the contact owning the number, or null. */
	public static Uri getContactPhotoUri(Context ctx, String number) {
		String uri = lookupNumber(ctx, number, PhoneLookup.PHOTO_URI);
		return uri == null ? null : Uri.parse(uri);
	}

	/** The photo of the contact with that lookup key, or null. */
	public static Bitmap getPhotoByLookupKey(Context ctx, String lookupKey) {
		String id = queryFirst(ctx, Contacts.CONTENT_URI, Contacts._ID, Contacts.LOOKUP_KEY + "=?", new String[] { lookupKey });
		return id == null ? null : getContactPhoto(ctx, Long.parseLong(id));
	}

	/** The photo uri of a contact, or null when it has no photo. */
	public static Uri getPhotoUri(Context ctx, Long contactId) {
		String uri = queryFirst(ctx, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), Contacts.PHOTO_URI, null, null);
		return uri == null ? null : Uri.parse(uri);
	}

	/** The phone numbers of a contact. */
	public static ArrayList<String> getPhoneNumbers(Context ctx, String contactId) {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor c = ctx.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		try {
			while (c.moveToNext())
				numbers.add(c.getString(0));
		} finally {
			c.close();
		}
		return numbers;
	}

	/** Whether the contact is starred. */
	public static boolean isFavourite(Context ctx, String contactId) {
		return "1".equals(queryFirst(ctx, Contacts.CONTENT_URI, Contacts.STARRED, Contacts._ID + "=?", new String[] { contactId }));
	}
}
