/*
 * Robolectric tests of JSONParserUtils on answers from StubServers and on literal JSON. The first
 * test fetches the brand's initialisation and recurring answers through AppHttpUtils and reads the
 * version and the blocked users from them. The others fix the default time zone. They check that
 * server times are read as UTC, and that a JSON date is shifted by its own offset and by the
 * device's.
 */
package com.selvibex.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvibex.core.TestSupport;
import com.selvibex.core.city.views.CityMainView;
import com.selvibex.core.entities.FriendItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.utils.AppHttpUtils;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserUtilsTest {

	@Test
	public void readsVersionAndBlockedUsersOfTheBrandServer() {
		TestSupport.freshStart();
		// Builds a screen after freshStart so the app is set up again before any request is made.
		Robolectric.buildActivity(CityMainView.class).setup();
		// Slot 0 receives the brandInitialize answer and slot 1 the getRecurring answer; an array
		// because the callbacks cannot assign locals.
		final String[] answers = new String[2];
		AppHttpUtils.brandInitialize(new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				answers[0] = result;
			}
		}, "Ogden");
		AppHttpUtils.getRecurring(new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				answers[1] = result;
			}
		}, null, "Ogden", null, null, null, null, null);
		// Both requests are in flight at once; the checks start only when both answers have
		// arrived.
		TestSupport.waitFor(() -> answers[0] != null && answers[1] != null);

		assertEquals("1.0", JSONParserUtils.instance().getVersion(answers[0]));
		assertEquals(Arrays.asList("spambot99"), JSONParserUtils.instance().getBlockedUsersData(answers[1]));
	}

	@Test
	public void readsServerTimesInUtcAndEmptyFriends() {
		TimeZone zone = TimeZone.getDefault();
		// A zone behind UTC, so reading the times as local time would move them by hours.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
		try {
			// Expected value in epoch milliseconds, computed as UTC.
			long friendSeen = Instant.parse("2012-05-03T10:30:00Z").toEpochMilli();
			List<FriendItem> friends = JSONParserUtils.instance().getFacebookFriends("{\"user\":{\"friends\":{\"7\":"
					+ "{\"name\":\"Tom Reyes\",\"facebook_uid\":\"1003\",\"updated_at\":\"2012-05-03T10:30:00Z\"}}}}");
			assertEquals(friendSeen, friends.get(0).getOnlineTime().getTime());
			// An empty friends object gives an empty list rather than an error.
			assertEquals(0, JSONParserUtils.instance().getFacebookFriends("{\"user\":{\"friends\":{}}}").size());

			List<PollItem> polls = JSONParserUtils.instance().getPolls("{\"polls\":{\"3\":{\"question\":\"Best trail?\","
					+ "\"updated_at\":\"2012-04-02T09:00:00Z\",\"poll_options\":{\"9\":{\"answer\":\"Ogden River\",\"votes\":4}}}}}");
			assertEquals(Instant.parse("2012-04-02T09:00:00Z").toEpochMilli(), polls.get(0).getUpdatedAt().getTime());
		} finally {
			// Restored so later tests in the same JVM see the usual zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void readsJsonDateShiftedByItsZone() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		try {
			Date date = JSONParserUtils.getDateFromJSONFormat("/Date(1330620000000-0700)/");
			// back by the 7 hours of -0700, then by the 2 hours the device is ahead of UTC
			assertEquals(1330620000000L - 9 * 3600000L, date.getTime());
			// Text without the date pattern gives null.
			assertNull(JSONParserUtils.getDateFromJSONFormat("no date"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
