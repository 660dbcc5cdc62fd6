/*
 * Opens the news screen the way a user does and checks the topic list and the ordered stories of
 * the first topic. Setup starts the first tab, that tab's menu starts CityNewsView, and a tapped
 * topic starts CityNewsStoryView; each of these intents is built by hand with Robolectric. The
 * default time zone is set to UTC for each test and restored afterwards, so published dates render
 * the same on every machine. rows waits for the adapter and builds the row views before text reads
 * a label from a given row.
 */
package com.selvibex.core.city.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.ogden.views.SetupView;
import com.selvibex.ogden.views.city.CategoryListView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityNewsViewTest {

	/**
	 * Captured when the instance is created, before reset changes the zone, so restoreZone can put
	 * back the machine's own zone.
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

	/** Starts the app and opens "news" from the menu of the first tab. */
	private static CityNewsView openFromMenu() {
		SetupView setup = Robolectric.buildActivity(SetupView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The intent SetupView started is the first tab; the tab has to be set up before its
		// options menu can be opened.
		Activity tab = Robolectric.buildActivity(CategoryListView.class, shadowOf(setup).getNextStartedActivity()).setup().get();
		tab.openOptionsMenu();
		shadowOf(tab).clickMenuItem(R.id.menu_item_news);
		return Robolectric.buildActivity(CityNewsView.class, shadowOf(tab).getNextStartedActivity()).setup().get();
	}

	/** Waits for the list's rows and returns it. */
	private static ListView rows(Activity view, int id) {
		ListView list = (ListView) view.findViewById(id);
		// The adapter is set once loading finishes, so tests wait for it instead of reading an
		// empty list.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Creates the row views, so getChildAt can return a row; without this call it returns
		// null.
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void topicOpensItsStoriesNewestFirst() {
		ListView topics = rows(openFromMenu(), R.id.news_list_view);
		// the topic without feeds is left out
		assertEquals(3, topics.getCount());
		assertEquals("City news", text(topics.getChildAt(0), R.id.news_topic_label));
		assertEquals("Sports", text(topics.getChildAt(2), R.id.news_topic_label));

		shadowOf(topics).performItemClick(0);
		// The topic list's own activity is where the started intent is recorded, so it is read
		// from the list's context.
		Intent open = shadowOf((Activity) topics.getContext()).getNextStartedActivity();
		assertEquals(CityNewsStoryView.class.getName(), open.getComponent().getClassName());
		ListView stories = rows(Robolectric.buildActivity(CityNewsStoryView.class, open).setup().get(),
				R.id.news_story_synopses_list_view);
		// both feeds of the topic, newest first, undated last in feed order
		String[] titles = {"Water main repair on 24th Street", "Council approves new park on the river",
				"Snow emergency: no parking on Harrison Blvd", "Library extends its summer hours",
				"Leaf pick-up starts Monday", "Meet the new fire chief", "Sign up for city alerts"};
		assertEquals(titles.length, stories.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(stories.getChildAt(i), R.id.story_title));
		}
		View second = stories.getChildAt(1);
		assertEquals("The city council approved the Ogden River park plan on Tuesday.", text(second, R.id.story_synopsis));
		// Under UTC the row shows the date as "May 3 10:00 AM, 2012"; in another default zone the
		// hour could differ.
		assertEquals("May 3 10:00 AM, 2012", text(second, R.id.date_published));
		// A story without a date shows an empty date label rather than a placeholder.
		assertEquals("", text(stories.getChildAt(6), R.id.date_published));

		shadowOf(stories).performItemClick(1);
		Intent browse = shadowOf((Activity) stories.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// Tapping a story opens its link in a browser with ACTION_VIEW, using the story's URL as
		// the data.
		assertEquals("https://news.city.example/stories/news-1", browse.getDataString());
	}
}
