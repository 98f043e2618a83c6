package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.data.ContactManager;

/**
 * Loads the newest loadCount pages of call history (call-through) rows and hands the cursor and its count to the fragment.
 */
final class CallHistoryCursorLoader extends AsyncTaskLoader<Cursor> {
	final CallHistoryFragment fragment;
	
	CallHistoryCursorLoader(final CallHistoryFragment fragment, final FragmentActivity activity) {
		super(activity);
		this.fragment = fragment;
	}
	
	@Override
	protected final void onStartLoading() {
		forceLoad();
	}
	
	@Override
	public final Cursor loadInBackground() {
		final Cursor cursor = ContactManager.getInstance(getContext()).getCallHistory(fragment.loadCount * 50);
		// Counting here fills the cursor window off the main thread.
		cursor.getCount();
		return cursor;
	}
	
	@Override
	public final void deliverResult(final Cursor cursor) {
		// onLoadFinished compares count with the previous load's to decide whether paging goes on.
		fragment.cursor = cursor;
		fragment.count = cursor.getCount();
		super.deliverResult(cursor);
	}
}
