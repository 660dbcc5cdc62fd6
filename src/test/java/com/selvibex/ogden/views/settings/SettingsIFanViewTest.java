/*
 * Tests the hidden settings screen: it shows the brand version and current host, its logo toggles
 * a server-key field against the close button, a known key switches the host and signs the user
 * out, and logout wipes the user, the saved session, blocked users, stored polls and host data.
 * Each test opens a fresh activity of the class held in screen, so a subclass can rerun everything
 * on another screen by passing its class and expected host.
 */
package com.selvibex.ogden.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.selvibex.core.AppManager;
import com.selvibex.core.HostModel;
import com.selvibex.core.TestSupport;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.entities.DealItem;
import com.selvibex.core.utils.FileUtils;
import com.selvibex.facebook.SessionStore;
import com.selvibex.ogden.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's hidden settings; com.selvibex.facebook.SettingsIFanViewTest runs the same tests on the
 * core's copy, whose table holds other hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsIFanViewTest {

	/**
	 * The activity class every test opens, set once by a constructor.
	 */
	private final Class<? extends Activity> screen;
	private final String betaHost;

	public SettingsIFanViewTest() {
		// JUnit needs this public no-argument constructor; it fixes the app's own screen and host.
		this(SettingsIFanView.class, "rails2.host.example");
	}

	/**
	 * A subclass passes its own screen class and expected beta host here.
	 */
	protected SettingsIFanViewTest(Class<? extends Activity> screen, String betaHost) {
		this.screen = screen;
		this.betaHost = betaHost;
	}

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	private Activity open() {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void showsVersionAndHostAndLogoTogglesKeyField() {
		Activity view = open();
		// The version line holds the brand and the version with two spaces between.
		assertEquals("Ogden  1.0", ((TextView) view.findViewById(R.id.settings_brand_version_textview)).getText().toString());
		assertEquals("http://rails.host.example", ((TextView) view.findViewById(R.id.settings_databee_host)).getText().toString());
		View keyField = view.findViewById(R.id.settings_server_secret_containter);
		View close = view.findViewById(R.id.settings_close_button);
		// Each logo tap flips the pair: the key field shown with close hidden, then back again.
		view.findViewById(R.id.settings_ifan_logo_btn).performClick();
		assertEquals(View.VISIBLE, keyField.getVisibility());
		assertEquals(View.GONE, close.getVisibility());
		view.findViewById(R.id.settings_ifan_logo_btn).performClick();
		assertEquals(View.GONE, keyField.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
	}

	@Test
	public void keySwitchesServerOrShowsError() {
		Activity view = open();
		AppManager.instance().user().setUserCredentials("tok7ann");
		EditText key = (EditText) view.findViewById(R.id.settings_url_edittext);
		// The trailing space makes the key unknown, so keys are matched exactly and not trimmed.
		key.setText("beta ");
		view.findViewById(R.id.settings_submit_button).performClick();
		// The error dialog appears only after the main looper runs its queued work.
		ShadowLooper.idleMainLooper();
		assertEquals("Unknown server key", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(view.isFinishing());

		key.setText("beta");
		view.findViewById(R.id.settings_submit_button).performClick();
		// A correct key changes the host, drops the stored credentials and closes the screen.
		assertEquals("http://" + betaHost, AppManager.instance().getHostUrl());
		assertNull(AppManager.instance().user().getUserCredentials());
		assertTrue(view.isFinishing());
	}

	@Test
	public void logoutClearsUserVotesBlockedUsersAndHostData() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserDataManager stored = new UserDataManager(PreferenceManager.getDefaultSharedPreferences(context));
		// Credentials, the Facebook flag and the session are written to storage before the screen
		// opens, while a blocked user, a stored poll and a deal are added after it.
		stored.setUserCredentials("tok7ann");
		stored.setLoggedInFacebook(true);
		Facebook facebook = new Facebook();
		facebook.setAccessToken("AAAB1002ann");
		SessionStore.save(facebook, context);
		Activity view = open();
		BlockedUserKeeper.instance().addToBlockedUsers("spambot99");
		FileUtils.writePollToFile(context, "11");
		DealItem deal = new DealItem();
		HostModel.instance().addDeals(Collections.singletonList(deal));

		view.findViewById(R.id.settings_logout_button).performClick();
		// restore returns false once the saved session is gone.
		assertFalse(SessionStore.restore(new Facebook(), context));
		assertNull(AppManager.instance().user().getUserCredentials());
		assertFalse(AppManager.instance().user().isLoggedInFacebook());
		assertTrue(BlockedUserKeeper.instance().getBlockedUsers().isEmpty());
		assertFalse(FileUtils.pollWasStored(context, "11"));
		assertTrue(HostModel.instance().getDeals().isEmpty());
		// Logout clears the data but leaves the screen open.
		assertFalse(view.isFinishing());
	}
}
