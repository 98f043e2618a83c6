/*
 * Stand-in for the video player engine: it decodes no picture, it counts the frames the stream
 * hands it and shows each one's number and size on its surface.
 */
package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Plays the frames of one codec on a surface. */
public abstract class VideoPlayer {

	final int codec;
	final VideoCallFrameActivity activity;
	int width;
	int height;
	private RenderingSurface surface;
	private volatile boolean stopped;
	private volatile int frameCount;

	VideoPlayer(int codec, VideoCallFrameActivity activity) {
		this.codec = codec;
		this.activity = activity;
	}

	public void setVideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSurface(RenderingSurface surface) {
		this.surface = surface;
	}

	public void stop() {
		stopped = true;
	}

	/** Lets go of the surface; nothing is drawn after this. */
	public synchronized void releaseDecoder() {
		surface = null;
	}

	/** The number of frames shown so far. */
	public int getFrameCount() {
		return frameCount;
	}

	/** Shows one received frame unless stopped or its size cannot be decoded. */
	public synchronized void decodeFrame(int frameWidth, int frameHeight, long time) {
		if (stopped || !canDecode(frameWidth, frameHeight)) {
			return;
		}
		frameCount++;
		if (surface != null) {
			surface.draw(codec + " #" + frameCount + " " + frameWidth + "x" + frameHeight + " @" + time / 1000 + " ms");
		}
	}

	/** Whether this player's decoder takes frames of the given size. */
	abstract boolean canDecode(int frameWidth, int frameHeight);
}
