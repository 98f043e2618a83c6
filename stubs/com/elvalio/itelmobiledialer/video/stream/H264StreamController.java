/*
 * Stand-in for the video stream engine's H.264 stream (see VideoStreamController).
 */
package com.elvalio.itelmobiledialer.video.stream;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** Receives the codec 264 packets. */
public final class H264StreamController extends VideoStreamController {

	public H264StreamController(VideoPlayer player) {
		super(player, 264);
	}
}
