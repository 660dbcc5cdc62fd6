/*
 * Robolectric tests of the PollsStorage queue. Before each test, the singleton is dropped by
 * reflection and the real HttpUtils is put back. The first test signs in against StubServers,
 * waits for the initial load and checks the first poll and its update time. It then asks for new
 * polls and checks the display order. The second test answers every request with a poll lacking
 * its fields and checks that nothing is queued and that the since timestamp is still sent.
 */
package com.selvibex.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvibex.core.AppManager;
import com.selvibex.core.TestSupport;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.HttpUtils;
import com.selvibex.core.views.host.HostSteps;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PollsStorageTest {

	/**
	 * Fields rather than locals, because the lambda and the callback assign them.
	 */
	private PollItem next;
	private List<PollItem> newPolls;

	@Before
	public void reset() throws Exception {
		TestSupport.freshStart();
		// the queue of an earlier test is dropped
		Field instance = PollsStorage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Restores the real HttpUtils; the second test swaps in a subclass that would otherwise
		// stay set.
		AppHttpUtils.setHttp(new HttpUtils());
	}

	@Test
	public void queueLoadsPutsNewerPollsOnTopAndCycles() {
		HostSteps.signIn();
		final PollsStorage storage = PollsStorage.instance();
		// The load completes only once the main looper delivers the answer, which waitFor below
		// drives.
		storage.init(RuntimeEnvironment.getApplication());
		// the live polls 4, 1, 2 come back last first
		TestSupport.waitFor(() -> (next = storage.getNextDisplayedPoll()) != null);
		assertEquals(2, next.getId());
		// updated three days ago, to the second
		assertEquals(System.currentTimeMillis() - 3 * 86400000L, next.getUpdatedAt().getTime(), 60000);

		// poll 4 was created after the load began
		storage.requestNewPolls(new AsyncCallback<PollItem>() {
			@Override
			public void onResult(List<PollItem> result) {
				newPolls = result;
			}
		});
		TestSupport.waitFor(() -> newPolls != null);
		// Only poll 4 is new.
		assertEquals(1, newPolls.size());
		// Five calls in a row: the new poll first, then the queue goes round, repeating ids.
		int[] order = {4, 1, 2, 1, 4};
		for (int id : order) {
			assertEquals(id, storage.getNextDisplayedPoll().getId());
		}
	}

	@Test
	public void answerWithoutPollFieldsKeepsQueueAndWindow() throws Exception {
		final List<String> asked = new ArrayList<String>();
		// every answer holds a poll that lacks its fields
		AppHttpUtils.setHttp(new HttpUtils() {
			@Override
			public void executeGetRequestAsync(String url, String[] names, String[] values, AsyncCallback<?> callback) {
				asked.add(url);
				callback.onResult("[{\"poll\":{\"id\":1}}]");
			}
		});
		// Credentials are set directly instead of signing in.
		AppManager.instance().user().setUserCredentials("tok7ann");
		PollsStorage storage = PollsStorage.instance();
		storage.init(RuntimeEnvironment.getApplication());
		// A poll without its fields is not queued.
		assertNull(storage.getNextDisplayedPoll());

		Field timestamp = PollsStorage.class.getDeclaredField("pollsTimestamp");
		timestamp.setAccessible(true);
		// pollsTimestamp is private; setting it by reflection gives the next requests a known
		// since value.
		timestamp.set(storage, "1000");
		storage.requestNewPolls(new AsyncCallback<PollItem>() {});
		storage.requestNewPolls(new AsyncCallback<PollItem>() {});
		// Requests are recorded in the order made, so index 2 is the third GET. It still carries
		// since=1000, so the field-less answer before it left the timestamp alone.
		assertTrue(asked.get(2).contains("since=1000"));
	}
}
