/*
 * Runs an e-mail and password sign-in in a themed dialog and stores the user on success. perform
 * shows the dialog; the OK button goes through an OkListener that first runs testFields and then
 * the authentication runnable. That runnable shows a progress dialog and either updates an
 * existing account's info, when stored credentials are present, or authenticates afresh; both
 * requests report to the same callback. Success saves the parsed user data, the typed password and
 * the local-login flag, then closes this dialog, the progress dialog and any parent dialog; every
 * failure only dismisses the progress dialog and shows a toast, leaving the form open for another
 * try.
 */
package com.selvibex.core.utils.operations;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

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

public class ConnectWithBrandOperation extends AbstractOperation {

    private ProgressDialog progress;

    /**
     * Field initializers run right after super(activity) returns and before the constructor body,
     * so root and dialog already exist when the body calls setContentView.
     */
    private View root = ViewUtils.loadLayout(getActivity(), R.layout.local_connect_dialog);
    private Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomTheme);
    /**
     * Optional parent dialog, closed together with this one only after a successful sign-in.
     */
    private Dialog rootDialog;

    private EditText userEmailEditText;
    private EditText userPasswordEditText;
    private ImageButton okButton;

    public ConnectWithBrandOperation(Activity activity, Dialog parentDialog) {
        super(activity);
        dialog.setContentView(root);
        this.rootDialog = parentDialog;

        progress = ViewUtils.getProgressDialog(getActivity(), R.string.authentication);

        userEmailEditText = (EditText) root.findViewById(R.id.user_emailtext);
        userPasswordEditText = (EditText) root.findViewById(R.id.user_password_text);
        okButton = (ImageButton) root.findViewById(R.id.local_connect_button);

        // The runnable is wired in here, so it reads the text fields each time the button is
        // pressed, not when the operation is built.
        okButton.setOnClickListener(getOkListener());
    }

    @Override
    public void perform() {
        dialog.show();
    }

    private Runnable localAuthenticationRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Captured as final before the request so the password saved on success is the one
                // sent, even if the field is edited while waiting.
                final String pass = userPasswordEditText.getText().toString();
                AsyncCallback<String> callback = new AsyncCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        // A null or blank response counts as failure, as does one the JSON parser
                        // cannot turn into a UserItem.
                        if (result != null && result.trim().length() != 0) {
                            UserItem userInfo = JSONParserUtils.instance().getUserData(result);
                            if (userInfo == null) {
                                progress.dismiss();
                                ViewUtils.showShortToast(getActivity(), R.string.authentication_error);
                            } else {
                                // Only on success: stores the user and the password, marks the
                                // local login, and then closes this dialog, the progress and the
                                // optional parent dialog.
                                AppManager.instance().user().setPassword(pass);
                                AppManager.instance().user().storeUserData(userInfo);
                                AppManager.instance().user().setLoggedInLocally(true);
                                //update UI
                                ViewUtils.showShortToast(getActivity(), R.string.successful_authentication);
                                dialog.dismiss();
                                progress.dismiss();
                                if (rootDialog != null) {
                                    rootDialog.dismiss();
                                }

                            }
                        } else {
                            progress.dismiss();
                            ViewUtils.showShortToast(getActivity(), R.string.authentication_error);
                        }
                    }

                    @Override
                    public void onError(String message, Throwable e) {
                        // Network or request errors show the same generic authentication message,
                        // whatever the message and throwable say.
                        String errorMessage = getActivity().getResources().getString(R.string.authentication_error);
                        progress.dismiss();
                        ViewUtils.showShortToast(getActivity(), errorMessage);
                    }
                };

                String email = userEmailEditText.getText().toString();

                progress.show();

                UserDataManager userDataManager = AppManager.instance().user();
                // With stored credentials the typed e-mail and password are sent as an update to
                // the existing account, keeping the stored name; without them a plain
                // authentication is made.
                if (userDataManager.getUserCredentials() != null) {
                    AppHttpUtils.updateUserInfo(callback, userDataManager.getUserCredentials(), email, pass,
                                                        userDataManager.getName(), null, null, null, null, null);
                } else {
                    AppHttpUtils.authenticate(callback, email, pass);
                }
            }
        };
    }


    /**
     * testFields checks the password only when the e-mail passes, so the first failing check is
     * the one reported.
     */
    private OkListener getOkListener() {
        return new OkListener(localAuthenticationRunnable(), getActivity()) {
            @Override
            public CheckResult testFields() {
                String email = userEmailEditText.getText().toString();
                String pass = userPasswordEditText.getText().toString();

                CheckResult result = ValidUtils.checkEmail(getActivity(), email);
                if (result.isSuccess()) {
                    result = ValidUtils.checkPassword(getActivity(), pass);
                }
                return result;
            }
        };
    }

}
