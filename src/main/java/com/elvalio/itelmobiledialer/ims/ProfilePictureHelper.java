package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactDataHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Contact and profile pictures: scaled contact photos, the saved own profile picture, and its
 * upload to the profile-picture server, which ends with the local broadcast "uploadComplete".
 */
final class ProfilePictureHelper implements Runnable {
	private final Context context;
	private String url;
	private String user;
	private String password;
	private String path;
	private int height;
	private int width;

	ProfilePictureHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The contact photo of a number scaled to width x height, or null when the contact has none. */
	static Bitmap getContactBitmap(Context context, String number, int width, int height) {
		Bitmap photo = ContactDataHelper.getContactPhoto(context, number);
		return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
	}

	/** The saved profile picture of a user; null is the phone's own user. */
	static File getProfilePictureFile(Context context, String user) {
		return new File(context.getFilesDir(), (user == null ? "own" : user) + "_profile.jpg");
	}

	/**
	 * Decodes a picture at the largest power-of-two reduction that still covers reqH x reqW; a
	 * size of 0 (a view not laid out yet) keeps the full size. Null when the file is no picture.
	 */
	static Bitmap decodeBitmap(String path, int reqH, int reqW) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (reqH > 0 && reqW > 0 && options.outHeight / (options.inSampleSize * 2) >= reqH
				&& options.outWidth / (options.inSampleSize * 2) >= reqW) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Posts the picture, reduced to the image view's size, to baseUrl/user on a worker thread and
	 * keeps it as the own profile picture once the server took it.
	 */
	void uploadProfilePicture(String baseUrl, ImageView imageView, String user, String password, String path) {
		this.url = baseUrl + "/" + user;
		this.user = user;
		this.password = password;
		this.path = path;
		this.height = imageView.getHeight();
		this.width = imageView.getWidth();
		new Thread(this).start();
	}

	@Override
	public final void run() {
		try {
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			decodeBitmap(path, height, width).compress(Bitmap.CompressFormat.JPEG, 90, picture);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "image/jpeg");
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
			OutputStream out = connection.getOutputStream();
			picture.writeTo(out);
			out.close();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				FileOutputStream file = new FileOutputStream(getProfilePictureFile(context, null));
				picture.writeTo(file);
				file.close();
			} else {
				Log.e("ProfileImage", "Upload refused: " + connection.getResponseCode());
			}
			connection.disconnect();
		} catch (IOException e) {
			Log.e("ProfileImage", "Upload failed " + e);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
	}
}
