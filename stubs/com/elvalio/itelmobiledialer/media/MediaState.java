/*
 * Stand-in for the state the RTP media engine shares with the screens.
 */
package com.elvalio.itelmobiledialer.media;

/** Media engine state shared with the call screens. */
public final class MediaState {

	/** 1 once the dialer has started the call's media; a new call screen clears it. */
	public static int isSourceDialer;

	private MediaState() {
	}
}
