package com.selvibex.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Class for downloading images in separate thread by provided URL on image
 * within web network.
 * 
 */
public class ImageDownloader {

	private static final int THREAD_POOL_SIZE = 5;

	// Receives the bitmap when the operation is completed.
	private BitmapRequester completeHandler = null;
	private Handler handler = null;
	private boolean cancelled = false;
	/**
	 * Written by the worker thread and read through bitmap(); it stays null until decoding
	 * finishes, or if decoding fails.
	 */
	private Bitmap bitmap = null;
	private String baseImageUrl;
	private InputStream _stream;
	private BitmapFactory.Options bitmapOptions = null;
	
	/**
	 * Creates new image downloader with passed URL, width, height and completion
	 * callback. Downloading process will execute automatically and the callback will
	 * be called when downloading process finished.
	 * 
	 * @param baseImageUrl Url to download image from
	 * @param widthLimit Not used
	 * @param heightLimit Not used
	 * @param completeCallback Callback that receives the bitmap after downloading process
	 *            is finished
	 */
	public ImageDownloader(String baseImageUrl, int widthLimit, int heightLimit,
			BitmapRequester completeCallback) {
		this.baseImageUrl = baseImageUrl;
		this.cancelled = false;
		this.completeHandler = completeCallback;

		this.handler = new Handler();

		// The field is always null here, so every instance gets RGB_565, which uses 2 bytes per
		// pixel.
		if (bitmapOptions == null) {
			bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		download();
	}

	/**
	 * Cancels downloading process. Complete handler will not execute
	 */
	public void cancel() {
		// Closing the stream under the lock makes a blocking decode return early; the worker then
		// sees cancelled and does not log the failure.
		synchronized (this) {
			cancelled = true;
			closeStream(_stream);
		}
	}
	
	/**
	 * Returns URL of downloaded image
	 */
	public String url() {
		return baseImageUrl;
	}
	
	/**
	 * Returns downloaded bitmap for results
	 */
	public Bitmap bitmap() {
		return bitmap;
	}

	//executes image downloading
	private void download() {
		Executor executor = getExecutor();

		Runnable thread = new Runnable() {
			public void run() {
				downloadingThreadFunction();
			}
		};

		executor.execute(thread);
	}
	
	//executes thread, which downloading image
	private void downloadingThreadFunction() {
		// Skips the network entirely if cancel() ran before the pool started this task.
		synchronized (ImageDownloader.this) {
			if (cancelled) {
				return;
			}
		}

		String url = null;
		try {
			url = baseImageUrl;
			InputStream tempStream = new URL(url).openStream();
			// Re-check after opening: cancel() may have run during openStream while _stream was
			// still null, so the new stream is closed here instead.
			synchronized (this) {
				if (cancelled) {
					closeStream(tempStream);
					return;
				}
				this._stream = tempStream;
			}

			bitmap = BitmapFactory.decodeStream(_stream, null, bitmapOptions);
			notifyComplete();
		} catch (Throwable e) {
			synchronized (this) {
				if (!cancelled) {
					Log.e("ImageDownloader", "Could not load image: " + url, e);
				}
			}
		} finally {
			closeStream(_stream);
		}
	}

	//close the stream, which was used for downloading
	private static void closeStream(Closeable stream) {
		if (stream == null) {
			return;
		}

		try {
			stream.close();
		} catch (IOException e) {
			Log.e("IO", "Could not close stream", e);
		}
	}

	/**
	 * Lazily created pool of 5 threads shared by all downloaders.
	 */
	private static Executor executor = null;
	//returns executor, which will do job for downloading image on separate thread
	private static Executor getExecutor() {
		if(executor == null){
			executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		}
		
		return executor;
	}

	/**
	 * Allows to handle Bitmap when last is done while downloading.
	 */
	public interface BitmapRequester {
		void onBitmap(Bitmap bitmap);
	}

	//executes at the end of downloading process
	private void notifyComplete() {
		// cancelled is checked again on the handler thread, so a cancel between decoding and
		// delivery suppresses the callback; a failed decode still delivers null.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled)
					completeHandler.onBitmap(bitmap);
			}
		});
	}
}
