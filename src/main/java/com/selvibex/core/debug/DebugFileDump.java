package com.selvibex.core.debug;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
* Class that writes all debug information to file
* */
public class DebugFileDump implements DebugDumpOutputMethod {
	/**
	 * Default format used for the file name
	 */
	private static final String DEFAULT_NAME_FORMAT = "kfan-%s.dbg.info";
	/**
	 * Pattern k gives the hour as 1 to 24, and minutes and seconds are not zero-padded. The
	 * formatter is static, so every instance shares it.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy-k.m.s");
	
	
	/**
	 * Name of the debug format to use
	 */
	private String fileNameFormat;
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public DebugDumpOutputMethod clone() {
		// The copy always gets the default format, not this object's format. This is the only
		// place a format is set, so an instance made with new writes nothing.
		DebugFileDump fileDumpMethod = new DebugFileDump();
		fileDumpMethod.setFileNameFormat(DebugFileDump.DEFAULT_NAME_FORMAT);
		return fileDumpMethod;
	}
	
	
	/**
	 * Updating the file name format in which the dump is written
	 * @param formatName Format to use
	 */
	private void setFileNameFormat(String formatName) {
		this.fileNameFormat = formatName;
	}
	
	
	/**
	 * Method to retrieve the memory-card path
	 * @return Memory card path (or "/" on error)
	 */
	private String getMemoryCardPath() {
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if (externalStorageDirectory == null) {
			// With no external storage the file goes to the filesystem root.
			return "/";
		}
		return externalStorageDirectory.getAbsolutePath() + "/";
	}
	
	
	/**
	 * Fills in the file name format
	 * @return Formatted file name
	 */
	private String formatFileName() {
		Date currentDate = Calendar.getInstance().getTime();
		String date = dateFormat.format(currentDate);
		// The timestamp replaces the %s placeholder in the format.
		return String.format(this.fileNameFormat, date);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void output(String debugText) {
		// Every failure is swallowed, so a dump attempt never throws back into the crash path.
		try {
			if (this.fileNameFormat != null) {
				String fullFilePath = this.getMemoryCardPath() + this.formatFileName();
				// A file with the same second-level timestamp is overwritten, not appended to.
				OutputStream out = new FileOutputStream(fullFilePath);
				if (out != null) {
					// getBytes uses the platform default charset. The file is closed even when the
					// write fails.
					try {
						out.write(debugText.getBytes());
					} finally {
						out.close();
					}
				}
			}
		}
		catch (Throwable t) {}
	}
}
