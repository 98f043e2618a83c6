package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small helpers shared by the screens.
 */
public final class CommonUtil {

	private CommonUtil() {
	}

	/** The parts joined with the separator. */
	public static String join(String sep, String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				sb.append(sep);
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** The theme resource id of the activity, or of the application. */
	public static int getThemeId(Context ctx) {
		if (ctx instanceof Activity) {
			try {
				return ctx.getPackageManager().getActivityInfo(((Activity) ctx).getComponentName(), 0).getThemeResource();
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return ctx.getApplicationInfo().theme;
	}
}
