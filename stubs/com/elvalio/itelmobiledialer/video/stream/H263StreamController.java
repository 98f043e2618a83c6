/*
 * Stand-in for the video stream engine's H.263 stream (see VideoStreamController).
 */
package com.elvalio.itelmobiledialer.video.stream;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** Receives the codec 263 packets. */
public final class H263StreamController extends VideoStreamController {

	public H263StreamController(VideoPlayer player) {
		super(player, 263);
	}
}
