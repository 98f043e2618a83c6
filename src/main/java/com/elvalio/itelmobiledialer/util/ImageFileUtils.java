package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Creates files for pictures taken by the camera.
 */
public final class ImageFileUtils {

	private ImageFileUtils() {
	}

	/** A new empty JPEG file with a timestamped name in the public Pictures directory. */
	public static File createImageFile() throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
	}
}
