/*
 * Tests the poll screen for the park poll, reached through the host menu; the poll has id 1 and
 * three options. Voting marks the poll as answered in a local file, sends the vote, shows the
 * result shares and queues the server's updated poll. Cancelling, or reopening an answered poll,
 * shows results only. assertShares compares the percentage text of each result row in order.
 */
package com.selvibex.core.views.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.core.api.PollsStorage;
import com.selvibex.core.city.views.CityHostSubMenu;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostPollViewTest {

	private static final String PARK_POLL = "Which park should get the new playground?";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		TestSupport.freshStart();
		HostSteps.signIn();
	}

	private HostPollView openParkPoll() {
		CityHostSubMenu polls = HostSteps.tap(HostSteps.openDeals(), "Polls", CityHostSubMenu.class);
		return HostSteps.tap(polls, PARK_POLL, HostPollView.class);
	}

	@Test
	public void votingRecordsOnceSendsAndShowsShares() {
		final HostPollView poll = openParkPoll();
		ViewGroup options = (ViewGroup) poll.findViewById(R.id.poll_vote_container);
		assertEquals(3, options.getChildCount());

		options.getChildAt(0).findViewById(R.id.poll_vote_radio_button).performClick();
		poll.findViewById(R.id.submit_vote_button).performClick();
		// The second press checks that only one vote is recorded even when the button is pressed
		// twice; otherwise the counts below would be off by one.
		poll.findViewById(R.id.submit_vote_button).performClick();
		TestSupport.waitFor(() -> poll.findViewById(R.id.poll_result_container) != null);

		assertTrue(FileUtils.pollWasStored(app, "1"));
		// The shares follow from the counts. Before the vote the options hold 3, 2 and 0 of 5; the
		// added vote makes 4, 2 and 0 of 6, which gives 66.7%, 33.3% and 0.0%.
		assertShares(poll, "66.7%", "33.3%", "0.0%");
		// the server's count of the answer went on the poll queue
		PollItem answered = PollsStorage.instance().getNextDisplayedPoll();
		assertEquals(1, answered.getId());
		assertEquals(4, answered.getPollOptions().get(0).getVotes());

		poll.findViewById(R.id.return_to_polls_button).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HostSubMenu.class.getName(), next.getComponent().getClassName());
		assertEquals("Polls", next.getStringExtra(HostSubMenu.class.getCanonicalName()));
	}

	@Test
	public void cancelAndAnsweredPollShowResultsWithoutVoting() {
		HostPollView poll = openParkPoll();
		poll.findViewById(R.id.cancel_vote_button).performClick();
		// Without a vote the shares are the server's 3 of 5 and 2 of 5, so 60.0% and 40.0%.
		assertShares(poll, "60.0%", "40.0%", "0.0%");
		assertFalse(FileUtils.pollWasStored(app, "1"));

		// Marking the poll answered in the file, as a vote would, makes a rebuilt screen leave out
		// the voting list entirely.
		FileUtils.writePollToFile(app, "1");
		HostPollView again = Robolectric.buildActivity(HostPollView.class, poll.getIntent()).setup().get();
		assertNull(again.findViewById(R.id.poll_vote_container));
		assertShares(again, "60.0%", "40.0%", "0.0%");
	}

	private static void assertShares(HostPollView poll, String... shares) {
		ViewGroup rows = (ViewGroup) poll.findViewById(R.id.poll_result_container);
		assertEquals(shares.length, rows.getChildCount());
		for (int i = 0; i < shares.length; i++) {
			assertEquals(shares[i], ((TextView) rows.getChildAt(i).findViewById(R.id.poll_percent)).getText().toString());
		}
	}
}
