package com.elvalio.itelmobiledialer.phonebook;

/**
 * Implemented by the pager fragment; a list calls it after a contact row is clicked, with 1 for
 * the contacts list and 2 for the favourites list.
 */
public interface OnContactClickedListener {
	void onContactClicked(int list);
}
