package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/**
 * Starts playing the remote video with the default decoder once its surface exists, and stops
 * the stream and the player when the surface goes.
 */
final class RemoteSurfaceCallback implements SurfaceHolder.Callback {

	final VideoCallFrameActivity activity;

	RemoteSurfaceCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		activity.startPlaying(new RenderingSurface(holder), false);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("VideoCallFrameActivity", "remote surface " + width + "x" + height);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		if (activity.streamController != null) {
			activity.streamController.stopStream();
		}
		if (activity.videoPlayer != null) {
			activity.videoPlayer.stop();
			activity.videoPlayer.releaseDecoder();
		}
	}
}
