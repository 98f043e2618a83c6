package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public final class DisplayUtil {

	/** Density-independent pixels to pixels, rounded. */
	public static int dpToPx(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
