package com.selvibex.core.debug;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.utils.AppHttpUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
* A set of debug tools for re-used debug functions (e.g. exception
* handling).
* */
public class DebugTools {
	private DebugDumpOutputMethod outputMethod = null;
	/**
	 * Null means logging is off. When not null, it holds the handler that was installed before
	 * ours.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	
	
	/**
	 * Default constructor for the class
	 */
	public DebugTools() {
		// Building the object installs the crash handler right away.
		this.setDumpOutputMethod(new DebugFileDump());
		this.enableExceptionLogging();
	}
	
	
	/**
	 * Method to initialize the application to report debugging information
	 * about uncaught exceptions
	 */
	public void enableExceptionLogging() {
		// This guard stops our handler from being wrapped a second time on repeated calls.
		if (this.defaultHandler == null) {
			this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.UncaughtExceptionHandler debugHandler = this.createExceptionHandler(this.defaultHandler);
			Thread.setDefaultUncaughtExceptionHandler(debugHandler);
		}
	}
	
	
	/**
	 * Disables exception logging if it was previously enabled
	 */
	public void disableExceptionLogging() {
		if (this.defaultHandler != null) {
			// Puts back the handler captured when logging was enabled.
			Thread.setDefaultUncaughtExceptionHandler(this.defaultHandler);
			this.defaultHandler = null;
		}
	}
	
	
	/**
	 * A private method to create an exception handler that e-mails the
	 * stack trace and then passes the exception on to the previous handler.
	 * @param slaveHandler The handler to pass the uncaught exception to
	 * @return Handler created
	 */
	private Thread.UncaughtExceptionHandler createExceptionHandler(
			final Thread.UncaughtExceptionHandler slaveHandler) {
		return new Thread.UncaughtExceptionHandler() {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// outputMethod only acts as an on/off switch here. The dump is sent by e-mail and
				// output() is not called.
				if (outputMethod != null) {
					AppHttpUtils.sendEmail("android-dumps@mail.example",
						AppConfig.instance().getBrandName() + ": " + "exception dump",
						formatDebugInfo(t, e));
				}
				// The exception is passed on after the e-mail, so the previous crash handling
				// still runs.
				slaveHandler.uncaughtException(t, e);
			}
		};
	}
	
	
	/**
	 * Method used to format the exception/error information
	 * @param t Thread in which it occurred
	 * @param e Exception occurred
	 * @return Formatted debugging information
	 */
	private static String formatDebugInfo(Thread t, Throwable e) {
		// Only the stack trace is used. The thread argument is ignored.
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		return stacktrace;
	}
	
	
	/**
	 * Setting the output method of the logging requests (e.g. save to file)
	 * @param outputMethod Output method to use
	 */
	public void setDumpOutputMethod(DebugDumpOutputMethod outputMethod) {
		// Passing null turns off the e-mail dump in the crash handler.
		this.outputMethod = outputMethod;
	}
}
