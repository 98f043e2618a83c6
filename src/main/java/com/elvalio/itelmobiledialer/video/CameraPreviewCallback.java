/*
 * Starts and stops the local camera and the video encoder as the preview surface is created,
 * changed and destroyed, working on the fields of the VideoCallFrameActivity it was given. On
 * creation it opens and sets up a camera only when none is open, then always builds a new encoder
 * and hands it and the surface to the camera controller before starting the preview. Any failure
 * in that sequence finishes the activity. On destruction it closes the camera and stops and
 * releases the encoder.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.CameraController;

final class CameraPreviewCallback implements SurfaceHolder.Callback {

	final VideoCallFrameActivity activity;

	CameraPreviewCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.i("encodingCallback", "surfaceCreated");
		// A camera left open from an earlier surface is reused, so cameraId and the setup size are
		// only chosen here on a fresh open.
		if (activity.cameraController == null || !CameraController.isCameraOpen()) {
			activity.cameraController = new CameraController(activity.getApplicationContext());

			// The front camera is preferred. Without one, the back camera is used and the switch
			// button is hidden, because there is nothing to switch to.
			if (CameraController.hasCamera(CameraInfo.CAMERA_FACING_FRONT)) {
				VideoCallFrameActivity.cameraId = CameraInfo.CAMERA_FACING_FRONT;
			} else {
				VideoCallFrameActivity.cameraId = CameraInfo.CAMERA_FACING_BACK;
				ImageView imageView = (ImageView) activity.findViewById(R.id.cameraSwitchButton);
				imageView.setVisibility(View.GONE);
			}

			// The open and setup steps return false on failure instead of throwing. Each failure
			// ends the activity before an encoder is created.
			if (!activity.cameraController.openCamera(VideoCallFrameActivity.cameraId, VideoCallFrameActivity.cameraOrientation)) {
				Log.e("Camera", "Failed to open camera");
				activity.finish();
				return;
			}

			if (!activity.cameraController.setupCamera(activity.videoWidth, activity.videoHeight)) {
				Log.e("Camera", "Failed to access camera");
				activity.finish();
				return;
			}

		}
		// An encoder is created on every surface creation, even when the camera was reused.
		activity.encoder = activity.createEncoder();

		if (activity.encoder == null) {
			Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
			Toast.makeText(activity.getApplicationContext(), "Video not available! Encoder is null.", Toast.LENGTH_LONG).show();
			activity.finish();

		} else {
			Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");

			// setEncoder runs before startPreview, so the controller already has its encoder by
			// the time the preview starts.
			try {
				activity.cameraController.setEncoder(activity.encoder);
				activity.cameraController.setPreviewDisplay(surfaceHolder);
				activity.cameraController.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				activity.finish();
			}
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
		// Keeps the local preview surface drawn above the remote video surface.
		VideoCallFrameActivity.localPreview.setZOrderOnTop(true);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
		try {
			if(activity.cameraController != null) {
				activity.cameraController.closeCamera();
			}

			if(activity.encoder !=null){
				activity.encoder.stop();
				activity.encoder.release();
			}

		} catch (Exception e) {
			e.printStackTrace();

			VideoCallFrameActivity.broadcastKillVideo(activity, "");

		}
	}
}
