/*
 * Drives the tweet dialog opened from the Twitter feed's tweet button, with stored Twitter tokens
 * standing in for a signed-in account. Each test starts from the open dialog and its text field,
 * both kept in fields. The tests cover the live character counter, the empty-text check, a real
 * post that gets the brand hashtag appended, and the error shown when the tokens are refused.
 */
package com.selvibex.core.utils.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.TestSupport;
import com.selvibex.core.city.views.CityTwitterView;
import com.selvibex.core.city.views.CityTwitterViewTest;
import com.selvibex.ogden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Query;
import twitter4j.Tweet;
import twitter4j.TwitterFactory;

@RunWith(RobolectricTestRunner.class)
public class TweetOperationTest {

	private Dialog dialog;
	private EditText text;

	/** annbaker is signed in to Twitter; the feed's tweet button opens the dialog. */
	@Before
	public void openFromFeed() throws Exception {
		TestSupport.freshStart();
		CityTwitterView feed = CityTwitterViewTest.openFeed();
		// The hashtag comes from brand settings loaded in the background, and the dialog counts
		// and appends it, so it must be in place before the button is pressed.
		TestSupport.waitFor(() -> AppManager.instance().getSetting("twitter_hashtag") != null);
		AppManager.instance().user().setTwitterData("51002", "51002-annbakeraccess", "annbaker-secret");
		AppManager.instance().user().setLoggedInTwitter(true);
		feed.findViewById(R.id.tweet_now_button).performClick();
		dialog = ShadowDialog.getLatestDialog();
		text = (EditText) dialog.findViewById(R.id.tweet_edittext);
	}

	@Test
	public void counterFollowsTextAndLimitCountsHashtag() {
		TextView counter = (TextView) dialog.findViewById(R.id.tweet_countdown);
		// 129 typed + " #OgdenCity" = 140
		text.setText("a".repeat(128));
		type(KeyEvent.KEYCODE_B);
		assertEquals(" 129", counter.getText().toString());
		assertTrue(dialog.findViewById(R.id.tweet_send_button).isEnabled());
		// One more character gives 130 plus the 11-character hashtag suffix, 141, which is over
		// the limit, so send is disabled.
		type(KeyEvent.KEYCODE_C);
		assertEquals(" 130", counter.getText().toString());
		assertFalse(dialog.findViewById(R.id.tweet_send_button).isEnabled());
	}

	@Test
	public void emptyTextShowsError() {
		dialog.findViewById(R.id.tweet_send_button).performClick();
		ShadowAlertDialog error = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(dialog.getContext().getString(R.string.empty_fields_error), error.getMessage().toString());
		// The dialog stays open behind the error so the text can still be filled in.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void sendPostsWithHashtag() throws Exception {
		text.setText("Lunch on 25th Street");
		dialog.findViewById(R.id.tweet_send_button).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());

		// Reads the posted text back through a search using twitter4j's default configuration; the
		// first hit is taken to be the tweet just sent.
		Tweet found = (Tweet) new TwitterFactory().getInstance().search(new Query("from:annbaker")).getTweets().get(0);
		assertEquals("Lunch on 25th Street #OgdenCity", found.getText());
	}

	@Test
	public void rejectedTokensShowError() {
		// Swaps in a token pair the service refuses; the dialog still closes, and the failure
		// shows as a toast.
		AppManager.instance().user().setTwitterData("51002", "51002-revoked", "revoked");
		text.setText("Lunch on 25th Street");
		dialog.findViewById(R.id.tweet_send_button).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());

		assertEquals(dialog.getContext().getString(R.string.tweet_error), ShadowToast.getTextOfLatestToast());
	}

	private void type(int keyCode) {
		// Sending both key down and key up mimics one real key press, which inserts the letter and
		// makes the counter update.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
