/*
 * Checks that the host lists come back after a restart, read from the database rather than the
 * network, and that each row gets the right icon. The first start fills the database through the
 * deals screen and marks poll 2 as answered. After a second freshStart the test opens the Polls
 * and Deals sub menus directly by intent extra and compares each row's title and icon.
 */
package com.selvibex.core.views.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.core.city.views.CityHostSubMenu;
import com.selvibex.core.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostSubMenuTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void listsSurviveRestartWithTheirIcons() {
		HostSteps.signIn();
		HostSteps.openDeals();
		// Poll 2's answered mark is written before the restart and must survive it to show as the
		// voted icon.
		FileUtils.writePollToFile(RuntimeEnvironment.getApplication(), "2");

		// a new start reads HostModel back from the database, in id order
		TestSupport.freshStart();
		assertRows(open("Polls"), "Which park should get the new playground?", R.drawable.poll_unvoted,
				"Should 25th Street close to cars on Saturdays?", R.drawable.poll_voted,
				"Should the library open on Sundays?", R.drawable.poll_unvoted);
		assertRows(open("Deals"), "2-for-1 slices", R.drawable.deal, "Free coffee", R.drawable.deal);
	}

	private static ListView open(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityHostSubMenu.class)
				.putExtra(HostSubMenu.class.getCanonicalName(), type);
		return HostSteps.list(Robolectric.buildActivity(CityHostSubMenu.class, intent).setup().get());
	}

	/** Pairs of label and icon, in list order. */
	private static void assertRows(ListView list, Object... rows) {
		ListAdapter adapter = list.getAdapter();
		// rows holds label and icon alternately, so its length is twice the row count: six values
		// for three polls.
		assertEquals(rows.length / 2, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Calling getView with a null convert view builds a fresh row, so no row is recycled
			// between checks.
			View row = adapter.getView(i, null, list);
			assertEquals(rows[2 * i], ((TextView) row.findViewById(R.id.host_item_title)).getText().toString());
			ImageView image = (ImageView) row.findViewById(R.id.host_item_image);
			assertEquals(rows[2 * i + 1], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}
}
