package com.selvibex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selvibex.core.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@Test
	public void downloadsTheImageOnceAndThenShowsItFromTheCache() {
		TestSupport.freshStart();
		// a query of its own keeps this url out of what other tests cached
		String url = "http://a0.twimg.com/profile_images/annbaker.png?ImageUtilsTest";
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		ImageDownloader downloader = ImageUtils.updateImage(url, ImageUtils.ImageSize, ImageUtils.ImageSize, first);
		assertNotNull(downloader);
		TestSupport.waitFor(() -> ((BitmapDrawable) first.getDrawable()).getBitmap() != null);
		Bitmap bitmap = downloader.bitmap();
		assertSame(bitmap, ((BitmapDrawable) first.getDrawable()).getBitmap());
		assertEquals(48, bitmap.getWidth());

		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		assertNull(ImageUtils.updateImage(url, ImageUtils.ImageSize, ImageUtils.ImageSize, second));
		assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
	}
}
