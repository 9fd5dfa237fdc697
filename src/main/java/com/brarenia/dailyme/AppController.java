package com.brarenia.dailyme;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application: holds the shared picture controller, the thumbnail cache and the analytics trackers.
 */
public class AppController extends Application {

	/**
	 * Set in onCreate, so getInstance returns null only before the application object is created.
	 */
	private static AppController mInstance;

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private PicturesController mPictureController = null;
	// Thumbnails keyed by file path, sized by bytes, an eighth of the memory the VM may use.
	private LruCache<String, Bitmap> mMemoryCache;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Capacity in bytes, matching sizeOf: with a VM limit of 256 MB the cache keeps up to 32
		// MB of thumbnails.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static AppController getInstance() {
		return mInstance;
	}

	/**
	 * Made on the first call; every later caller shares the same controller and its list.
	 */
	public PicturesController initPictureController(Context context, int proId) {
		if (mPictureController == null)
			mPictureController = new PicturesController(context, proId);
		return mPictureController;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A path already cached keeps its first bitmap, and the lookup also marks it most recently
		// used.
		if (getBitmapFromMemCache(key) == null)
			mMemoryCache.put(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Synchronized so that callers on several threads share one tracker per name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId))
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
		return mTrackers.get(trackerId);
	}
}
