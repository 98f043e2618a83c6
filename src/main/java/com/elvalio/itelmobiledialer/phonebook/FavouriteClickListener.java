package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/**
 * The star of ShowDetailsFragment: toggles the contact's favourite state, then redraws the star.
 */
final class FavouriteClickListener implements View.OnClickListener {

	private final ShowDetailsFragment fragment;

	FavouriteClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The empty details pane of the two-pane layout shows no contact yet.
		if (fragment.contactId == null) {
			return;
		}
		FavouriteButtonListener.toggleStarred(fragment.getActivity(), fragment.contactId);
		fragment.updateFavoriteState();
	}
}
