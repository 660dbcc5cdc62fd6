package com.selvibex.core.debug;

/**
* An base interface for debug output methods, used for debugging
* application crashes. You can implement this interface and create
* your own version of the debug class.
* */
public interface DebugDumpOutputMethod {
	/**
	 * Create a clone of the current output method, and return that clone.
	 * @return Same output method
	 */
	public DebugDumpOutputMethod clone();
	
	/**
	 * Method called to output the debug text in a special way
	 * @param debugText Text to output
	 */
	public void output(String debugText);
}
