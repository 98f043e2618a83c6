package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one phonebook_contact_row, kept in the row's tag.
 */
final class ContactViewHolder {
	TextView nameView;
	ImageView callFreeImageView;
	ImageView contactImage;
	/** Presence icon; used by the contacts list only. */
	ImageView presenceView;
}
