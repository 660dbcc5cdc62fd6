/*
 * Presents a non-cancelable dialog for editing the current user's name, email and password, or for
 * signing in by email and password when no user is authenticated. The constructor wires the form,
 * prefills it from the stored user and hides the name row for the sign-in case, while perform()
 * only shows the dialog. The commit button runs testFields() on the inputs and then a runnable
 * that sends either an update or an authenticate request. A progress spinner stays open until the
 * callback answers. A successful reply is parsed into a user, which is stored and marked as logged
 * in locally.
 */
package com.selvibex.core.utils.operations;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.CheckResult;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.api.OkListener;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AbstractOperation;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;

public class UserEditOperation extends AbstractOperation {

	/**
	 * Field initializers run after super(activity) returns, so getActivity() is called only once
	 * the base constructor has run; the constructor then sets this view as the dialog content.
	 */
	private View root = ViewUtils.loadLayout(this.getActivity(), R.layout.user_edit_layout);

	private Dialog dialog = new Dialog(this.getActivity(), R.style.Theme_CustomTheme);

	private ProgressDialog progress;

	private View userNameFrame;

	private EditText userEditNameText;
	private EditText userEditEmailText;
	private EditText userEditPasswordText;

	private Button commitButton;
	private Button cancelButton;

	public UserEditOperation(Activity activity) {
		super(activity);
		dialog.setContentView(root);
		// Not cancelable, so the dialog closes only through the cancel button or a successful
		// commit.
		dialog.setCancelable(false);
		progress = ViewUtils.getProgressDialog(this.getActivity());
		progress.setCancelable(true);

		// init elements
		userNameFrame = root.findViewById(R.id.user_name_frame);

		userEditNameText = (EditText) root.findViewById(R.id.user_edit_name_text);
		userEditEmailText = (EditText) root.findViewById(R.id.user_edit_email_text);
		userEditPasswordText = (EditText) root.findViewById(R.id.user_edit_password_text);

		commitButton = (Button) root.findViewById(R.id.user_edit_commit_button);
		cancelButton = (Button) root.findViewById(R.id.user_edit_cancel_button);

		// set listeners
		commitButton.setOnClickListener(getOkListener());
		// Cancel also finishes the host activity, so leaving the form also leaves the screen
		// behind it.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					getActivity().finish();
				}
			}
		});
		// Pressing enter in the password field clicks commit, which runs the same validation and
		// request as a tap.
		userEditPasswordText.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {

			@Override
			public void run() {
				commitButton.performClick();
			}
		}));

		// some operations
		this.bindUserData();
		this.refreshUI();
	}

	@Override
	public void perform() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * Built once, when getOkListener wraps it; each run reads the fields again, so later edits are
	 * seen.
	 */
	private Runnable localAuthenticationRunnable() {
		return new Runnable() {

			@Override
			public void run() {
				// Read before the callback is made, so a successful reply stores the password that
				// was sent, not whatever the field holds later.
				final String userPassword = userEditPasswordText.getText().toString();
				AsyncCallback<String> callback = new AsyncCallback<String>() {

					@Override
					public void onResult(String result) {
						// A non-null blank reply is an error. Any other reply, null included, goes
						// to the parser, and a null parse result is also shown as an error.
						if ((result != null) && (result.trim().length() == 0)) {
							progress.dismiss();
							ViewUtils.showShortToast(UserEditOperation.this.getActivity(), R.string.user_edit_error);
						} else {
							UserItem user = JSONParserUtils.instance().getUserData(result);
							if (user == null) {
								progress.dismiss();
								ViewUtils.showShortToast(UserEditOperation.this.getActivity(), R.string.user_edit_error);
							} else {
								// On success the user and a new password are stored and both
								// dialogs close. On failure only the spinner closes, so the form
								// stays open for another try.
								if (!ValidUtils.isEmptyString(userPassword)) {
									// An empty password field leaves the stored password
									// unchanged.
									AppManager.instance().user().setPassword(userPassword);
								}
								AppManager.instance().user().storeUserData(user);
								AppManager.instance().user().setLoggedInLocally(true);
								progress.dismiss();
								dialog.dismiss();
							}
						}
					}

					@Override
					public void onError(String message, Throwable throwable) {
						// The finally block makes the error toast appear even if dismissing the
						// spinner throws.
						try {
							progress.dismiss();
						} finally {
							String errorMessage = getActivity().getResources().getString(R.string.authentication_error);
							ViewUtils.showShortToast(getActivity(), errorMessage);
						}
					}
				};

				String userName = userEditNameText.getText().toString();
				String userEmail = userEditEmailText.getText().toString();

				String userCredentials = AppManager.instance().user().getUserCredentials();

				UserDataManager user = AppManager.instance().user();

				// A blank name or email falls back to the stored value, so an empty field sends
				// the current value rather than an empty one.
				if (ValidUtils.isEmptyString(userEmail)) {
					userEmail = user.getEmail();
				}
				if (ValidUtils.isEmptyString(userName)) {
					userName = user.getName();
				}

				// Shown before the request goes out; every branch of the callback dismisses it.
				progress.show();

				// Authenticated users send their stored credentials with the new values. Others
				// sign in with email and password only, which is why refreshUI hides the name row
				// for them.
				if (user.isAuthenticated()) {
					AppHttpUtils.updateUserInfo(callback, userCredentials, userEmail, userPassword, userName);
				} else {
					AppHttpUtils.authenticate(callback, userEmail, userPassword);
				}
			}
		};
	}

	private void refreshUI() {
		UserDataManager user = AppManager.instance().user();
		// Hidden only for the sign-in case, and nothing here shows it again, so the visibility
		// holds for the dialog's life.
		if (!user.isAuthenticated()) {
			userNameFrame.setVisibility(View.GONE);
		}
	}

	private void bindUserData() {
		UserDataManager user = AppManager.instance().user();
		String userName = user.getName();
		String userEmail = user.getEmail();

		// Empty stored values are not written, so the layout's own text or hints stay.
		if (ValidUtils.isNotEmptyString(userName)) {
			userEditNameText.setText(userName);
		}

		if (ValidUtils.isNotEmptyString(userEmail)) {
			userEditEmailText.setText(userEmail);
		}
	}

	private OkListener getOkListener() {
		return new OkListener(localAuthenticationRunnable(), getActivity()) {

			@Override
			public CheckResult testFields() {
				String userName = userEditNameText.getText().toString();
				String userEmail = userEditEmailText.getText().toString();
				String userPassword = userEditPasswordText.getText().toString();

				boolean isEmailEmpty = ValidUtils.checkTextFieldsOnEmpty(userEmail);
				boolean isPasswordEmpty = ValidUtils.checkTextFieldsOnEmpty(userPassword);
				boolean isFieldsEmpty = !ValidUtils.checkTextFieldsOnFilled(userName, userEmail, userPassword);

				CheckResult checkResult;

				String emptyFieldsMessage = getActivity().getResources().getString(R.string.empty_fields_error);

				// fields are not filled in when user exists - 1 error
				// email and password are empty when user doesn't exist -
				// 2 error
				if (AppManager.instance().user().isAuthenticated()) {
					if (isFieldsEmpty) {
						checkResult = new CheckResult(emptyFieldsMessage, false);
					} else {
						// Starts as a pass, so any check skipped below leaves the result
						// successful.
						checkResult = new CheckResult(null, true);
						if (!isEmailEmpty) {
							checkResult = ValidUtils.checkEmail(getActivity(), userEmail);
						}
						if (!isPasswordEmpty) {
							if (checkResult.isSuccess()) {
								checkResult = ValidUtils.checkPassword(getActivity(), userPassword);
							}
						}
					}
				} else {
					if (isEmailEmpty && isPasswordEmpty) {
						checkResult = new CheckResult(emptyFieldsMessage, false);
					} else {
						checkResult = ValidUtils.checkEmail(getActivity(), userEmail);
						if (checkResult.isSuccess()) {
							checkResult = ValidUtils.checkPassword(getActivity(), userPassword);
						}
					}
				}

				return checkResult;
			}
		};

	}
}
