// Stand-in for the platform contacts provider, absent under Robolectric.
package com.elvalio.itelmobiledialer.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the platform's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Register it with {@code Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts")}.
 * It keeps contacts and their phone numbers in SQLite and answers what the app reads:
 * contacts, contacts/#, contacts/filter/TEXT, contacts/#/photo (query and open), phone_lookup/NUMBER,
 * data/phones and profile (no owner profile). Contacts are added by inserting display_name, lookup,
 * starred and "photo" (a JPEG/PNG blob) into Contacts.CONTENT_URI, numbers by inserting contact_id and
 * number (data1) into Phone.CONTENT_URI; an update of contacts/# sets starred.
 */
public class ContactsStubProvider extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, FILTER = 3, PHOTO = 4, LOOKUP = 5, PHONES = 6, PROFILE = 7, LOOKUP_URI = 8;
	private static final Uri ROOT = Uri.parse("content://" + ContactsContract.AUTHORITY);
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", FILTER);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", LOOKUP_URI);
		MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "profile", PROFILE);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts_stub.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT,"
						+ " starred INTEGER NOT NULL DEFAULT 0, photo BLOB)");
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
				db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, lookup, starred,"
						+ " CASE WHEN photo IS NULL THEN NULL ELSE _id END AS photo_id,"
						+ " CASE WHEN photo IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_uri,"
						+ " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number, photo AS data15 FROM contacts");
				db.execSQL("CREATE VIEW phones_view AS SELECT p._id AS _id, p.contact_id AS contact_id, p.data1 AS data1, p.data1 AS number,"
						+ " c.display_name, c.lookup, c.starred, c.photo_id, c.photo_uri"
						+ " FROM phones p JOIN contacts_view c ON c._id = p.contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String table = "contacts_view";
		String where = null;
		String[] whereArgs = null;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			break;
		case CONTACT:
		case PHOTO:
		// In this stub a contacts/lookup/KEY/ID uri is resolved by its trailing id alone and the
		// lookup key is ignored, whereas the platform provider falls back to the key when the id
		// no longer matches.
		case LOOKUP_URI:
			where = "_id = ?";
			whereArgs = new String[] { idOf(uri) };
			break;
		case FILTER:
			where = "display_name LIKE ?";
			whereArgs = new String[] { "%" + uri.getLastPathSegment() + "%" };
			break;
		case LOOKUP:
			// Matches the numbers the way the platform does: loosely, ignoring formatting.
			table = "(SELECT contact_id AS _id, * FROM phones_view WHERE _id IN (" + matchingPhones(db, uri.getLastPathSegment()) + "))";
			break;
		case PHONES:
			table = "phones_view";
			break;
		case PROFILE:
			// This stub always answers with an empty cursor, whereas the platform provider returns
			// the owner's profile when one exists.
			return new MatrixCursor(projection);
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		String[] allArgs = concat(whereArgs, args);
		String sql = "SELECT " + (projection == null ? "*" : android.text.TextUtils.join(", ", projection)) + " FROM " + table;
		if (where != null || selection != null)
			sql += " WHERE " + (where == null ? "(" + selection + ")" : where + (selection == null ? "" : " AND (" + selection + ")"));
		if (sortOrder != null)
			sql += " ORDER BY " + sortOrder;
		Cursor c = db.rawQuery(sql, allArgs);
		c.setNotificationUri(getContext().getContentResolver(), ROOT);
		return c;
	}

	private static String idOf(Uri uri) {
		return uri.getPathSegments().get(uri.getPathSegments().size() == 4 ? 3 : 1);
	}

	/** Comma-separated ids of the phone rows whose number matches. */
	private static String matchingPhones(SQLiteDatabase db, String number) {
		StringBuilder ids = new StringBuilder("-1");
		Cursor c = db.rawQuery("SELECT _id, data1 FROM phones", null);
		while (c.moveToNext())
			if (PhoneNumberUtils.compare(c.getString(1), number))
				ids.append(',').append(c.getLong(0));
		c.close();
		return ids.toString();
	}

	private static String[] concat(String[] a, String[] b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		// This stub accepts inserts into Contacts.CONTENT_URI, whereas the platform provider
		// refuses direct inserts into contacts and builds them from raw contacts.
		if (match != CONTACTS && match != PHONES)
			throw new IllegalArgumentException("Unknown uri " + uri);
		if (match == PHONES && values.containsKey("number")) {
			values.put("data1", values.getAsString("number"));
			values.remove("number");
		}
		long id = helper.getWritableDatabase().insertOrThrow(match == CONTACTS ? "contacts" : "phones", null, values);
		getContext().getContentResolver().notifyChange(ROOT, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		if (MATCHER.match(uri) != CONTACT)
			throw new IllegalArgumentException("Unknown uri " + uri);
		// This stub ignores the selection and its arguments and updates only the contact named by
		// the uri, whereas the platform provider applies them.
		int count = helper.getWritableDatabase().update("contacts", values, "_id = ?", new String[] { idOf(uri) });
		getContext().getContentResolver().notifyChange(ROOT, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// In this stub every delete throws, whereas the platform provider deletes contacts.
		throw new UnsupportedOperationException("The app deletes no contacts");
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives no MIME type, whereas the platform provider returns item or directory
		// types for its contact and phone uris.
		return null;
	}

	/** Opens the photo of contacts/#/photo as a file. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != PHOTO)
			throw new FileNotFoundException(uri.toString());
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT photo FROM contacts WHERE _id = ?", new String[] { idOf(uri) });
		byte[] photo = c.moveToFirst() ? c.getBlob(0) : null;
		c.close();
		if (photo == null)
			throw new FileNotFoundException(uri.toString());
		File file = new File(getContext().getCacheDir(), "contact_photo_" + idOf(uri));
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(photo);
			out.close();
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
