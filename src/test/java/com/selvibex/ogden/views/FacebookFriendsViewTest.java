/*
 * Drives the friends screen through the connect screen it opens when no one is signed in. The
 * @Before step starts FacebookFriendsView and catches its start-for-result of FacebookConnectView.
 * It then pauses the friends screen and builds the connect screen from that same Intent, and each
 * test presses a button in the dialog the connect screen shows. backToFriends hands the connect
 * screen's result code back to the friends screen and resumes it, as the system does on return. A
 * test should therefore let the connect screen finish before calling backToFriends.
 */
package com.selvibex.ogden.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.TestSupport;
import com.selvibex.facebook.SessionEvents;
import com.selvibex.ogden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsViewTest {

	/**
	 * The controller is kept so the friends screen can be paused now and resumed in backToFriends.
	 */
	private ActivityController<FacebookFriendsView> friends;
	/**
	 * This holds the Intent and request code of the connect screen's start, which backToFriends
	 * reuses to deliver the result.
	 */
	private ShadowActivity.IntentForResult connect;
	/**
	 * The controller is kept so a test can run the connect screen through to destroy.
	 */
	private ActivityController<FacebookConnectView> connectScreen;
	private FacebookConnectView connectView;

	/** Opens the friends screen signed out; it opens the connect screen, which shows its dialog. */
	@Before
	public void open() {
		TestSupport.freshStart();
		friends = Robolectric.buildActivity(FacebookFriendsView.class).setup();
		connect = shadowOf(friends.get()).getNextStartedActivityForResult();
		assertEquals(FacebookConnectView.class.getName(), connect.intent.getComponent().getClassName());
		// Request code 1 is the one the friends screen used. receiveResult finds the pending
		// request by the Intent, which is why connect.intent itself is passed back later.
		assertEquals(1, connect.requestCode);
		// The friends screen is paused while the connect screen is in front, which pairs with the
		// resume in backToFriends.
		friends.pause();
		connectScreen = Robolectric.buildActivity(FacebookConnectView.class, connect.intent).setup();
		connectView = connectScreen.get();
	}

	private void backToFriends() {
		shadowOf(friends.get()).receiveResult(connect.intent, shadowOf(connectView).getResultCode(), null);
		friends.resume();
	}

	@Test
	public void cancelClosesBoth() {
		// Cancel finishes the connect screen, and once its result is delivered the friends screen
		// finishes as well.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		assertTrue(connectView.isFinishing());
		backToFriends();
		assertTrue(friends.get().isFinishing());
	}

	@Test
	public void closedConnectScreenNoLongerAnswersFacebook() {
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		// The connect screen is taken all the way to destroy, so the login error below reaches
		// only screens that are still registered.
		connectScreen.pause().stop().destroy();
		// Clearing earlier toasts makes the count of zero speak only for the error raised next.
		ShadowToast.reset();
		SessionEvents.onLoginError("denied");
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void signedInListsFriendsNewestOnlineFirst() {
		ShadowDialog.getLatestDialog().findViewById(R.id.facebook_authenticate_button).performClick();
		// Polls until the sign-in has finished the connect screen, instead of assuming it happens
		// before this line.
		TestSupport.waitFor(() -> connectView.isFinishing());
		assertTrue(AppManager.instance().user().isLoggedInFacebook());
		backToFriends();
		assertFalse(friends.get().isFinishing());

		ListView list = (ListView) friends.get().findViewById(R.id.friends_list_view);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// populateItems lays out the rows so that getChildAt can return them.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("Ann Baker", ((TextView) list.getChildAt(0).findViewById(R.id.friend_item_name)).getText().toString());
		assertEquals("Tom Reyes", ((TextView) list.getChildAt(1).findViewById(R.id.friend_item_name)).getText().toString());
	}
}
