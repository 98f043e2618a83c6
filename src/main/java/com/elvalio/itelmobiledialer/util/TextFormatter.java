package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/**
 * Formats message and status texts for display: emoticon codes become their symbols.
 */
public final class TextFormatter {

	private TextFormatter() {
	}

	public static CharSequence format(Context ctx, String text) {
		if (text == null)
			return null;
		for (Emoticon emoticon : EmoticonList.emoticons)
			text = text.replace(emoticon.text, emoticon.symbol);
		return text;
	}
}
