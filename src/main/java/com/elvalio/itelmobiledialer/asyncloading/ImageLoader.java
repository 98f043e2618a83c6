package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image thumbnails of about {@code size} pixels off the UI thread. Thumbnails stay in a
 * memory cache that a retained fragment keeps across configuration changes, and flushing writes
 * them to the cache's folder, where later runs find them.
 */
public final class ImageLoader implements Runnable {
	final int size;
	Bitmap loadingImage;
	MemoryCache memoryCache;
	File diskCacheDir;
	final ExecutorService executor = Executors.newSingleThreadExecutor();
	volatile boolean exitEarly;
	boolean paused;
	final Object pauseLock = new Object();

	public ImageLoader(Context context, int size) {
		this.size = size;
	}

	/** Shown while an image loads. */
	public void setLoadingImage(Bitmap bitmap) {
		loadingImage = bitmap;
	}

	/** Takes the memory cache held by the retained fragment tagged with the cache's name, creating it once. */
	public void addCache(FragmentManager fragmentManager, CacheParams params) {
		diskCacheDir = params.diskCacheDir;
		CacheFragment fragment = (CacheFragment) fragmentManager.findFragmentByTag(params.name);
		if (fragment == null) {
			fragment = new CacheFragment();
			fragment.setRetainInstance(true);
			fragment.cache = new MemoryCache(params.memoryCacheSize);
			fragmentManager.beginTransaction().add(fragment, params.name).commitAllowingStateLoss();
		}
		memoryCache = fragment.cache;
	}

	/** Makes the cache folder. */
	public void startCache() {
		diskCacheDir.mkdirs();
	}

	/** True makes queued loads give up (the screen is going away). */
	public void setExitEarly(boolean exitEarly) {
		this.exitEarly = exitEarly;
	}

	/** True holds queued loads until it is set false again. */
	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			if (!paused) {
				pauseLock.notifyAll();
			}
		}
	}

	/** Writes the cached thumbnails that are not in the folder yet, on the loader's thread. */
	public void flushCache() {
		executor.execute(this);
	}

	/** Lets queued work finish, then stops the loader's thread. */
	public void closeCache() {
		executor.shutdown();
	}

	/** Shows the image at path in imageView: from memory at once, otherwise loaded in the background. */
	public void loadImage(String path, ImageView imageView) {
		imageView.setTag(path);
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(loadingImage);
			executor.execute(new LoadTask(path, imageView));
		}
	}

	@Override
	public void run() {
		for (Map.Entry<String, Bitmap> entry : memoryCache.snapshot().entrySet()) {
			File file = cacheFile(entry.getKey());
			if (!file.exists()) {
				try {
					FileOutputStream out = new FileOutputStream(file);
					entry.getValue().compress(Bitmap.CompressFormat.JPEG, 85, out);
					out.close();
				} catch (IOException e) {
					Log.e("MobileDialer", "Thumbnail not cached", e);
				}
			}
		}
	}

	File cacheFile(String path) {
		return new File(diskCacheDir, Integer.toHexString(path.hashCode()) + ".jpg");
	}

	/** Decodes the cached thumbnail, or the image itself scaled down by powers of two to about size. */
	Bitmap decode(String path) {
		File cached = cacheFile(path);
		if (cached.exists()) {
			return BitmapFactory.decodeFile(cached.getPath());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Runs twice: on the loader's thread it decodes and caches the image, then, posted to the view,
	 * it shows it if the view still wants that path.
	 */
	final class LoadTask implements Runnable {
		final String path;
		final ImageView imageView;
		Bitmap bitmap;

		LoadTask(String path, ImageView imageView) {
			this.path = path;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (bitmap != null) {
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
				return;
			}
			synchronized (pauseLock) {
				while (paused && !exitEarly) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			if (exitEarly) {
				return;
			}
			bitmap = decode(path);
			if (bitmap != null) {
				memoryCache.put(path, bitmap);
				imageView.post(this);
			}
		}
	}

	/** The memory cache, sized in kilobytes. */
	static final class MemoryCache extends LruCache<String, Bitmap> {
		MemoryCache(int kilobytes) {
			super(kilobytes);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount() / 1024;
		}
	}

	/** Keeps the memory cache while the activity is recreated. */
	public static final class CacheFragment extends Fragment {
		MemoryCache cache;
	}
}
