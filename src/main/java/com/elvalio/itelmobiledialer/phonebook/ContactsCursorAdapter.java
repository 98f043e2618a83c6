/*
 * Binds each contact row from the provider cursor. newView inflates a row and keeps its views in a
 * ContactViewHolder tag, and bindView fills that holder for the cursor's current row. A photo is
 * fetched once per lookup key into imageCache, and presence is read from the fragment's shared
 * presenceMap. The fragment's scroll listener decides whether photos are drawn. swapCursor also
 * tells the fragment whether to show the list or its empty view.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.data.ContactPresence;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

import java.util.HashMap;

/**
 * Rows of the contact list: name, photo (cached by lookup key), presence from the fragment's
 * presenceMap and the free-call marker. A click shows the contact's details.
 */
final class ContactsCursorAdapter extends CursorAdapter {

	private final ContactsFragment fragment;
	private final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	ContactsCursorAdapter(ContactsFragment fragment) {
		// Starts with no cursor; with autoRequery set to true, the adapter watches the cursor it
		// is later given for content changes.
		super(fragment.getActivity(), null, true);
		this.fragment = fragment;
	}

	/** An empty result shows the empty view in place of the list. */
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// A null cursor, as on a loader reset, leaves the shown view as it is, while a cursor with
		// zero rows switches to the empty view.
		if (newCursor != null)
			fragment.switchViewAnimated(newCursor.getCount() > 0);
		return super.swapCursor(newCursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactViewHolder holder = (ContactViewHolder) view.getTag();
		final String name = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		String lookupKey = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
		final long contactId = cursor.getLong(cursor
				.getColumnIndex(ContactsContract.Contacts._ID));
		holder.nameView.setText(name);

		ContactPresence presence;
		// presenceMap is keyed by contact _id and may be written from elsewhere, so it is read
		// under its own lock; a contact with no entry gets no icon.
		synchronized (fragment.presenceMap) {
			presence = fragment.presenceMap.get(contactId);
		}
		if (presence == null) {
			holder.presenceView.setVisibility(View.GONE);
		} else {
			holder.presenceView.setVisibility(View.VISIBLE);
			holder.presenceView.setImageResource(presenceIcon(presence.presenceState));
		}

		if (SIPProvider.freeCallEnabled
				&& ContactManager.getInstance(ContactsFragment.appContext).isCallFreeContact(lookupKey))
			holder.callFreeImageView.setImageResource(R.drawable.ic_phonebook_inaani);
		else
			holder.callFreeImageView.setImageResource(R.drawable.ic_phonebook_transparent);

		Bitmap photo;
		// containsKey is used rather than a null check, so a contact without a photo (a null
		// entry) is remembered too and the provider is asked only once per lookup key.
		if (!imageCache.containsKey(lookupKey)) {
			photo = ContactDataHelper.getPhotoByLookupKey(context, lookupKey);
			imageCache.put(lookupKey, photo);
		} else {
			photo = imageCache.get(lookupKey);
		}
		// No photos while the list flings; the scroll listener redraws the rows afterwards.
		if (fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && photo != null)
			holder.contactImage.setImageBitmap(photo);
		else
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);

		// The position is captured at bind time; since rows are recycled, each bind replaces the
		// listener, so a click checks the row's current position.
		final int position = cursor.getPosition();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.listView.setItemChecked(position, true);
				Bundle arguments = new Bundle();
				arguments.putString("name", name);
				arguments.putLong("_id", contactId);
				fragment.contactSelectedListener.showDetails(arguments);
				fragment.contactClickedListener.onContactClicked(1);
			}
		});
	}

	/** The platform's presence icon for a state: 1 online, 2 busy, 3 away, other offline. */
	static int presenceIcon(int state) {
		// Example: state 2 gives presence_busy, and 0 or any value above 3 falls to
		// presence_offline.
		switch (state) {
		case 1:
			return android.R.drawable.presence_online;
		case 2:
			return android.R.drawable.presence_busy;
		case 3:
			return android.R.drawable.presence_away;
		default:
			return android.R.drawable.presence_offline;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = fragment.getLayoutInflater(fragment.savedState).inflate(
				R.layout.phonebook_contact_row, parent, false);
		// From Honeycomb on, the activated background shows the row checked by setItemChecked;
		// older versions use the plain background.
		view.setBackgroundResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.phonebook_list_background_activated : R.drawable.phonebook_list_background);
		ContactViewHolder holder = new ContactViewHolder();
		holder.nameView = (TextView) view.findViewById(R.id.tvName);
		holder.callFreeImageView = (ImageView) view.findViewById(R.id.callfree);
		holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		holder.presenceView = (ImageView) view.findViewById(R.id.presence);
		view.setTag(holder);
		return view;
	}
}
