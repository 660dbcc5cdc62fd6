/*
 * Shared setup for Robolectric tests. freshStart is called first in a test, before any screen is
 * built, and undoes static state left by earlier tests in the same JVM. waitFor then lets a test
 * block until asynchronous answers have been delivered.
 */
package com.selvibex.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvibex.core.api.AppConfig;
import com.selvibex.facebook.SessionEvents;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/**
 * What every test shares: the stand-in servers with their data as shipped, a process whose first
 * screen sets everything up again (the singletons outlive a test), and waiting for the answers
 * that HttpUtils delivers through the main looper.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the stand-in servers (once per JVM), forgets what earlier tests changed there and makes
	 * the next screen initialise the app as on a fresh start.
	 */
	public static void freshStart() {
		StubServers.start();
		StubServers.reset();
		// Each of these values lives in a singleton or static field, so without resetting them a
		// test would start with what the previous test left.
		AppConfig.instance().setContext(null);
		AppManager.instance().setCategoryTabs(null);
		AppManager.instance().setBrandInitialized(false);
		AppManager.setRadioServiceAccessor(null);
		forgetFacebookListeners();
	}

	/**
	 * SessionEvents keeps its listeners for the process: those of earlier tests' screens would
	 * answer this test's Facebook sign-in and sign-out too.
	 */
	private static void forgetFacebookListeners() {
		try {
			// The names must match SessionEvents' private static fields; after a rename,
			// getDeclaredField throws and the test fails with an AssertionError.
			for (String name : new String[] {"authListeners", "logoutListeners"}) {
				Field listeners = SessionEvents.class.getDeclaredField(name);
				listeners.setAccessible(true);
				((List<?>) listeners.get(null)).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds, failing after ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		// One deadline for the whole wait.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idled first, so answers already posted are delivered before the condition is
				// checked.
				shadowOf(Looper.getMainLooper()).idle();
				// A null result counts as not yet.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// Checked only after a false condition, so a condition met at the last moment
				// still passes.
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				// Gives the request threads time before the looper runs again.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// A timeout goes out unchanged; other exceptions from the condition or the sleep are
			// wrapped as assertion failures.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
