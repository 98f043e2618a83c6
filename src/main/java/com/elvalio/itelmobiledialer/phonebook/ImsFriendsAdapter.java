/*
 * Fills the IMS friends rows from the loader's cursor of _id, number, name and presence columns;
 * each row shows the name, the number and a presence icon.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * Rows of the IMS friends list: name, number and presence icon.
 */
final class ImsFriendsAdapter extends android.support.v4.widget.CursorAdapter {

	/**
	 * Starts with no cursor; rows appear once a cursor is swapped in.
	 */
	ImsFriendsAdapter(ImsFriendsFragment fragment) {
		super(fragment.getActivity(), null, true);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.name)).setText(cursor.getString(cursor
				.getColumnIndex("name")));
		((TextView) view.findViewById(R.id.number)).setText(cursor.getString(cursor
				.getColumnIndex("number")));
		((ImageView) view.findViewById(R.id.state)).setImageResource(ContactsCursorAdapter
				.presenceIcon(cursor.getInt(cursor.getColumnIndex("presencestate"))));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.ims_friends_row, parent, false);
	}
}
