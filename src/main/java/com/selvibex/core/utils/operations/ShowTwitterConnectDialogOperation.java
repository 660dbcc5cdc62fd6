/*
 * Shows a themed dialog offering Twitter sign-in, optionally on top of a parent dialog. The
 * sign-in button closes both dialogs and starts TwitterLoginView for a result, so the calling
 * activity receives the outcome under request code 3. The cancel button closes only this dialog,
 * leaving any parent open.
 */
package com.selvibex.core.utils.operations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.selvibex.core.R;
import com.selvibex.core.utils.AbstractOperation;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.TwitterLoginView;

public class ShowTwitterConnectDialogOperation extends AbstractOperation {

    private View root = ViewUtils.loadLayout(getActivity(), R.layout.connect_twitter_dialog);
    private Dialog dialog;
    private Dialog rootDialog;

    private ImageButton twitterAuthenticationButton;
    private Button cancelButton;

    public ShowTwitterConnectDialogOperation(Activity activity) {
        // Passes no parent dialog; closeDialog tolerates the resulting null.
        this(activity, null);
    }

    public ShowTwitterConnectDialogOperation(Activity activity, Dialog parentDialog) {
        super(activity);
        this.rootDialog = parentDialog;
        // Must run before initListeners, which attaches listeners to the buttons found here.
        initControls();
        initListeners();
    }

    private void initControls() {
        dialog = new Dialog(getActivity(), R.style.Theme_CustomTheme);
        dialog.setContentView(root);

        twitterAuthenticationButton = (ImageButton) root.findViewById(R.id.twitter_authenticate_button);
        cancelButton = (Button) root.findViewById(R.id.cancel_button);
    }

    private void initListeners() {
        twitterAuthenticationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(dialog);
                closeDialog(rootDialog);
                Intent intent = new Intent(getActivity(), TwitterLoginView.class);
                // Activity will listen for the result here:
                getActivity().startActivityForResult(intent, 3);
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(dialog);
            }
        });
    }

    @Override
    public void perform() {
        dialog.show();
    }

    private void closeDialog(Dialog dialogToClose) {
        if (dialogToClose != null) {
            dialogToClose.dismiss();
        }
    }

}
