/*
 * Checks the Twitter feed screen, reached from the setup screen's menu. The spinner picks a tag,
 * or a last entry that lists blocked users. openFeed is shared with CityTweetViewTest: it blocks
 * users through BlockedUserKeeper before the feed opens, so the first load already leaves them
 * out. authors reads the tweet authors from the list's adapter. Each test waits for a new adapter
 * before reading rows, because loading is asynchronous.
 */
package com.selvibex.core.city.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.core.TestSupport;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.ogden.R;
import com.selvibex.ogden.views.SetupView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import twitter4j.Tweet;

@RunWith(RobolectricTestRunner.class)
public class CityTwitterViewTest {

	private CityTwitterView view;

	@Before
	public void openFeedFromMenu() throws Exception {
		TestSupport.freshStart();
		// Blocks annbaker so each test starts with one author hidden; unblockingBringsTweetsBack
		// relies on this.
		view = openFeed("annbaker");
	}

	/**
	 * Starts the app, blocks the given users and opens the feed from the menu, as the user does.
	 */
	public static CityTwitterView openFeed(String... blockedUsers) throws Exception {
		SetupView setup = Robolectric.buildActivity(SetupView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		for (String user : blockedUsers) {
			BlockedUserKeeper.instance().addToBlockedUsers(user);
		}
		// Takes the intent SetupView started on its own out of the queue, so the next read returns
		// the intent from the Twitter menu item.
		shadowOf(setup).getNextStartedActivity();
		// Fills a RoboMenu through the activity's own onCreateOptionsMenu, so clickMenuItem can
		// find menu_item_twitter.
		setup.onCreateOptionsMenu(new RoboMenu(setup));
		shadowOf(setup).clickMenuItem(R.id.menu_item_twitter);
		return Robolectric.buildActivity(CityTwitterView.class, shadowOf(setup).getNextStartedActivity()).setup().get();
	}

	@Test
	public void feedListsLastUsedTagAndOpensTweet() {
		Spinner spinner = (Spinner) view.findViewById(R.id.twitter_selector_button);
		ListView list = (ListView) view.findViewById(R.id.twitter_list_view);
		// Wait for the adapter before using the spinner or the list, because the tweets load
		// asynchronously.
		TestSupport.waitFor(() -> list.getAdapter() != null);

		assertEquals("Ogden City Hall", spinner.getSelectedItem());
		// Entry 0 is the last tag used and "Blocked users" is always the last entry; in this test,
		// "Ogden City Hall" is shown first.
		assertEquals("Blocked users", spinner.getAdapter().getItem(spinner.getCount() - 1));
		// from:ogdencity OR #OgdenCity, newest first, without the blocked annbaker
		assertEquals(List.of("tomreyes", "ogdencity", "ogdencity"), authors(list));
		// Creates the row views, so getChildAt returns real rows.
		shadowOf(list).populateItems();
		assertEquals("Watching the Raptors at Lindquist Field #OgdenCity #baseball",
				((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());
		// The exact time text is not checked, only that some time is shown.
		assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.time_info)).getText().toString().isEmpty());
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.item_image);
		// Waits for the author image, which arrives later than the row text.
		TestSupport.waitFor(() -> image.getDrawable() != null);

		shadowOf(list).performItemClick(1);
		ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
		Intent next = started.intent;
		assertEquals(CityTweetView.class.getName(), next.getComponent().getClassName());
		// The tweet screen is started for a result with request code 2, and the tweet travels as a
		// Serializable keyed by Tweet's canonical class name.
		assertEquals(2, started.requestCode);
		assertEquals(7003, ((Tweet) next.getSerializableExtra(Tweet.class.getCanonicalName())).getId());
	}

	@Test
	public void unblockingBringsTweetsBack() {
		Spinner spinner = (Spinner) view.findViewById(R.id.twitter_selector_button);
		ListView list = (ListView) view.findViewById(R.id.twitter_list_view);
		ListView blocked = (ListView) view.findViewById(R.id.twitter_blocked_users_list_view);
		TestSupport.waitFor(() -> list.getAdapter() != null);

		// Choosing the last entry shows the blocked-users list, which loads on its own schedule.
		spinner.setSelection(spinner.getCount() - 1);
		TestSupport.waitFor(() -> blocked.getAdapter() != null);
		shadowOf(blocked).populateItems();
		assertEquals("annbaker", ((TextView) blocked.getChildAt(0).findViewById(R.id.blocked_user_name)).getText().toString());
		blocked.getChildAt(0).findViewById(R.id.unblock_user_button).performClick();
		// Unblocking removes the row at once, leaving the list empty.
		assertEquals(0, blocked.getAdapter().getCount());

		ListAdapter before = list.getAdapter();
		// Going back to entry 0 reloads the feed, which now includes annbaker's tweets again.
		spinner.setSelection(0);
		TestSupport.waitFor(() -> list.getAdapter() != before);
		assertTrue(authors(list).contains("annbaker"));
	}

	@Test
	public void chosenTagComesFirstNextTime() throws Exception {
		Spinner spinner = (Spinner) view.findViewById(R.id.twitter_selector_button);
		ListView list = (ListView) view.findViewById(R.id.twitter_list_view);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		ListAdapter before = list.getAdapter();
		// Choosing index 2 reloads the feed, here with a single author.
		spinner.setSelection(2);
		TestSupport.waitFor(() -> list.getAdapter() != before);
		assertEquals(List.of("tomreyes"), authors(list));

		// A new instance, started without an intent, shows the chosen tag first and keeps "Blocked
		// users" last.
		CityTwitterView again = Robolectric.buildActivity(CityTwitterView.class).setup().get();
		Spinner tags = (Spinner) again.findViewById(R.id.twitter_selector_button);
		TestSupport.waitFor(() -> tags.getAdapter() != null);
		assertEquals(List.of("Raptors", "Ogden City Hall", "Outdoors", "Blocked users"), entries(tags));
	}

	/**
	 * Reads the spinner entries in adapter order; each entry is cast to String.
	 */
	static List<String> entries(Spinner spinner) {
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			entries.add((String) spinner.getAdapter().getItem(i));
		}
		return entries;
	}

	/**
	 * Public so CityTweetViewTest can check the feed after a block; it reads tweets from the
	 * adapter, so no row views are needed.
	 */
	public static List<String> authors(ListView list) {
		List<String> authors = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			authors.add(((Tweet) list.getAdapter().getItem(i)).getFromUser());
		}
		return authors;
	}
}
