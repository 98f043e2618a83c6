package com.elvalio.itelmobiledialer.util;

/**
 * The video quality choices; the first two capture at 640x480, the others at 320x240.
 */
public final class VideoBitrateOptions {

	public static final String[] NAMES = { "768 kbps", "512 kbps", "256 kbps", "128 kbps" };

	private VideoBitrateOptions() {
	}
}
