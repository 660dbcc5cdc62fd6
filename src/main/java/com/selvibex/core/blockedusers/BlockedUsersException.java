/*
 * Checked exception thrown by the blocked-user storage, carrying only a message.
 */
package com.selvibex.core.blockedusers;

public class BlockedUsersException extends Exception {

	public BlockedUsersException() {
		super();
	}

	public BlockedUsersException(String message) {
		super(message);
	}
	

}
