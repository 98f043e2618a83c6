package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.IOException;

/**
 * Opens the device camera for the video call, shows its preview and feeds each preview frame to
 * the encoder. One camera is open at a time.
 */
public class CameraController implements Camera.PreviewCallback {

	private static Camera camera;

	private int cameraId, facing;
	private Encoder encoder;
	private SurfaceHolder previewHolder;

	/** The camera is reached through the static Camera API, so the context is not kept. */
	public CameraController(Context context) {
	}

	public static boolean isCameraOpen() {
		return camera != null;
	}

	/** Whether the device has a camera facing the given CameraInfo.CAMERA_FACING_* way. */
	public static boolean hasCamera(int facing) {
		return cameraNumber(facing) >= 0;
	}

	/** The number of the camera facing that way, or -1. */
	private static int cameraNumber(int facing) {
		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens the camera facing the CameraInfo.CAMERA_FACING_* way its callers pass as {@code id};
	 * {@code orientation} is a Configuration.ORIENTATION_* value.
	 */
	public boolean openCamera(int id, int orientation) {
		try {
			facing = id;
			cameraId = cameraNumber(id);
			camera = Camera.open(cameraId);
			// Portrait keeps the display in its natural rotation, landscape turns it by 90 degrees.
			setDisplayRotation(orientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0);
			return true;
		} catch (RuntimeException e) {
			Log.e("CameraController", "open " + id, e);
			closeCamera();
			return false;
		}
	}

	/** Sets the preview to width x height NV21 frames, the encoder's input. */
	public boolean setupCamera(int width, int height) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
			return true;
		} catch (RuntimeException e) {
			Log.e("CameraController", "setup " + width + "x" + height, e);
			return false;
		}
	}

	public void setEncoder(Encoder encoder) {
		this.encoder = encoder;
	}

	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		previewHolder = holder;
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (encoder != null) {
			encoder.encodeFrame(data);
		}
	}

	public void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Turns the preview to the display's Surface.ROTATION_* value and sends frames of the turned
	 * size: width x height in landscape, height x width in portrait.
	 */
	public void updateRotation(int rotation, int width, int height) {
		setDisplayRotation(rotation * 90);
		if (rotation % 2 == 0) {
			ColorFormatAndRotationHandler.setFrameSize(width, height);
		} else {
			ColorFormatAndRotationHandler.setFrameSize(height, width);
		}
	}

	/** Closes this camera and opens the one facing the other way with the same preview. */
	public void switchCamera(int width, int height, int orientation) {
		int other = facing == CameraInfo.CAMERA_FACING_FRONT ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
		closeCamera();
		if (openCamera(other, orientation) && setupCamera(width, height)) {
			try {
				setPreviewDisplay(previewHolder);
				startPreview();
			} catch (IOException e) {
				Log.e("CameraController", "switch", e);
			}
		}
	}

	/** Turns the preview for a display turned by {@code degrees}, mirrored for a front camera. */
	private void setDisplayRotation(int degrees) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
		} else {
			camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		}
	}
}
