/*
 * Checks that a DebugFileDump writes nothing to external storage, while its clone writes the text
 * to one file whose name matches the dump pattern.
 */
package com.selvibex.core.debug;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugFileDumpTest {

	@Test
	public void onlyTheCloneWritesTheDumpToTheMemoryCard() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		// The external storage directory may not exist in the test environment, so it is created
		// before anything is written to it.
		card.mkdirs();
		new DebugFileDump().output("not written");
		new DebugFileDump().clone().output("stack trace");

		// Only files whose names match the dump pattern are counted, so other files on the card do
		// not change the result.
		File[] dumps = card.listFiles((dir, name) -> name.matches("kfan-\\d\\d\\.\\d\\d\\.\\d{4}-[\\d.]+\\.dbg\\.info"));
		assertEquals(1, dumps.length);
		assertEquals("stack trace", new String(Files.readAllBytes(dumps[0].toPath())));
	}
}
