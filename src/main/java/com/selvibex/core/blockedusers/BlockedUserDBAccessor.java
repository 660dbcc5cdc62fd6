/*
 * Keeps a list of blocked user names in a local SQLite database with two tables: a users table,
 * and a blockedusers table whose rows point at a users row by id. Every public operation works on
 * one fixed user name. It looks up that user's id with a LIKE query, then reads, inserts or
 * deletes that user's blocked rows. Each public method closes the helper in a finally block, and
 * the helper reopens the database on the next call. Failures inside the public methods are
 * rethrown as BlockedUsersException with a fixed message, and the original cause is dropped.
 */
package com.selvibex.core.blockedusers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BlockedUserDBAccessor {

	/**
	 * Built once in the constructor; it stays null if building it threw SQLiteException, and then
	 * the later calls fail inside their try blocks and surface as BlockedUsersException.
	 */
	private DbHelper _base;

	private static final String DATABASE_NAME = "blocked_users.db";
	/**
	 * This is the version passed to the helper; onUpgrade is empty, so raising it changes no
	 * tables.
	 */
	private static final int DB_VERSION = 1;

	private static final String USERS_TABLE = "users";
	private static final String BLOCKED_USERS_TABLE = "blockedusers";

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_USER_ID = "userId";
	private static final String COLUMN_USER_NAME = "userName";
	private static final String COLUMN_BLOCKED_USER = "blockedUserName";
	
	/**
	 * The public methods use only this name, so every blocked entry hangs off this one users row.
	 */
	private static final String USER_NAME = "DEFAULT";

	/**
	 * AUTOINCREMENT ids start at 1, which lets an id of 0 stand for "no such user" in
	 * getIdByRequest.
	 */
	private static final String REQUEST_CREATE_USERS_TABLE = "CREATE TABLE "
			+ "\"" + USERS_TABLE + "\""
			+ " ("
			+ "\"" + COLUMN_ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "\"" + COLUMN_USER_NAME + "\" TEXT"
			+ ")";

	/**
	 * There is no unique constraint on userId plus name, so the same blocked name can be stored
	 * twice for one user.
	 */
	private static final String REQUEST_CREATE_BLOCKED_USER_TABLE = "CREATE TABLE "
			+ "\"" + BLOCKED_USERS_TABLE + "\""
			+ " ("
			+ "\"" + COLUMN_ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "\"" + COLUMN_USER_ID +"\" INTEGER,"
			+ "\"" + COLUMN_BLOCKED_USER + "\" TEXT"			
			+ ")";

	/**
	 * sqlEscapeString wraps the name in single quotes and doubles any quote inside it. SQLite's
	 * LIKE ignores ASCII case and treats % and _ as wildcards, so "DEFAULT" also matches a row
	 * named "default".
	 */
	private static final String getUserIdByNameQuery(String userName) {
		final String query = "SELECT "
				+ COLUMN_ID
				+ " FROM " 
				+ USERS_TABLE
				+ " WHERE "
				+ COLUMN_USER_NAME
				+ " like "
				+ DatabaseUtils.sqlEscapeString(userName);
		return query;
	}
	

	/**
	 * The join keeps only rows whose userId still has a users row; for example, userId 0 from a
	 * failed lookup matches nothing and gives an empty list.
	 */
	private static final String getBlockedUsersQuery(int userId) {
		final String query = "SELECT "
				+ COLUMN_BLOCKED_USER
				+ " FROM " 
				+ BLOCKED_USERS_TABLE
				+ " INNER JOIN "
				+ USERS_TABLE
				+ " ON "
				+ USERS_TABLE + "." + COLUMN_ID
				+ " == "
				+ BLOCKED_USERS_TABLE + "." + COLUMN_USER_ID
				+ " WHERE "
				+ BLOCKED_USERS_TABLE + "." + COLUMN_USER_ID + " = " + Integer.toString(userId);
		return query;
	}
	
	/**
	 * Names are compared without regard to ASCII case, so removing "bob" also deletes "Bob", along
	 * with any duplicate rows for that name.
	 */
	private static final String deleteBlockedUserQuery(String blockedUserName, int userId) {
		final String query = "DELETE FROM "
				+ BLOCKED_USERS_TABLE
				+ " WHERE "
				+ BLOCKED_USERS_TABLE + "." + COLUMN_USER_ID + " = " + Integer.toString(userId)
				+ " and "
				+ BLOCKED_USERS_TABLE + "." + COLUMN_BLOCKED_USER + " = " + DatabaseUtils.sqlEscapeString(blockedUserName) + " COLLATE NOCASE";
		return query;
	}
	
	private static final String deleteUserFromUsersTableQuery(long userId) {
		final String query = "DELETE FROM "
				+ USERS_TABLE
				+ " WHERE "
				+ COLUMN_ID + " = " + Long.toString(userId);
		return query;
	}
	
	/**
	 * This clears every blocked row of the user but leaves the users row in place.
	 */
	private static final String deleteBlockedUsersQuery(long userId) {
		final String query = "DELETE FROM "
				+ BLOCKED_USERS_TABLE
				+ " WHERE "
				+ COLUMN_USER_ID + " = " + Long.toString(userId);
		return query;
	}

	public BlockedUserDBAccessor(Context context) {
		createDB(context);
	}

	/**
	 * If the fixed user row has not been created yet, the lookup gives 0 and the result is an
	 * empty list.
	 */
	public synchronized List<String> getBlockedUsers() throws BlockedUsersException  {
		List<String> blockedUsers;
		try {
			int userId = getUserIdByName(USER_NAME);
			blockedUsers = requestBlockedUsers(getBlockedUsersQuery(userId));
		} catch (Exception e) {
			throw new BlockedUsersException("error with getting blocked users");
		}finally{
			closeDB();
		}
		return blockedUsers;
	}
	
	/**
	 * The first call creates the users row, then one blocked row is inserted per call with no
	 * duplicate check. Adding "bob" twice stores two rows, and one removal deletes both. A null
	 * name returns without touching the data.
	 */
	public void addToBlockedUsers(String blockedUser) throws BlockedUsersException {
		if (blockedUser == null){
			closeDB();
			return;
		}
		try {
			// This must run before the id lookup. Otherwise the first add would get id 0 and
			// insert a row that the join in getBlockedUsersQuery never returns.
			addUserIfNotExist(USER_NAME);		
			int userId = getUserIdByName(USER_NAME);
			createBlockedUserItem(blockedUser, userId);
		} catch (Exception e) {
			throw new BlockedUsersException("error with updating data in storage");
		}finally{
			closeDB();
		}
	}
	
	public void removeFromBlockedUsers(String blockedUserName) throws BlockedUsersException {
		if (blockedUserName == null){
			closeDB();
			return;
		}
		try {
			int userId = getUserIdByName(USER_NAME);

			SQLiteDatabase db = _base.getWritableDatabase();

			// An exception from execSQL skips the commit steps, goes to the catch below and is
			// reported as BlockedUsersException.
			db.beginTransaction();

			db.execSQL(deleteBlockedUserQuery(blockedUserName, userId));

			try {
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (Exception e) {
			throw new BlockedUsersException("error with removing blocked user");
		}finally{
			closeDB();
		}
	}	
	
	/**
	 * The users row is kept, so later adds reuse the same id.
	 */
	public void removeAllBlockedUsers() throws BlockedUsersException {
		try {
			int userId = getUserIdByName(USER_NAME);

			SQLiteDatabase db = _base.getWritableDatabase();

			db.beginTransaction();

			db.execSQL(deleteBlockedUsersQuery(userId));

			try {
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (Exception e) {
			throw new BlockedUsersException("error with removing all blocked users");
		}finally{
			closeDB();
		}
	}		
	
	/**
	 * This only builds the helper; SQLiteOpenHelper creates the file and calls onCreate on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	private void createDB(Context context) {
		try {
			_base = new DbHelper(context, DATABASE_NAME);
		} catch (SQLiteException e) {
			Log.e("DB", "Failed to open/create database!");
		}
	}
	
	private int getUserIdByName(String userName) {
		return getIdByRequest(getUserIdByNameQuery(userName));
	}
	
	/**
	 * Returns the first column of the first row the cursor yields, or 0 when nothing matches.
	 * Since the name is matched with LIKE, several rows can match, and only the first is used.
	 */
	private int getIdByRequest(String request) {

		int id = 0;

		SQLiteDatabase db = _base.getReadableDatabase();

		db.beginTransaction();

		Cursor cr = db.rawQuery(request, null);
		if (cr != null) {
			boolean working = cr.moveToFirst();
			// moveToFirst is false on an empty result, so id stays 0.
			if (working && cr.getCount() > 0) {
				id = cr.getInt(0);
			}
			cr.close();
		} else {
			return id;
		}

		try {
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return id;

	}

	/**
	 * Existence means the id lookup returned a non-zero id; the insert runs outside an explicit
	 * transaction.
	 */
	private void addUserIfNotExist(String userName) {

		if (!isUserExist(userName)) {
			SQLiteDatabase db = _base.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_USER_NAME, userName);
			db.insert(USERS_TABLE, null, cv);
		}

	}

	private boolean isUserExist(String userName) {
		return getUserIdByName(userName) != 0;
	}
	
	/**
	 * The name is stored with its original case, while removal matches it case-insensitively.
	 */
	private void createBlockedUserItem(String blockedUserName, int userId){

		SQLiteDatabase db = _base.getWritableDatabase();

		db.beginTransaction();

		ContentValues cv = new ContentValues();
		cv.put(COLUMN_USER_ID, userId);
		cv.put(COLUMN_BLOCKED_USER, blockedUserName);
		db.insert(BLOCKED_USERS_TABLE, null, cv);

		try {
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}		
	}

	/**
	 * Collects the first column of each row in cursor order into a list presized to the row count.
	 * An empty result gives an empty list; null comes back only when rawQuery gives no cursor.
	 */
	private List<String> requestBlockedUsers(String request) {

		List<String> entries = null;

		SQLiteDatabase db = _base.getReadableDatabase();

		db.beginTransaction();

		Cursor cr = db.rawQuery(request, null);

		if (cr == null) {
			Log.d("DbHelper", String.format("cursor = null"));
		} else {

			boolean working = cr.moveToFirst();
			int size = cr.getCount();

			entries = new ArrayList<String>(size);

			if (working && size > 0) {

				while (working) {
					String blockedUser = cr.getString(0);
					entries.add(blockedUser);
					working = cr.moveToNext();
				}
			}

			cr.close();

			try {
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return entries;
	}

	
	/**
	 * The helper reopens the database on the next getReadableDatabase or getWritableDatabase call,
	 * so the accessor stays usable after each public method closes it.
	 */
	private synchronized void closeDB() {
		if (_base != null) {
			_base.close();
		}

	}	
	
	/**
	 * Creates both tables in one transaction the first time the database file is opened.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context, String dbName) {
			super(context, dbName, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("DbHelper", String.format("creating base"));

			db.beginTransaction();
			db.execSQL(REQUEST_CREATE_USERS_TABLE);
			db.execSQL(REQUEST_CREATE_BLOCKED_USER_TABLE);
			try {
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			Log.d("DbHelper", String.format("initialized"));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}	
}
