package com.elvalio.itelmobiledialer.util;

/**
 * One emoticon: the code typed in a message and the symbol it is shown as.
 */
public class Emoticon {

	/** The code, e.g. ":)". */
	public final String text;
	/** The symbol shown in its place. */
	public final String symbol;

	public Emoticon(String text, String symbol) {
		this.text = text;
		this.symbol = symbol;
	}
}
