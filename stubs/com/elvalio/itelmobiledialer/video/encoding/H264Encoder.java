/*
 * Stand-in for the video codec engine's H.264 encoder (see Encoder).
 */
package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Encodes frames of width x height as codec 264. */
public final class H264Encoder extends Encoder {

	public H264Encoder(int width, int height, VideoCallFrameActivity activity) {
		super(264);
	}
}
