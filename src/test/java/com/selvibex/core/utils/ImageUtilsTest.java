/*
 * Exercises the image helper's download cache and its sized decode of a file under Robolectric.
 * Each cache test starts from TestSupport.freshStart() and asks for a URL with a query no other
 * test uses, so hits and counters come only from its own requests. updateImage returns a
 * downloader when it has to fetch and null when the cache already holds the bitmap. The tests rely
 * on that return value to tell a fetch from a cache hit.
 */
package com.selvibex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selvibex.core.TestSupport;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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
		// The drawable is set by a background download, so the test polls for it instead of
		// asserting at once.
		TestSupport.waitFor(() -> ((BitmapDrawable) first.getDrawable()).getBitmap() != null);
		Bitmap bitmap = downloader.bitmap();
		assertSame(bitmap, ((BitmapDrawable) first.getDrawable()).getBitmap());
		assertEquals(48, bitmap.getWidth());

		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		// A null return proves the second view was served from the cache without a new download,
		// and the assert below shows the very same Bitmap instance is reused.
		assertNull(ImageUtils.updateImage(url, ImageUtils.ImageSize, ImageUtils.ImageSize, second));
		assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
	}

	@Test
	public void sameImageAskedTwiceAtOnceCountsOnceInTheCache() {
		TestSupport.freshStart();
		String url = "http://a0.twimg.com/profile_images/tomreyes.png?ImageUtilsTest";
		long before = ImageUtils.overallSize;
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		assertNotNull(ImageUtils.updateImage(url, ImageUtils.ImageSize, ImageUtils.ImageSize, first));
		// Both calls return a downloader because the first fetch has not finished yet, but the
		// cache total below still grows by one image only.
		assertNotNull(ImageUtils.updateImage(url, ImageUtils.ImageSize, ImageUtils.ImageSize, second));
		TestSupport.waitFor(() -> first.getDrawable() != null && ((BitmapDrawable) first.getDrawable()).getBitmap() != null
				&& second.getDrawable() != null && ((BitmapDrawable) second.getDrawable()).getBitmap() != null);
		Bitmap shown = ((BitmapDrawable) second.getDrawable()).getBitmap();
		// The expected growth is four bytes per pixel of the shown bitmap, counted once. A 48 by
		// 48 image, for example, would add 9216.
		assertEquals(before + shown.getWidth() * shown.getHeight() * 4, ImageUtils.overallSize);
	}

	@Test
	public void sizedDecodeReducesTheImage() throws Exception {
		File picture = File.createTempFile("large", ".png");
		picture.deleteOnExit();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
		// The asserts show that the first size argument bounds the height and the second the
		// width. A 400 by 300 picture asked for at 75 by 100 comes back 100 wide and 75 high,
		// keeping its 4:3 shape.
		Bitmap bitmap = ImageUtils.getBitmapByPath(picture.getPath(), 75, 100);
		assertEquals(100, bitmap.getWidth());
		assertEquals(75, bitmap.getHeight());
	}
}
