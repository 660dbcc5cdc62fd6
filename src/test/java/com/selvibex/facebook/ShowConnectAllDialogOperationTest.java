/*
 * Tests the combined sign-in dialog shown over the app's hidden-settings screen: the local email
 * form, the Facebook and Twitter buttons, and how the dialog behaves once closed. Each test starts
 * with the dialog open. signIn fills the local form and returns the message of any plain alert it
 * raised. Facebook session events are checked against a dismissed dialog, and cancelling the
 * dialog must finish the screen under it.
 */
package com.selvibex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.views.TwitterLoginView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in dialog (nothing calls it yet), over a screen of the app, with ConnectWithBrandOperation
 * behind its local button.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowConnectAllDialogOperationTest {

	private Activity screen;
	private Dialog dialog;

	@Before
	public void open() {
		TestSupport.freshStart();
		screen = Robolectric.buildActivity(com.selvibex.ogden.views.settings.SettingsIFanView.class).setup().get();
		new ShowConnectAllDialogOperation(screen).perform();
		dialog = ShadowDialog.getLatestDialog();
	}

	/** Fills the local form, presses its button and answers the message of the dialog it shows. */
	private static String signIn(Dialog local, String email, String password) {
		((EditText) local.findViewById(R.id.user_emailtext)).setText(email);
		((EditText) local.findViewById(R.id.user_password_text)).setText(password);
		local.findViewById(R.id.local_connect_button).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the spinner shown during the request is excluded
		// and counts as no message.
		return shown == null || shown instanceof ProgressDialog ? null : shadowOf(shown).getMessage().toString();
	}

	@Test
	public void localSignInChecksThenSignsIn() {
		dialog.findViewById(R.id.local_authenticate_button).performClick();
		Dialog local = ShadowDialog.getLatestDialog();
		assertEquals("That email address doesn't look right", signIn(local, "ann@mail", "annpass1"));
		// This password is 16 characters, one over the 15-character limit.
		assertEquals("Password must be 4 to 15 characters long", signIn(local, "ann@mail.example", "annpass1annpass1"));
		// Clears the last alert so the next call does not return the length message again.
		ShadowAlertDialog.reset();
		signIn(local, "ann@mail.example", "wrongpass");
		// A refused password shows as a toast once the background request fails, and the local
		// form stays open.
		TestSupport.waitFor(() -> "Couldn't sign in. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(local.isShowing());

		signIn(local, "ann@mail.example", "annpass1");
		TestSupport.waitFor(() -> "You are signed in".equals(ShadowToast.getTextOfLatestToast()));
		UserDataManager user = AppManager.instance().user();
		assertEquals("Ann Baker", user.getName());
		assertTrue(user.isLoggedInLocally());
		// Success closes both the local form and the dialog that opened it.
		assertFalse(local.isShowing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void facebookSignsInAndTwitterOpensItsLogin() {
		dialog.findViewById(R.id.facebook_authenticate_button).performClick();
		TestSupport.waitFor(() -> AppManager.instance().user().isLoggedInFacebook());
		assertEquals("Sam Carter", AppManager.instance().user().getName());
		assertFalse(dialog.isShowing());

		new ShowConnectAllDialogOperation(screen).perform();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.twitter_authenticate_button).performClick();
		// The first Twitter button opens a second dialog, and that dialog's own Twitter button
		// starts the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.twitter_authenticate_button).performClick();
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(TwitterLoginView.class.getName(), login.intent.getComponent().getClassName());
		// Request code 3 is the same value TwitterLoginView returns as its result code on success
		// in its own test.
		assertEquals(3, login.requestCode);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closedDialogNoLongerAnswersFacebook() {
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		ShadowToast.reset();
		// With the dialog dismissed, a login error event raises no toast, so the dialog no longer
		// acts on session events once dismissed.
		SessionEvents.onLoginError("denied");
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void cancelFinishesTheScreen() {
		dialog.cancel();
		// Cancel, unlike dismiss, finishes the screen under the dialog.
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
	}
}
