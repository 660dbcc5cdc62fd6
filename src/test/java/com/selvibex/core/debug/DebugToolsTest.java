/*
 * Checks that DebugTools, once created, takes over the default uncaught-exception handler. On a
 * crash it passes the exception to the handler that was there before and asks the brand server to
 * mail a dump. disableExceptionLogging puts the earlier handler back.
 */
package com.selvibex.core.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.selvibex.core.TestSupport;
import com.selvibex.core.views.MainView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void crashIsMailedThenPassedOnUntilDisabled() throws Exception {
		// MainView is set up first so the app is running when the crash is reported.
		Robolectric.buildActivity(MainView.class).setup();
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// A recording handler is installed before DebugTools is created, so it becomes the earlier
		// handler that DebugTools passes crashes to.
		Thread.UncaughtExceptionHandler earlier = (thread, e) -> passedOn.add(e);
		Thread.setDefaultUncaughtExceptionHandler(earlier);
		try {
			DebugTools tools = new DebugTools();
			RuntimeException crash = new IllegalStateException("radio gone");
			// Calls the current default handler directly, which is the one DebugTools installed,
			// instead of crashing a real thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, passedOn.size());
			assertSame(crash, passedOn.get(0));
			// The mail is sent asynchronously, so the test waits until the server lists exactly
			// one mail.
			TestSupport.waitFor(() -> mailed().length() == 1);
			JSONObject mail = mailed().getJSONObject(0);
			assertEquals("android-dumps@mail.example", mail.getString("to"));
			assertEquals("Ogden: exception dump", mail.getString("subject"));
			// The body starts with the exception's toString, which is its class name and message.
			assertEquals(true, mail.getString("body").startsWith("java.lang.IllegalStateException: radio gone"));

			tools.disableExceptionLogging();
			assertSame(earlier, Thread.getDefaultUncaughtExceptionHandler());
		} finally {
			// Restores the JVM-wide handler even when an assertion fails, so later tests are not
			// affected.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	/**
	 * What the brand server was asked to mail.
	 */
	private static JSONArray mailed() throws Exception {
		// Reads the server's "emails" list through the same host that CityMainViewTest uses for a
		// reachable server.
		try (InputStream in = new URL("http://rails.host.example/emails.json").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("emails");
		}
	}
}
