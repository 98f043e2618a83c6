package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.data.ContactManager;

/**
 * Loads the last currentPage * 50 messages of the open chat, oldest first, and marks the chat
 * read.
 */
final class MessageLoader extends AsyncTaskLoader<Cursor> {
	final SendMessageActivity owner;
	Cursor cursor;

	MessageLoader(Context context, SendMessageActivity owner) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final Cursor loadInBackground() {
		// A new group has neither a number nor, until the dialer answers, a group id.
		if (SendMessageActivity.number == null && SendMessageActivity.groupId == null) {
			return null;
		}
		ContactManager manager = ContactManager.getInstance(getContext());
		manager.markMessagesRead(SendMessageActivity.number, SendMessageActivity.groupId);
		Cursor result = manager.getMessages(SendMessageActivity.number, SendMessageActivity.groupId, owner.currentPage * 50);
		result.getCount();
		return result;
	}

	@Override
	public final void deliverResult(Cursor data) {
		Cursor old = cursor;
		cursor = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		if (old != null && old != data) {
			old.close();
		}
	}

	@Override
	protected final void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		} else {
			forceLoad();
		}
	}

	@Override
	protected final void onReset() {
		cancelLoad();
		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
	}
}
