package com.selvibex.core.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

	private static final String TAG = "FileUtils";

	private static final String VOTING_FILENAME = "votingpoll";
	private static final String BLOCKED_USERS_FILENAME = "blockedusers";
	
	private static final String CSV = ",";
	
	private static final int BYTES_ARRAY_SIZE = 100000;

	/**
	 * Returns true only when the stored text holds the value as a whole entry; a missing or
	 * unreadable file gives false.
	 */
	public static boolean pollWasStored(Context c, String stringPollValue) {
		boolean result = false;

		String stored = readFromFile(c);
		result = stored != null && (CSV + stored).contains(CSV + stringPollValue + CSV);

		return result;
	}

	public static void writePollToFile(Context c, String stringPollValue) {
		// Each value is written with a trailing comma, so after two votes the file reads "a,b,"
		// and lookups search for ",value," in the contents with a comma put before them.
		String inputStr = stringPollValue + CSV;

		FileOutputStream fileos = null;

		// The lock is the passed Context object, so reads and writes exclude each other only when
		// callers share the same Context instance.
		synchronized (c) {
			try {
				// MODE_APPEND keeps earlier entries; without it each vote would replace the whole
				// file.
				fileos = c.openFileOutput(VOTING_FILENAME, Context.MODE_APPEND);

				fileos.write(inputStr.getBytes());
			} catch (FileNotFoundException e) {
				Log.e(TAG, String.format("FileNotFoundException was occured: %s", e));
			} catch (IOException e) {
				Log.e(TAG, String.format("IOException was occured: %s", e));
			} finally {
				try {
					if (fileos != null) {
						fileos.close();
					}
				} catch (IOException e) {
					Log.e(TAG,String.format("This is very bad: %s", e));
				}
			}
		}
	}

	/**
	 * Deleting the file clears every stored vote at once; a null context is ignored.
	 */
	public static void resetPollVotes(Context c) {
		if (c != null) {
			c.deleteFile(VOTING_FILENAME);
		}
	}

	private static String readFromFile(Context c) {

		String result = null;
		FileInputStream fis = null;

		synchronized (c) {
			try {
				fis = c.openFileInput(VOTING_FILENAME);
				byte[] buffer = new byte[BYTES_ARRAY_SIZE];
				fis.read(buffer);
				result = new String(buffer);
			} catch (FileNotFoundException e) {
				Log.i(TAG, String.format("File %s not existed", VOTING_FILENAME));
			} catch (IOException e) {
				Log.e(TAG, String.format("IOException was occured: %s", e));
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					Log.e(TAG,String.format("This is very bad: %s", e));
				}
			}
		}

		return result;
	}
	
	/**
	 * Falls back to "/" when no external directory is returned; the result always ends with a
	 * slash.
	 */
	private static String getMemoryCardPath(){
		final File path = Environment.getExternalStorageDirectory();
		if(path == null) {
			return "/";
		}
		
		return path.getAbsolutePath() + "/";
	}
	
	//writes the message to the "checking" file on external storage, errors are ignored
	public static void output(String message){
		try{
			final String filename = getMemoryCardPath() + "checking";
			final OutputStream os = new FileOutputStream(filename);
			if(os != null){
				try {
					os.write(message.getBytes());
				} finally {
					os.close();
				}
			}
		}
		catch(Throwable t){
		}
	}
}
