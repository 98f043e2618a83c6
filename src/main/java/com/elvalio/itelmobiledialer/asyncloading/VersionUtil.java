package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class VersionUtil {

	/** True from API 8, which added Environment.getExternalStoragePublicDirectory. */
	public static boolean hasPublicDirectories() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
