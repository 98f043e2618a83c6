package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/**
 * On {@code open_ffmpeg_decoder}, stops the current stream and plays the remote video again with
 * the alternate decoder.
 */
final class OpenDecoderReceiver extends BroadcastReceiver {

	final VideoCallFrameActivity activity;

	OpenDecoderReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (activity.streamController != null) {
			activity.streamController.stopStream();
		}
		activity.startPlaying(new RenderingSurface(activity.remoteVideoView.getHolder()), true);
	}
}
