/*
 * Checks the events calendar: events grouped under day headers, the range spinner limiting them,
 * and an event's date row adding it to the device calendar. Expected dates are computed relative
 * to today, because the served events sit at fixed day offsets from the current day. day and date
 * turn an offset in days into header text and into a Date. The default zone is America/Denver
 * during each test and is restored afterwards.
 */
package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvibex.core.city.views.CityItemView;
import com.selvibex.ogden.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	/**
	 * The zone is captured before reset replaces it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void reset() {
		CityScreens.freshStart();
		// the device stands in the city's zone, so the days are the ones the server dates from
		TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void eventsByDayLimitedByRangeAndOneAddedToCalendar() {
		CalendarView view = start(CalendarView.class, new Intent());
		// The entries must match exactly, including the double space in "Next  7 days".
		assertEquals(Arrays.asList("All", "Next  7 days", "Next 14 days", "Next 30 days"), choices(view));
		// Under All, the event three days back is still listed, so past days are included there.
		waitForRows(view, "[" + day(-3) + "]", "Spring Clean-up", "[" + day(0) + "]", "City Council Meeting",
				"[" + day(2) + "]", "Farmers Market", "[" + day(5) + "]", "Art Stroll", "Concert in the Park",
				"[" + day(12) + "]", "Marathon", "[" + day(25) + "]", "Harvest Festival");

		assertEquals("07:30 PM", lower(view, "Concert in the Park"));
		choose(view, "Next 14 days");
		List<String> coming = new ArrayList<String>();
		// Which rows appear depends on the hour the test runs. At 17:59 the list still starts with
		// today's header and the council meeting; from 18:00 on it starts with day(2).
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 18) {
			// the council meets at 6 pm today: still to come
			coming.addAll(Arrays.asList("[" + day(0) + "]", "City Council Meeting"));
		}
		coming.addAll(Arrays.asList("[" + day(2) + "]", "Farmers Market", "[" + day(5) + "]", "Art Stroll",
				"Concert in the Park", "[" + day(12) + "]", "Marathon"));
		waitForRows(view, coming.toArray(new String[0]));

		CityItemView event = Robolectric.buildActivity(CityItemView.class, tapRow(view, "Farmers Market")).setup().get();
		// The date row reads "MMM d, yyyy" for two days ahead, followed by the event's 08:00 AM
		// start.
		String when = new SimpleDateFormat("MMM d, yyyy").format(date(2)) + " 08:00 AM";
		assertEquals(Arrays.asList("25th Street / Ogden, UT", when), details(event));
		tapDetail(event, when);
		// Adding the event shows this toast and inserts through the content resolver; the first
		// insert recorded is the event.
		assertEquals(event.getString(R.string.calendar_event_was_added), ShadowToast.getTextOfLatestToast());
		android.content.ContentValues added = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getInsertStatements().get(0).getContentValues();
		assertEquals("Farmers Market", added.getAsString("title"));
		// The event is stored in the zone set in reset.
		assertEquals("America/Denver", added.getAsString("eventTimezone"));
	}

	/**
	 * Moves the current time by the given number of days in the default zone. Calendar.add carries
	 * the change across month and year ends.
	 */
	private static java.util.Date date(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return calendar.getTime();
	}

	/**
	 * Header text uses "MMM d" with no year, matching the list's day headers.
	 */
	private static String day(int days) {
		return new SimpleDateFormat("MMM d").format(date(days));
	}
}
