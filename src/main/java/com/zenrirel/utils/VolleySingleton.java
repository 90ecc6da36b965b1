/*
 * Builds the app's Volley queue once and hands out one ImageLoader bound to it, whose cache keeps
 * bitmaps by URL. The first getInstance call fixes the context; later calls ignore theirs.
 */
package com.zenrirel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the app, with an image loader that keeps recent bitmaps in memory.
 */
public class VolleySingleton {

	private static VolleySingleton instance = null;
	private ImageLoader imageLoader;

	private VolleySingleton(Context context) {
		// The application context is used so that the queue does not keep an activity alive.
		RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			// LruCache counts entries here, not bytes, so at most twenty bitmaps stay, the least
			// recently used going first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static VolleySingleton getInstance(Context context) {
		if (instance == null) {
			synchronized (VolleySingleton.class) {
				instance = new VolleySingleton(context);
			}
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
