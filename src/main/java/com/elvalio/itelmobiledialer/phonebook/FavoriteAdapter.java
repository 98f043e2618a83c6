/*
 * Binds each favourite-contact row for FavoriteFragment: the name, a free-call marker, the contact
 * photo, and a click listener carrying the name, id and cursor position. newView inflates a row
 * and tags it with a ContactViewHolder, and bindView reads that holder back instead of searching
 * the views again. Photos are fetched once per lookup key and kept in imageCache for later binds.
 * The adapter starts with no cursor until the fragment swaps one in.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

import java.util.HashMap;

final class FavoriteAdapter extends CursorAdapter {

    /**
     * Keyed by lookup key. A null photo is stored too, so containsKey also stops repeated lookups
     * for contacts without a picture. Nothing here removes entries.
     */
    private HashMap<String, Bitmap> imageCache = null;
	final FavoriteFragment fragment;

	public FavoriteAdapter(FavoriteFragment fragment) {
		// Starts with no cursor. The third argument turns on auto-requery.
		super(fragment.getActivity(), null, true);

        this.fragment = fragment;
		imageCache = new HashMap<String, Bitmap>();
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

		// The marker appears only when free calling is enabled and ContactManager reports the
		// lookup key as a free-call contact. Otherwise the transparent image clears whatever a
		// recycled row showed.
		if (SIPProvider.freeCallEnabled
                && ContactManager.getInstance(FavoriteFragment.appContext).isCallFreeContact(
				lookupKey)) {

            holder.callFreeImageView.setImageResource(R.drawable.ic_phonebook_inaani);
		} else {
            holder.callFreeImageView.setImageResource(R.drawable.ic_phonebook_transparent);
		}

		Bitmap photo = null;

		// photos are cached per lookup key
		if (!imageCache.containsKey(lookupKey)) {
			photo = ContactDataHelper.getPhotoByLookupKey(fragment.getActivity(),
					lookupKey);
			imageCache.put(lookupKey, photo);
		} else {
			photo = imageCache.get(lookupKey);
		}
		// the photo is shown unless the scroll listener reports state 2
		if (fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING
				&& photo != null)
            holder.contactImage.setImageBitmap(photo);
		else
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);

        // The position is captured now, because the cursor moves to other rows after this bind.
        final int position = cursor.getPosition();
        view.setOnClickListener( new ContactClickListener(this, name, contactId, position));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = fragment.getLayoutInflater(fragment.savedState).inflate(
                R.layout.phonebook_contact_row,
				null);

		// From Honeycomb on, the list marks the checked row by its activated state, so the
		// background that reacts to that state is used there.
		view.setBackgroundResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.phonebook_list_background_activated : R.drawable.phonebook_list_background);

        ContactViewHolder holder = new ContactViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tvName);
        holder.callFreeImageView = (ImageView) view.findViewById(R.id.callfree);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);


        // Favourite rows never show the section header that the shared row layout contains.
        View header = view.findViewById(R.id.header);
        header.setVisibility(View.GONE);

        view.setTag(holder);

		return view;
	}
}
