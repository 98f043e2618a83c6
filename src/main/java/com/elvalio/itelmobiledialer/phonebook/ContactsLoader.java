package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.data.ContactManager;

/**
 * Loads the IMS contacts with their presence (_id, number, name, presencestate, presencenote)
 * from the app's ContactManager on a background thread.
 */
class ContactsLoader extends AsyncTaskLoader<Cursor> {

	private Cursor cursor;

	ContactsLoader(Fragment fragment, Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		Cursor result = ContactManager.getInstance(getContext()).getImsContacts();
		// Counting fills the cursor window here, off the main thread.
		if (result != null)
			result.getCount();
		return result;
	}

	@Override
	public void deliverResult(Cursor data) {
		if (isReset()) {
			if (data != null)
				data.close();
			return;
		}
		Cursor old = cursor;
		cursor = data;
		if (isStarted())
			super.deliverResult(data);
		if (old != null && old != data && !old.isClosed())
			old.close();
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null)
			deliverResult(cursor);
		if (takeContentChanged() || cursor == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor data) {
		if (data != null && !data.isClosed())
			data.close();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		cursor = null;
	}
}
