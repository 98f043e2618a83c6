/*
 * Stand-in for the video player engine's default (platform) decoder (see VideoPlayer).
 */
package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Decodes only frames of the size it was set up for; the first other frame asks the call screen
 * to open the alternate decoder.
 */
public final class DefaultVideoPlayer extends VideoPlayer {

	private boolean alternateRequested;

	public DefaultVideoPlayer(int codec, VideoCallFrameActivity activity) {
		super(codec, activity);
	}

	@Override
	boolean canDecode(int frameWidth, int frameHeight) {
		if (frameWidth == width && frameHeight == height) {
			return true;
		}
		if (!alternateRequested) {
			alternateRequested = true;
			VideoCallFrameActivity.broadcastOpenDecoder(activity);
		}
		return false;
	}
}
