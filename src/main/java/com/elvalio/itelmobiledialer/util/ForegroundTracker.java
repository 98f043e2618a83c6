package com.elvalio.itelmobiledialer.util;

/**
 * Counts the app's screens that are in front, so the app knows whether it is visible.
 */
public final class ForegroundTracker {

	/** Screens resumed and not yet paused; above 0 while the app is in front. */
	public static volatile int resumedCount;

	private ForegroundTracker() {
	}

	public static synchronized void activityResumed() {
		resumedCount++;
	}

	public static synchronized void activityPaused() {
		if (resumedCount > 0)
			resumedCount--;
	}
}
