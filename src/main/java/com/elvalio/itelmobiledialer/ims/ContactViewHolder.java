package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one people-selection row: name, presence icon, status note, unread badge, photo
 * and check box.
 */
final class ContactViewHolder {
	TextView nameText;
	ImageView presenceIcon;
	TextView statusText;
	TextView unreadText;
	ImageView contactImage;
	CheckBox checkBox;
}
