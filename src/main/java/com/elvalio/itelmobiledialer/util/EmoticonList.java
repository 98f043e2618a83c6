/*
 * Holds the emoticons, in pad order, that TextFormatter walks to replace each typed code with its
 * symbol.
 */
package com.elvalio.itelmobiledialer.util;

import java.util.Arrays;
import java.util.List;

/**
 * The emoticons offered by the emoticon pad, in pad order.
 */
public final class EmoticonList {

	/**
	 * Fixed size from Arrays.asList: adding or removing throws.
	 */
	public static final List<Emoticon> emoticons = Arrays.asList(
			new Emoticon(":)", "\uD83D\uDE42"),
			new Emoticon(":D", "\uD83D\uDE00"),
			new Emoticon(";)", "\uD83D\uDE09"),
			new Emoticon(":(", "\uD83D\uDE41"),
			new Emoticon(":P", "\uD83D\uDE1B"),
			new Emoticon(":O", "\uD83D\uDE2E"),
			new Emoticon("<3", "\u2764"));

	private EmoticonList() {
	}
}
