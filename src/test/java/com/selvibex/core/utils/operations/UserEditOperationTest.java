/*
 * Tests the account form that the settings screen opens, first with no signed-in user and then
 * with stored credentials. openForm builds a fresh settings activity each time, so the form
 * reflects the current user state. commit fills all three fields, presses commit and returns the
 * text of whatever alert the form raised, or null if there was none. The first test reads the
 * order of the validation rules from the messages. The second runs a failed and a successful
 * sign-in against the server, then a name update.
 */
package com.selvibex.core.utils.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.core.UserDataManager;
import com.selvibex.ogden.views.settings.SettingsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The account form as the settings screen's Edit button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserEditOperationTest {

	private Dialog form;

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	private Dialog openForm() {
		Activity settings = Robolectric.buildActivity(SettingsView.class).setup().get();
		settings.findViewById(R.id.settings_edit_button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the form, commits it and answers the message of the dialog it shows, if any. */
	private String commit(String name, String email, String password) {
		((EditText) form.findViewById(R.id.user_edit_name_text)).setText(name);
		((EditText) form.findViewById(R.id.user_edit_email_text)).setText(email);
		((EditText) form.findViewById(R.id.user_edit_password_text)).setText(password);
		// Clearing the recorded alerts first stops a message left by an earlier commit from being
		// returned when this commit raises none.
		ShadowAlertDialog.reset();
		form.findViewById(R.id.user_edit_commit_button).performClick();
		// Runs the work the click posted to the main looper, so its alert, if any, exists before
		// it is read.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void checksShowTheirMessages() {
		form = openForm();
		assertEquals("Please fill in all fields", commit("", "", ""));
		// With no signed-in user an empty name is not reported, and a malformed email is caught
		// before the password is checked.
		assertEquals("That email address doesn't look right", commit("", "ann@mail", "annpass1"));
		// A three-character password is one short of the 4 to 15 range.
		assertEquals("Password must be 4 to 15 characters long", commit("", "ann@mail.example", "ann"));
		assertEquals("Password must be 4 to 15 characters long", commit("", "ann@mail.city.example", "ann"));
		// An empty password gets its own message, not the length one.
		assertEquals("Please enter your password", commit("", "ann@mail.example", ""));

		// a signed-in user may leave the password out, but not every field
		AppManager.instance().user().setUserCredentials("tok7ann");
		form = openForm();
		assertEquals("Please fill in all fields", commit("", "", ""));
		assertEquals("That email address doesn't look right", commit("Ann", "ann.mail.example", ""));
	}

	@Test
	public void validFormSignsInOrUpdates() {
		form = openForm();
		UserDataManager user = AppManager.instance().user();
		commit("", "ann@mail.example", "wrongpass");
		// A refused password shows up as a toast from the background request; the form stays open
		// and no password is stored.
		TestSupport.waitFor(() -> "Couldn't update your account".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isShowing());
		assertNull(user.getPassword());

		commit("", "ann@mail.example", "annpass1");
		TestSupport.waitFor(() -> !form.isShowing());
		// A good sign-in closes the form and stores the typed password, together with the name and
		// credentials token the server returned.
		assertEquals("annpass1", user.getPassword());
		assertEquals("Ann Baker", user.getName());
		assertEquals("tok7ann", user.getUserCredentials());
		assertTrue(user.isLoggedInLocally());

		form = openForm();
		assertEquals("Ann Baker", ((EditText) form.findViewById(R.id.user_edit_name_text)).getText().toString());
		// The reopened form is prefilled, and an empty password is accepted now that the user is
		// signed in.
		commit("Ann Lee", "ann@mail.example", "");
		TestSupport.waitFor(() -> !form.isShowing());
		assertEquals("Ann Lee", user.getName());
	}
}
