/*
 * Checks the screen for a single tweet, opened from the feed as a user would. Before each test,
 * the feed is opened through CityTwitterViewTest.openFeed with no blocked users and its second row
 * is tapped. The started intent is kept in opened, so a later test can hand the result back to the
 * feed. The tests then check the reply and retweet text, blocking the author, and the Twitter
 * sign-in offered to a user who is signed out.
 */
package com.selvibex.core.city.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.TestSupport;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.views.TwitterLoginView;
import com.selvibex.ogden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CityTweetViewTest {

	/**
	 * The fields are set by openTweetFromFeed: feed and list so results can be sent back, opened
	 * for its intent, and view for the tweet screen.
	 */
	private CityTwitterView feed;
	private ListView list;
	private ShadowActivity.IntentForResult opened;
	private CityTweetView view;

	/** Opens the feed and taps its second tweet (ogdencity, 7003). */
	@Before
	public void openTweetFromFeed() throws Exception {
		TestSupport.freshStart();
		feed = CityTwitterViewTest.openFeed();
		list = (ListView) feed.findViewById(R.id.twitter_list_view);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Row 1 is tapped, not row 0. With no users blocked, the assertions below expect ogdencity
		// as its author.
		shadowOf(list).performItemClick(1);
		opened = shadowOf(feed).getNextStartedActivityForResult();
		view = Robolectric.buildActivity(CityTweetView.class, opened.intent).setup().get();
	}

	@Test
	public void showsTweetAndPrefillsReplyAndRetweet() {
		assertEquals("ogdencity", text(R.id.tweet_screen_name));
		assertEquals("Snow plows are out on Harrison Blvd. Please park off the street tonight.", text(R.id.tweet_text));
		// Twitter credentials and the logged-in flag have to be set before the reply tap; signed
		// out, the tap shows a sign-in dialog instead, as signedOutReplyOffersTwitterSignIn
		// checks.
		AppManager.instance().user().setTwitterData("51002", "51002-annbakeraccess", "annbaker-secret");
		AppManager.instance().user().setLoggedInTwitter(true);

		view.findViewById(R.id.tweet_reply_button).performClick();
		// A reply is prefilled with "@", the author and a trailing space; a retweet is prefilled
		// with "RT @author: " and then the full tweet text.
		assertEquals("@ogdencity ", composed());
		view.findViewById(R.id.tweet_retweet_button).performClick();
		assertEquals("RT @ogdencity: Snow plows are out on Harrison Blvd. Please park off the street tonight.", composed());
	}

	@Test
	public void blockingHidesTheAuthorInTheFeed() throws Exception {
		view.findViewById(R.id.tweet_block_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the confirm button, so the block, finish and
		// result are in place before they are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(BlockedUserKeeper.instance().getBlockedUsers().contains("ogdencity"));
		assertTrue(view.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		ListAdapter before = list.getAdapter();
		// The feed gets RESULT_OK for the same intent it started, as if the tweet screen had
		// returned. It must then reload, shown by a new adapter, and leave out the blocked author
		// while still listing the other authors.
		shadowOf(feed).receiveResult(opened.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> list.getAdapter() != before);
		assertFalse(CityTwitterViewTest.authors(list).contains("ogdencity"));
		assertFalse(CityTwitterViewTest.authors(list).isEmpty());
	}

	@Test
	public void signedOutReplyOffersTwitterSignIn() {
		view.findViewById(R.id.tweet_reply_button).performClick();
		Dialog connect = ShadowDialog.getLatestDialog();
		connect.findViewById(R.id.twitter_authenticate_button).performClick();

		assertFalse(connect.isShowing());
		ShadowActivity.IntentForResult login = shadowOf(view).getNextStartedActivityForResult();
		assertEquals(TwitterLoginView.class.getName(), login.intent.getComponent().getClassName());
		// The login screen is started for a result with request code 3, while the feed starts the
		// tweet screen with 2.
		assertEquals(3, login.requestCode);
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the text box of the most recent dialog, and fails if that dialog is not showing.
	 */
	private static String composed() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((EditText) dialog.findViewById(R.id.tweet_edittext)).getText().toString();
	}
}
