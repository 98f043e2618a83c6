package com.elvalio.itelmobiledialer.phonebook;

/**
 * Side index gestures; the same handling as ContactsGestureListener.
 */
final class SideIndexGestureListener extends ContactsGestureListener {

	SideIndexGestureListener(ContactsFragment fragment) {
		super(fragment);
	}
}
