/*
 * Loads images off the main thread and shows each one only in an ImageView that still waits for
 * the same URL. download records the view's latest URL, then either serves a cached bitmap at once
 * or fetches, scales and caches it on a shared two-thread pool and posts show to the main thread.
 * show compares the URL with the one recorded for the view and lets the callback veto the bitmap
 * or observe it.
 */
package com.miravo.library.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http and file URLs off the main thread, keeps them in a memory cache and shows
 * each in the ImageView that still waits for it.
 */
public class ImageManager {

	// The URL each ImageView waits for, across all image managers, so that only its latest request
	// is shown.
	private static final Map<ImageView, String> sWaiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Shared by all managers, so at most two images are fetched at once across the app.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Bounded by bytes, 16 MiB per manager; a 100 by 100 ARGB_8888 bitmap counts as 40000 bytes.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			try {General.Log.v();}catch(Exception e){}
			return bitmap.getByteCount();
		}
	};

	public void download(final String url, final int width, final int height, final ImageView imageView, Bitmap placeholder, final IImageDownloaderCallback callback) {
		try {General.Log.v();}catch(Exception e){}
		// Recorded before the empty check, so an empty URL still cancels an earlier request for
		// this view.
		sWaiting.put(imageView, url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (placeholder != null) {
			imageView.setImageBitmap(placeholder);
		}
		final String key = url + " " + width + "x" + height;
		Bitmap cached = mCache.get(key);
		if (cached != null) {
			// On a cache hit this runs on the caller's thread.
			show(url, cached, imageView, callback);
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {General.Log.v();}catch(Exception e){}
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					}
					finally {
						in.close();
					}
					// Only shrinks, and then to exactly width by height without keeping the aspect
					// ratio; a zero or negative size keeps the decoded size.
					if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
					mCache.put(key, bitmap);
					final Bitmap loaded = bitmap;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {General.Log.v();}catch(Exception e){}
							show(url, loaded, imageView, callback);
						}
					});
				}
				catch (Exception e) {
					// Any failure to fetch, decode or scale is only logged, and the view keeps
					// what it already showed.
					General.Log.v(e.toString());
				}
			}
		});
	}

	private void show(String url, Bitmap bitmap, ImageView imageView, IImageDownloaderCallback callback) {
		try {General.Log.v();}catch(Exception e){}
		// A view reused for another URL since the request does not get this bitmap.
		if (url.equals(sWaiting.get(imageView)) && (callback == null || callback.onShouldImageBeShown(imageView))) {
			imageView.setImageBitmap(bitmap);
			if (callback != null) {
				callback.onImageCached(Uri.parse(url), bitmap);
			}
		}
	}
}
