/*
 * Checks two FileUtils helpers. output writes its text to a file named "checking" on external
 * storage. A stored poll id is found again by that id alone.
 */
package com.selvibex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void outputWritesTheCheckingFileOnTheMemoryCard() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		// Creates the external storage directory, which may not exist in the test environment.
		card.mkdirs();
		FileUtils.output("checked");

		assertEquals("checked", new String(Files.readAllBytes(new File(card, "checking").toPath())));
	}

	@Test
	public void aVoteIsFoundOnlyForItsOwnPoll() {
		Context context = RuntimeEnvironment.getApplication();
		FileUtils.writePollToFile(context, "11");
		FileUtils.writePollToFile(context, "2");

		assertTrue(FileUtils.pollWasStored(context, "11"));
		assertTrue(FileUtils.pollWasStored(context, "2"));
		// "1" is part of "11" and yet is not reported, so a stored id has to match exactly, not as
		// a substring.
		assertFalse(FileUtils.pollWasStored(context, "1"));
	}
}
