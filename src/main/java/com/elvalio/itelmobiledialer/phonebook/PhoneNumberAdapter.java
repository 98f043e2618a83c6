/*
 * Lists a contact's phone numbers for either ShowDetailsActivity or ShowDetailsFragment. The
 * constructor used decides which owner is set. A row click stores the tapped number in that owner
 * and shows its option bar.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvalio.apple.intelicom.appledialer.R;

import java.util.ArrayList;

/**
 * The phone numbers of the shown contact. Tapping one makes it the number for call, SMS and IMS
 * and shows the option bar; back hides the bar again.
 */
final class PhoneNumberAdapter extends ArrayAdapter<String> {

	private ShowDetailsActivity activity;
	private ShowDetailsFragment fragment;

	/**
	 * Only one of activity and fragment is set per instance; the click handler tests activity
	 * first and otherwise uses fragment.
	 */
	PhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList<String> numbers) {
		super(context, R.layout.phonebook_number_row, numbers);
		this.activity = activity;
	}

	PhoneNumberAdapter(ShowDetailsFragment fragment, Context context, ArrayList<String> numbers) {
		super(context, R.layout.phonebook_number_row, numbers);
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// ArrayAdapter builds or reuses the row and sets its text; the listener is set on each
		// call, so a recycled row reports its new position.
		View row = super.getView(position, convertView, parent);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = getItem(position);
				if (activity != null) {
					activity.phoneNumber = number;
					activity.showOptionsLayout.setVisibility(View.VISIBLE);
				} else {
					fragment.number = number;
					fragment.getView().findViewById(R.id.show_options_layout)
							.setVisibility(View.VISIBLE);
				}
				// Makes the list itself stop taking clicks while the option bar is shown.
				parent.setClickable(false);
			}
		});
		return row;
	}
}
