package com.selvibex.core.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void outputWritesTheCheckingFileOnTheMemoryCard() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		card.mkdirs();
		FileUtils.output("checked");

		assertEquals("checked", new String(Files.readAllBytes(new File(card, "checking").toPath())));
	}
}
