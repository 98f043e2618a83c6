package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/**
 * Settings of an ImageLoader cache: its memory size and its folder in the app's cache directory.
 */
public final class CacheParams {
	/** Memory cache size in kilobytes. */
	public int memoryCacheSize = 5 * 1024;
	/** Where thumbnails are kept between runs; the cache's name is its folder and fragment tag. */
	final File diskCacheDir;
	final String name;

	public CacheParams(Context context, String name) {
		this.name = name;
		this.diskCacheDir = new File(context.getCacheDir(), name);
	}
}
