/*
 * Checks the alerts screen reached from the list screen's menu. It shows progress while the feed
 * is read, then lists stories newest first with title, synopsis and formatted date. Tapping a row
 * opens the story's link with ACTION_VIEW. The default time zone is set to UTC before each test
 * and restored afterwards, because the shown publish time depends on it.
 */
package com.selvibex.ogden.views.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvibex.core.TestSupport;
import com.selvibex.ogden.R;
import com.selvibex.ogden.views.SetupView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlertsViewTest {

	/**
	 * The zone is captured when the instance is built, before reset changes it. JUnit builds a new
	 * instance for each test, so each test restores the zone it found.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void reset() {
		TestSupport.freshStart();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void cityFeedNewestFirstAndTapOpensLink() {
		SetupView setup = Robolectric.buildActivity(SetupView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Activity tab = Robolectric.buildActivity(CategoryListView.class, shadowOf(setup).getNextStartedActivity()).setup().get();
		tab.openOptionsMenu();
		shadowOf(tab).clickMenuItem(R.id.menu_item_alerts);
		// Only create has run at this point, so the state before start and resume can be checked.
		ActivityController<AlertsView> screen = Robolectric.buildActivity(AlertsView.class, shadowOf(tab).getNextStartedActivity()).create();
		ListView list = (ListView) screen.get().findViewById(R.id.news_list_view);
		// the screen comes up at once, with its progress, while the feed is read
		assertNull(list.getAdapter());
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.list_progress_bar).getVisibility());
		// The rest of the lifecycle runs here, and the feed is then awaited by polling for an
		// adapter.
		AlertsView view = screen.start().resume().visible().get();
		TestSupport.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		String[] titles = {"Water main repair on 24th Street", "Snow emergency: no parking on Harrison Blvd",
				"Leaf pick-up starts Monday", "Sign up for city alerts"};
		// getCount checks that all four stories are present, not only the rows that were laid out.
		assertEquals(titles.length, list.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(list.getChildAt(i), R.id.story_title));
		}
		View snow = list.getChildAt(1);
		assertEquals("Parking is not allowed on Harrison Blvd until the plows have passed.", text(snow, R.id.story_synopsis));
		// This time is the UTC rendering set in reset; any other default zone would move the hour.
		assertEquals("May 2 06:00 AM, 2012", text(snow, R.id.date_published));
		// A story without a date shows an empty date text.
		assertEquals("", text(list.getChildAt(3), R.id.date_published));

		// Position 3 is the fourth story, and its link is what the browse Intent must carry.
		shadowOf(list).performItemClick(3);
		Intent browse = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://news.city.example/stories/alert-4", browse.getDataString());
	}
}
