/*
 * Checked exception that the storage raises when a read or write fails.
 */
package com.selvibex.core.deals;

public class HostException extends Exception {
	public HostException() {
		super();
	}
	
	public HostException(String message) {
		super(message);
	}
}
