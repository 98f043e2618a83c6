/*
 * Star button of ShowDetailsActivity: onClick flips the contact's starred flag through
 * toggleStarred, which FavouriteClickListener also uses, and then has the activity redraw the
 * star.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactDataHelper;

/**
 * The star of ShowDetailsActivity: toggles the contact's favourite state, then redraws the star.
 */
final class FavouriteButtonListener implements View.OnClickListener {

	private final ShowDetailsActivity activity;

	FavouriteButtonListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		toggleStarred(activity, activity.contactId);
		activity.refreshFavouriteState();
	}

	/** Flips "starred" of the contact in the contacts provider. */
	static void toggleStarred(Context context, Long contactId) {
		boolean starred;
		try {
			// The id is passed as text, e.g. 42 becomes "42"; if the lookup throws, the contact
			// counts as not starred, so the click stars it.
			starred = ContactDataHelper.isFavourite(context, "" + contactId);
		} catch (Exception e) {
			starred = false;
		}
		ContentValues values = new ContentValues();
		// Writes the opposite of the current state: a starred contact gets 0, any other gets 1.
		values.put(ContactsContract.Contacts.STARRED, starred ? 0 : 1);
		context.getContentResolver().update(ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId), values, null, null);
	}
}
