package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one IMS history row and the number and group id it shows.
 */
final class HistoryViewHolder {
	String a;
	String b;
	TextView c;
	CheckBox d;
	ImageView e;
	TextView f;
	TextView g;
	TextView h;
	ImageView i;
	TextView j;
	TextView k;
	LinearLayout l;
	LinearLayout m;
}
