package com.elvalio.itelmobiledialer.util;

import android.text.format.DateUtils;

/**
 * Formats call durations for the call log.
 */
public final class DurationFormatter {

	private DurationFormatter() {
	}

	/** A call-through duration in words, e.g. "1 min 5 sec". */
	public static CharSequence formatCallThroughDuration(long seconds) {
		return seconds / 60 + " min " + seconds % 60 + " sec";
	}

	/** A call duration as a clock, e.g. "1:05". */
	public static CharSequence formatDuration(long seconds) {
		return DateUtils.formatElapsedTime(seconds);
	}
}
