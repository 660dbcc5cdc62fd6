/*
 * Drives the deals screen through Robolectric, both signed in and signed out, and checks how deals
 * are stored through HostDataAccessor. Every test starts from TestSupport.freshStart, so no
 * sign-in or stored deal carries over. HostSteps does the sign-in, opens the screen and finds its
 * list. The deals and polls the list shows come from the test environment, not from these tests.
 */
package com.selvibex.core.city.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.core.deals.HostDataAccessor;
import com.selvibex.core.deals.HostException;
import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.HostItem;
import com.selvibex.core.views.host.HostSteps;
import com.selvibex.core.views.host.HostSubMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CityDealsViewTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void signedInUserSeesRecurringDealsAndPolls() {
		// Sign-in must come before the screen opens; otherwise the screen shows the sign-in dialog
		// and an empty list, as the last test expects.
		HostSteps.signIn();
		CityDealsView deals = HostSteps.openDeals();

		ListView list = HostSteps.list(deals);
		assertEquals("Deals", ((HostItem) list.getAdapter().getItem(0)).getHostItemName());
		assertEquals("Polls", ((HostItem) list.getAdapter().getItem(1)).getHostItemName());
		// The "no deals" text is hidden once the list has rows.
		assertEquals(View.GONE, deals.findViewById(R.id.no_deal_textview).getVisibility());

		// Tapping row 1 (Polls) must start CityHostSubMenu, with the row's name as an extra keyed
		// by HostSubMenu's canonical class name.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(deals).getNextStartedActivity();
		assertEquals(CityHostSubMenu.class.getName(), next.getComponent().getClassName());
		assertEquals("Polls", next.getStringExtra(HostSubMenu.class.getCanonicalName()));
	}

	@Test
	public void dealWithoutDatesLeavesLaterDealsStored() throws Exception {
		HostSteps.signIn();
		DealItem undated = new DealItem();
		undated.setId(90);
		// A deal with neither an updated nor an expiry date makes addDeals throw HostException.
		try {
			HostDataAccessor.instance().addDeals(Collections.singletonList(undated));
			fail("a deal without dates is refused");
		} catch (HostException e) {
			// as documented
		}
		DealItem dated = new DealItem();
		dated.setId(91);
		dated.setUpdatedAt(new Date());
		dated.setExpiresAt(new Date());
		// The refusal must not leave the store unusable: the dated deal 91 is kept, and the
		// refused deal 90 never appears among the stored ids.
		HostDataAccessor.instance().addDeals(Collections.singletonList(dated));
		List<Integer> ids = new ArrayList<Integer>();
		for (DealItem deal : HostDataAccessor.instance().getDeals()) {
			ids.add(deal.getId());
		}
		assertTrue(ids.contains(91));
		assertFalse(ids.contains(90));
	}

	@Test
	public void signedOutUserGetsSignInDialogAndNoDeals() {
		// Signed out, building the activity alone must raise the sign-in dialog, recognised by its
		// email field.
		CityDealsView deals = Robolectric.buildActivity(CityDealsView.class).setup().get();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.user_edit_email_text));
		assertEquals(View.VISIBLE, deals.findViewById(R.id.no_deal_textview).getVisibility());
		// With no user there are no deals, so the adapter is empty and the "no deals" text stays
		// visible.
		assertEquals(0, HostSteps.list(deals).getAdapter().getCount());
	}
}
