/*
 * Opens the combined sign-in dialog over the Twitter feed, presses its Twitter button to open the
 * connect dialog on top, then cancels that second dialog. The asserts pin down that cancel
 * dismisses only the dialog it belongs to, leaving the first dialog showing and the feed screen
 * not finishing.
 */
package com.selvibex.core.utils.operations;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.selvibex.core.TestSupport;
import com.selvibex.core.city.views.CityTwitterViewTest;
import com.selvibex.facebook.ShowConnectAllDialogOperation;
import com.selvibex.ogden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowTwitterConnectDialogOperationTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void cancelClosesOnlyItself() throws Exception {
		Activity view = CityTwitterViewTest.openFeed();
		new ShowConnectAllDialogOperation(view).perform();
		Dialog all = ShadowDialog.getLatestDialog();
		all.findViewById(R.id.twitter_authenticate_button).performClick();
		Dialog connect = ShadowDialog.getLatestDialog();
		connect.findViewById(R.id.cancel_button).performClick();

		assertFalse(connect.isShowing());
		assertTrue(all.isShowing());
		assertFalse(view.isFinishing());
	}
}
