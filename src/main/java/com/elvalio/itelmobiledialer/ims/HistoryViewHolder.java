package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one IMS history row and the number and group id it shows.
 */
final class HistoryViewHolder {
	String number;
	String groupId;
	TextView headerText;
	CheckBox checkBox;
	ImageView typeIcon;
	TextView numberText;
	TextView nameText;
	TextView timeText;
	ImageView contactImage;
	TextView messageText;
	TextView unreadText;
	LinearLayout contentLayout;
	LinearLayout headerLayout;
}
