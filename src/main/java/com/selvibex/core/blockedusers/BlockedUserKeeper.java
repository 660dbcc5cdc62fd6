/*
 * Process-wide holder for one BlockedUserDBAccessor that passes each blocked-user call straight to
 * it, exceptions included. instance() returns null until init has run, and calling init again
 * replaces the holder and its accessor.
 */
package com.selvibex.core.blockedusers;

import android.content.Context;

import java.util.List;

public class BlockedUserKeeper {

	private static BlockedUserKeeper instance;

	public static BlockedUserKeeper instance() {
		return instance;
	}

	private BlockedUserDBAccessor dbAccessor;
	/**
	 * The context is held for the life of the holder and is passed to the database helper.
	 */
	private Context _context;

	public static void init(Context context) {
		instance = new BlockedUserKeeper(context);
	}

	private BlockedUserKeeper(Context context) {
		_context = context;
		dbAccessor = new BlockedUserDBAccessor(_context);
	}
	
	public List<String> getBlockedUsers() throws BlockedUsersException {
		return dbAccessor.getBlockedUsers();
	}
	
	public void addToBlockedUsers(String blockedUser) throws BlockedUsersException {
		dbAccessor.addToBlockedUsers(blockedUser);
	}

	public void removeFromBlockedUsers(String blockedUserName) throws BlockedUsersException {
		dbAccessor.removeFromBlockedUsers(blockedUserName);
	}
	
	public void removeAllBlockedUsers() throws BlockedUsersException {
		dbAccessor.removeAllBlockedUsers();
	}	
}
