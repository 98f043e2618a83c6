/*
 * Stand-in for the video stream engine's H.263-1998 stream (see VideoStreamController).
 */
package com.elvalio.itelmobiledialer.video.stream;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** Receives the codec 2631998 packets. */
public final class H2631998StreamController extends VideoStreamController {

	public H2631998StreamController(VideoPlayer player) {
		super(player, 2631998);
	}
}
