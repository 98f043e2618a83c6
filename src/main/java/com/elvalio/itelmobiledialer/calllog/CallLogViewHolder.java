package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one calllog_items row and the database id of the row shown in it.
 */
final class CallLogViewHolder {
	CheckBox checkBox;
	LinearLayout logItem;
	TextView headerText;
	TextView nameText;
	ImageView callTypeIcon;
	TextView numberText;
	TextView timeText;
	ImageView imageView;
	LinearLayout headerSpec;
	TextView durationText;
	
	/**
	 * True when this row starts a new date group.
	 */
	boolean showHeader;
	
	/**
	 * The call-log row id (`_id`) now bound to this row.
	 */
	long id;
}
