/*
 * Activity that shows its layout inside a themed dialog for editing a filter. The filter is stored
 * in FilterKeeper under the view name passed as the ViewName extra. The text field starts with the
 * saved words. Submit saves non-empty text, the cancel button clears the filter, and both dismiss
 * the dialog, set the result FILTER_REQUEST and finish. Cancelling the dialog itself (for example
 * with Back) only finishes and leaves the stored filter untouched.
 */
package com.selvibex.core.city.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvibex.core.R;
import com.selvibex.core.city.utils.FilterKeeper;
import com.selvibex.core.utils.ViewUtils;

public class FilterView extends Activity {
	public static final String VIEW_NAME_EXTRA = "ViewName";

	private View root;
	private Dialog dialog;
	
	private Button cancelButton;
	private Button submitButton;
	private EditText filterTextView;

	/**
	 * Stays null if the intent carries no ViewName extra, and the null is then passed to
	 * FilterKeeper unchanged.
	 */
	private String viewName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = ViewUtils.loadLayout(this, R.layout.filter_layout);

		if (getIntent() != null && getIntent().getStringExtra(VIEW_NAME_EXTRA) != null) {
			viewName = getIntent().getStringExtra(VIEW_NAME_EXTRA);
		}

		initViews();
		initListeners();
		// The activity's own content view is never set, so the dialog is the only visible UI.
		dialog.show();
	}

	private void initViews() {
		dialog = new Dialog(this, R.style.Theme_CustomTheme);
		dialog.setContentView(root);
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		cancelButton = (Button) root.findViewById(R.id.filter_cancel_button);
		submitButton = (Button) root.findViewById(R.id.filter_submit_button);
		filterTextView = (EditText) root.findViewById(R.id.filter_user_text);
		filterTextView.setText(FilterKeeper.instance().getFilterWords(viewName));
	}

	private void initListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFilter();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = filterTextView.getText().toString();
				// Empty text shows an info dialog and leaves the dialog open instead of storing an
				// empty filter.
				if (text != null && text.length() != 0) {
					submitFilter();
				} else {
					ViewUtils.showInfoDialog(FilterView.this, R.string.filter_empty_error);
				}
			}
		});

		// Enter goes through performClick(), so it gets the same empty-text check as the submit
		// button.
		filterTextView.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {
			@Override
			public void run() {
				submitButton.performClick();
			}
		}));
	}

	private void cancelFilter() {
		FilterKeeper.instance().clearFilter(viewName);
		closeView();
	}

	private void submitFilter() {
		FilterKeeper.instance().setFilter(viewName, filterTextView.getText().toString());
		closeView();
	}

	private void closeView() {
		if (dialog != null) {
			dialog.dismiss();
		}
		setResult(CityListView.FILTER_REQUEST, null);
		finish();
	}
}
