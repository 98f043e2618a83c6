/*
 * Stand-in for the video codec engine's colour-format and rotation helper: it keeps the size of
 * the frames the encoder sends.
 */
package com.elvalio.itelmobiledialer.video.utility;

/** Holds the sent frame size, which follows the display rotation. */
public final class ColorFormatAndRotationHandler {

	public static volatile int frameHeight;
	public static volatile int frameWidth;

	private ColorFormatAndRotationHandler() {
	}

	/** Sets the size of the frames sent from now on, height first. */
	public static void setFrameSize(int height, int width) {
		frameHeight = height;
		frameWidth = width;
	}
}
