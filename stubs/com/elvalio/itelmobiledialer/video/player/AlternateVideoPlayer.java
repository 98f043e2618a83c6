/*
 * Stand-in for the video player engine's alternate (software) decoder (see VideoPlayer).
 */
package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Decodes frames of any size. */
public final class AlternateVideoPlayer extends VideoPlayer {

	public AlternateVideoPlayer(int codec, VideoCallFrameActivity activity) {
		super(codec, activity);
	}

	@Override
	boolean canDecode(int frameWidth, int frameHeight) {
		return frameWidth > 0 && frameHeight > 0;
	}
}
