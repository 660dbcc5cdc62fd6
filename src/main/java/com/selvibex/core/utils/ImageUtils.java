/*
 * Keeps a static in-memory cache of downloaded bitmaps keyed by URL, bounded by an estimated byte
 * size, and wires it to image views. updateImage either uses a cached bitmap or starts an
 * ImageDownloader whose callback first stores the result in the cache and then sets it on the
 * view. The cache map, the order list and the running size total are shared static state used by
 * every caller. restoreBitmap moves a URL to the back of the order list, and storeBitmap evicts
 * from the front.
 */
package com.selvibex.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImageUtils {

	public static final int ImageSize = 100; 
	
	/**
	 * Sizes are estimated as width × height × 4 bytes. A single bitmap above 450000 is never
	 * cached, and the running total is kept at or under 2250000.
	 */
	final static long MAX_BITMAP_SIZE = 450000;
	final static long MAX_STORAGE_SIZE = 2250000;

	/**
	 * Holds each cached URL once: the front is the least recently stored or restored entry and is
	 * the next one evicted.
	 */
	static List<String> imageCacheRequestedOrder = new LinkedList<String>();
	static Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	static long overallSize = 0;

	/**
	 * Places the cached bitmap (or null) to the image view and, if it is not
	 * cached, starts downloading it. Returns the started downloader or null.
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @param imageView
	 */
	public static ImageDownloader updateImage(String url, final int width,
			final int height, final ImageView imageView) {

		// A zero or negative size returns null before the view is touched.
		if (width <= 0 || height <= 0) {
			return null;
		}

		final Bitmap bitmap = ImageUtils.restoreBitmap(url);

		ImageDownloader.BitmapRequester bitmapSetter = null;
		ImageDownloader downloader = null;

		if (bitmap == null) {
			bitmapSetter = ImageUtils.getImageViewBitmapSetter(imageView);

			downloader = ImageUtils
					.requestBitmap(bitmapSetter, width, height, url);
		}

		// When the bitmap is not cached this sets null, which clears any previous image until the
		// download callback fills it.
		imageView.setImageBitmap(bitmap);

		return downloader;
	}

	public static Bitmap getBitmapByPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		options.inTempStorage = new byte[16384];
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Reads the image's size first, then decodes it reduced so that it still covers the given
	 * height and width.
	 */
	public static Bitmap getBitmapByPath(String path, int height, int width) {
		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Example: a 1000x800 image requested at height 100 and width 200 gives min(10, 4) = 4, so
		// it decodes at 250x200 and still covers both limits.
		options.inSampleSize = Math.max(1, Math.min(options.outHeight / height, options.outWidth / width));
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}

	static private ImageDownloader requestBitmap(
			ImageDownloader.BitmapRequester requester, int width, int height,
			final String url) {
		final ImageDownloader.BitmapRequester requesterFinal = requester;

		// Stores before forwarding, so the cache already holds the bitmap when the view receives
		// it.
		ImageDownloader.BitmapRequester new_bitmap_requester = new ImageDownloader.BitmapRequester() {

			@Override
			public void onBitmap(Bitmap bitmap) {
				ImageUtils.storeBitmap(url, bitmap);
				requesterFinal.onBitmap(bitmap);
			}
		};

		ImageDownloader bitmap_downloader = new ImageDownloader(url, width,
				height, new_bitmap_requester);

		return bitmap_downloader;
	}

	static private void storeBitmap(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}

		// Example: 300x300 gives 360000 and is cached, while 400x300 gives 480000 and is skipped.
		long bitmapSize = bitmap.getWidth() * bitmap.getHeight() * 4;
		if (bitmapSize > MAX_BITMAP_SIZE) {
			return;
		}

		// Evicts from the front until the new bitmap fits or nothing is left to evict.
		while (overallSize + bitmapSize > MAX_STORAGE_SIZE
				&& imageCacheRequestedOrder.size() > 0) {
			String oldKey = imageCacheRequestedOrder.remove(0);

			Bitmap oldBitmap = cache.get(oldKey);

			cache.remove(oldKey);

			// A key with no cached bitmap is dropped without changing the total.
			if (oldBitmap == null) {
				continue;
			}

			long oldBitmapSize = oldBitmap.getWidth() * oldBitmap.getHeight()
					* 4;

			overallSize -= oldBitmapSize;
		}

		overallSize += bitmapSize;

		Log.d("ImageCache",
				String.format("current size of cache: %d", overallSize));

		// The key is appended only on first insert, so each URL appears once in the order list. A
		// replaced bitmap no longer counts.
		Bitmap oldBitmapWithThisKey = cache.put(url, bitmap);

		if (oldBitmapWithThisKey == null) {
			imageCacheRequestedOrder.add(url);
		} else {
			overallSize -= oldBitmapWithThisKey.getWidth() * oldBitmapWithThisKey.getHeight() * 4;
		}

	}

	private static Bitmap restoreBitmap(String url) {
		Bitmap bitmap = cache.get(url);
		if (bitmap == null) {
			return null;
		}

		// Moving the URL to the back marks it as most recently used, so it is evicted last.
		imageCacheRequestedOrder.remove(url);
		imageCacheRequestedOrder.add(url);

		return bitmap;
	}

	private static ImageDownloader.BitmapRequester getImageViewBitmapSetter(
			final ImageView imageView) {
		ImageDownloader.BitmapRequester requester = new ImageDownloader.BitmapRequester() {

			@Override
			public void onBitmap(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		};

		return requester;
	}
}
