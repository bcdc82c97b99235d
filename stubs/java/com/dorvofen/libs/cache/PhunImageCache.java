// Stand-in for the vendor's image loader (com.dorvofen.libs.cache.PhunImageCache): fetches images
// over HTTP on background threads and keeps the bitmaps in a memory cache.
package com.dorvofen.libs.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dorvofen.libs.util.helpers.Log;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL and hands the bitmaps to a callback on the main thread.
 */
public class PhunImageCache {
	private static final String TAG = "PhunImageCache";
	private static PhunImageCache sSingleton;

	/** Receives a loaded image on the main thread; not called when the load fails. */
	public interface PhunImageCallback {
		void onImageLoaded(Bitmap image, String url);
	}

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		return t;
	});
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized PhunImageCache getSingleton() {
		if (sSingleton == null)
			sSingleton = new PhunImageCache();
		return sSingleton;
	}

	/** The cache key of a URL: the hex MD5 of it. */
	public String getHash(String url) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return url;
		}
	}

	/** The cached bitmap for the hash, or null. */
	public Bitmap getDrawableFromCache(String url, String hash) {
		return hash == null ? null : mCache.get(hash);
	}

	/** Delivers the image from the cache at once, or fetches it in the background. */
	public void loadImage(final String url, final PhunImageCallback callback, Context context) {
		if (url == null || url.length() == 0)
			return;
		final String hash = getHash(url);
		Bitmap cached = mCache.get(hash);
		if (cached != null) {
			callback.onImageLoaded(cached, url);
			return;
		}
		mExecutor.execute(() -> {
			try (InputStream in = new URL(url).openStream()) {
				final Bitmap image = BitmapFactory.decodeStream(in);
				if (image == null)
					return;
				mCache.put(hash, image);
				mMainHandler.post(() -> callback.onImageLoaded(image, url));
			} catch (Exception e) {
				Log.d(TAG, "failed to load " + url + ": " + e);
			}
		});
	}
}
