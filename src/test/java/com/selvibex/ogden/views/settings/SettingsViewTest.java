/*
 * Tests the account settings screen: it shows name, email and sign-in buttons and redraws them as
 * the shared user changes, opens the edit dialog, a feedback mail chooser and the hidden settings,
 * and signs in or out with Twitter and Facebook. Each case opens a new activity of the screen
 * class held in the fields, so a subclass can replay the cases on another screen with its own
 * hidden-settings class and feedback address. Sign-outs are checked through the toast and the
 * restored button image, and the failure and teardown cases check that no dialog is left behind.
 */
package com.selvibex.ogden.views.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.TestSupport;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.HttpUtils;
import com.selvibex.core.views.TwitterLoginView;
import com.selvibex.facebook.SessionEvents;
import com.selvibex.ogden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's account settings; com.selvibex.facebook.SettingsViewTest runs the same tests on the
 * core's copy of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {

	/**
	 * The activity every test builds and sets up.
	 */
	private final Class<? extends Activity> screen;
	/**
	 * The class that ifan_button must start.
	 */
	private final Class<? extends Activity> ifanScreen;
	/**
	 * The single recipient the feedback mail must carry.
	 */
	private final String feedbackAddress;

	public SettingsViewTest() {
		this(SettingsView.class, SettingsIFanView.class, "feedback@mail.example");
	}

	protected SettingsViewTest(Class<? extends Activity> screen, Class<? extends Activity> ifanScreen, String feedbackAddress) {
		this.screen = screen;
		this.ifanScreen = ifanScreen;
		this.feedbackAddress = feedbackAddress;
	}

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	/** The user as stored before the screen opens. */
	private static UserDataManager storedUser() {
		return new UserDataManager(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
	}

	private Activity open() {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static int imageOf(Activity view, int id) {
		// Compares by the resource id the button's drawable was created from, which is how sign-in
		// state is read off the buttons.
		return shadowOf(((ImageButton) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsAccountAndFollowsChanges() {
		Activity view = open();
		// With nothing stored, both fields read "Not set" and the Twitter button offers to
		// connect.
		assertEquals("Not set", text(view, R.id.settings_account_text));
		assertEquals("Not set", text(view, R.id.settings_email_text));
		assertEquals(R.drawable.btn_connect_with_twitter, imageOf(view, R.id.settings_tweeter_button));

		UserDataManager user = AppManager.instance().user();
		user.setName("Ann Baker");
		user.setEmail("ann@mail.example");
		user.setLoggedInTwitter(true);
		// Nothing reopens the screen between the change and these checks, so it must follow the
		// shared user as it changes.
		assertEquals("Ann Baker", text(view, R.id.settings_account_text));
		assertEquals("ann@mail.example", text(view, R.id.settings_email_text));
		assertEquals(R.drawable.logout_of_twitter, imageOf(view, R.id.settings_tweeter_button));
	}

	@Test
	public void editFeedbackAndIfanButtons() {
		Activity view = open();
		view.findViewById(R.id.settings_edit_button).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.user_edit_commit_button));

		view.findViewById(R.id.settings_send_feedback_button).performClick();
		// The started activity is a chooser, and the mail intent sits inside it as EXTRA_INTENT.
		Intent mail = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {feedbackAddress}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject is the platform, the brand and the version.
		assertEquals("Android Ogden 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		view.findViewById(R.id.ifan_button).performClick();
		assertEquals(ifanScreen.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void twitterButtonConnectsOrSignsOut() {
		Activity view = open();
		view.findViewById(R.id.settings_tweeter_button).performClick();
		ShadowActivity.IntentForResult login = shadowOf(view).getNextStartedActivityForResult();
		assertEquals(TwitterLoginView.class.getName(), login.intent.getComponent().getClassName());
		// The Twitter login is started for a result with request code 3.
		assertEquals(3, login.requestCode);

		AppManager.instance().user().setUserCredentials("tok7ann");
		AppManager.instance().user().setLoggedInTwitter(true);
		// Once signed in, the same button signs out, and its image goes back to connect.
		view.findViewById(R.id.settings_tweeter_button).performClick();
		TestSupport.waitFor(() -> "You are signed out".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AppManager.instance().user().isLoggedInTwitter());
		assertEquals(R.drawable.btn_connect_with_twitter, imageOf(view, R.id.settings_tweeter_button));
	}

	@Test
	public void facebookSignsInWithTheBrandAndOut() {
		Activity view = open();
		UserDataManager user = AppManager.instance().user();
		view.findViewById(R.id.settings_facebook_logout_button).performClick();
		// When not signed in, the Facebook button signs in; the wait covers the asynchronous
		// login.
		TestSupport.waitFor(() -> user.isLoggedInFacebook());
		// a new Facebook user gets an account named as on Facebook
		assertEquals("Sam Carter", user.getName());
		assertEquals("1001", user.getFacebookUID());
		assertEquals(R.drawable.logout_button, imageOf(view, R.id.settings_facebook_logout_button));

		view.findViewById(R.id.settings_facebook_logout_button).performClick();
		TestSupport.waitFor(() -> "You are signed out".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(user.isLoggedInFacebook());
		// Facebook sign-out also drops the stored credentials and sets the button back to its
		// login image.
		assertNull(user.getUserCredentials());
		assertEquals(R.drawable.login_button, imageOf(view, R.id.settings_facebook_logout_button));
	}

	@Test
	public void failedSignOutClosesItsProgress() {
		Activity view = open();
		AppManager.instance().user().setUserCredentials("tok7ann");
		AppManager.instance().user().setLoggedInTwitter(true);
		// the server can't be reached
		AppHttpUtils.setHttp(new HttpUtils() {
			@Override
			public void executePostRequestAsync(String url, String[] names, String[] values, AsyncCallback<?> callback) {
				callback.onError("Couldn't connect to server", null);
			}
		});
		view.findViewById(R.id.settings_tweeter_button).performClick();
		assertEquals("Couldn't connect to server", ShadowToast.getTextOfLatestToast());
		// The progress dialog opened for the sign-out must be dismissed on error, and the user
		// stays signed in to Twitter.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppManager.instance().user().isLoggedInTwitter());
	}

	@Test
	public void closedScreenNoLongerAnswersFacebook() {
		// The screen runs its whole lifecycle through destroy before any session event fires.
		Robolectric.buildActivity(screen).setup().pause().stop().destroy();
		// Clearing the recorded dialogs means any dialog found afterwards came from the events
		// below.
		ShadowDialog.reset();
		SessionEvents.onLogoutBegin();
		SessionEvents.onLogoutFinish();
		// Running the main looper lets any posted reaction to the events happen before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void facebookLinksToTheSignedInAccount() {
		// Each storedUser call builds its own manager over the default preferences, so both writes
		// land in the same store the screen reads when it opens.
		storedUser().setUserCredentials("tok9dana");
		storedUser().setLoggedInLocally(true);
		Activity view = open();
		UserDataManager user = AppManager.instance().user();
		view.findViewById(R.id.settings_facebook_logout_button).performClick();
		TestSupport.waitFor(() -> user.isLoggedInFacebook());
		assertEquals("Dana Fox", user.getName());
		assertEquals("1001", user.getFacebookUID());
		// The Facebook id matches the new-user case, yet the token stored beforehand is kept, so
		// the sign-in links to the account already there instead of making a new one.
		assertEquals("tok9dana", user.getUserCredentials());
	}
}
