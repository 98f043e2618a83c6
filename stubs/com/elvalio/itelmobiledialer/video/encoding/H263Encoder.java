/*
 * Stand-in for the video codec engine's H.263 encoder (see Encoder).
 */
package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Encodes frames of width x height as codec 2631998, the H.263-1998 payload. */
public final class H263Encoder extends Encoder {

	public H263Encoder(int width, int height, VideoCallFrameActivity activity) {
		super(2631998);
	}
}
