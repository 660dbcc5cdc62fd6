/*
 * Collects a problem report, with an optional photo, and submits it through CityHttpUtils. init
 * loads report types and fills the spinner with a placeholder at position 0 followed by the parsed
 * types; the user's choice is kept in currentReportType. submitReport validates the form, shows
 * the progress dialog and hands off to reportData. reportData uploads any photo and then sends the
 * report on an AsyncTask background thread. The callback closes the dialog and shows either the
 * returned request id, finishing on confirm, or an error toast.
 */
package com.selvibex.ogden.views.city;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.ReportTypeEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.views.CityReportView;
import com.selvibex.core.utils.ImageUtils;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.ogden.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Report special problem.
 */
public class ReportView extends CityReportView {

    /**
     * Placeholder label shown as the spinner's first entry; choosing it leaves no report type
     * selected.
     */
    private static final String DEFAULT_REPORT_TYPE = "Select a report type";
    /**
     * Stays null until the user picks a real type; submitReport refuses to send while it is null.
     */
    private ReportTypeEntity currentReportType;

    @Override
    protected void init() {
        // Any exception from base setup or from starting the type request shows the load error
        // message instead of crashing the screen.
        try {
            super.init();
            initReportTypes();
        } catch (Exception e) {
            showLoadErrorMessage();
        }
    }

    private void initReportTypes() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(final String data) {
                // plugSpinner is not called for empty data, so no report types are offered.
                if (!ValidUtils.isEmptyString(data)) {
                    final List<ReportTypeEntity> res = new ArrayList<ReportTypeEntity>();
                    res.add(new ReportTypeEntity(DEFAULT_REPORT_TYPE));
                    res.addAll(CityJSONParser.getReportTypes(data));
                    plugSpinner(res);
                }
            }

            @Override
            public void onError(String error, Throwable thr) {
                ViewUtils.showShortToast(ReportView.this, error);
            }
        };
        CityHttpUtils.getReportTypes(callback);
    }

    private void plugSpinner(final List<ReportTypeEntity> reportTypes) {
        // Each adapter position matches its index in reportTypes, with index 0 the placeholder;
        // onItemSelected relies on this.
        ArrayAdapter<ReportTypeEntity> adapter = new ArrayAdapter<ReportTypeEntity>(this, R.layout.selector_spinner_style, reportTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportTypeSpinner.setAdapter(adapter);
        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // isFirstSpinnerCall swallows the first selection callback, fired for the
                    // initial placeholder selection, so only a user's choice sets
                    // currentReportType. Choosing the placeholder again clears it.
                    if (isFirstSpinnerCall) {
                        isFirstSpinnerCall = false;
                    } else {
                        // For example, position 2 selects the second parsed type, while position 0
                        // resets the choice to null.
                        currentReportType = position > 0 ? reportTypes.get(position) : null;
                        // A selection event is recorded only for a type that has a service code.
                        if (currentReportType != null && currentReportType.getServiceCode() != null) {
                            registerCustomGroupEvent(getActivityName() + " feed",
                                    getActivityName() + " feed param",
                                    currentReportType.getServiceCode());
                        }
                        submitReportButton.requestFocus();
                    }
                } catch (Exception e) {
                    String errorMessage = "Error on item selection" + (e != null ? e.getMessage() : " ");
                    registerErrorEvent(errorMessage);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The spinner starts on the placeholder, so no type is chosen until the user acts.
        reportTypeSpinner.setSelection(0);
    }

    @Override
    protected void initListeners() {
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionsDialog();
            }
        });

        submitReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReport();
            }
        });
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Pressing Next in the phone field opens the type spinner instead of moving
                    // focus; other editor actions are left to default handling.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        reportTypeSpinner.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });
    }

    private void submitReport() {
        final String location = locationEditText.getText().toString();
        final String issueInfo = issueEditText.getText().toString();
        final String firstName = firstNameEditText.getText().toString();
        final String lastName = lastNameEditText.getText().toString();
        final String email = emailEditText.getText().toString();
        final String phone = phoneEditText.getText().toString();
        // Checks run in order. A report type is required first. A blank location is then accepted
        // only when both latitude and longitude are set; otherwise focus moves to the location
        // field.
        if (currentReportType == null) {
            ViewUtils.showInfoDialog(this, R.string.report_type_error);
            return;
        } else if (location == null || location.trim().length() == 0) {
            if (latitude == null || longitude == null) {
                locationEditText.requestFocus();
                ViewUtils.showInfoDialog(this, R.string.report_location_error);
                return;
            }
        }
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(final String data) {
                closeProgressDialog();
                // A response without a parsable request id counts as a failed submission, the same
                // as onError.
                final String requestId = CityJSONParser.getServerRequestId(data);
                if (requestId != null) {
                    ViewUtils.showInfoDialog(ReportView.this, "Your service request's id is " + requestId,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The screen closes only after the user dismisses the request
                                    // id dialog.
                                    finish();
                                }
                            });
                } else {
                    ViewUtils.showShortToast(ReportView.this, R.string.report_sending_request_error);
                }
            }

            @Override
            public void onError(String error, Throwable thr) {
                closeProgressDialog();
                ViewUtils.showShortToast(ReportView.this, R.string.report_sending_request_error);
            }
        };
        // The dialog is shown before the request starts, and both callback paths close it.
        progress.show();
        reportData(callback, issueInfo, location, firstName, lastName, email, phone);
    }

    private void reportData(final AsyncCallback<String> callback, final String issueInfo, final String location,
                            final String firstName, final String lastName, final String email, final String phone) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The photo is uploaded first so its URL can be sent with the report. A selected
                // image path takes precedence over a camera image, and with neither, mediaUrl
                // stays null.
                String mediaUrl = null;
                if (selectedImagePath != null) {
                    Bitmap bitmap = ImageUtils.getBitmapByPath(selectedImagePath);
                    mediaUrl = CityHttpUtils.sendPhotoAndGetUrl(convertImageToBytes(bitmap));
                } else if (cameraImage != null) {
                    mediaUrl = CityHttpUtils.sendPhotoAndGetUrl(convertImageToBytes(cameraImage));
                }

                // currentReportType is read here, on the background thread, when the task runs.
                CityHttpUtils.reportIssue(callback, latitude, longitude, currentReportType.getServiceCode(),
                        issueInfo, location, firstName, lastName, email, phone, mediaUrl);
                return null;
            }
        }.execute(null, null, null);
    }

    private byte[] convertImageToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 75 of 100 into an in-memory buffer for the upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
        return stream.toByteArray();
    }

    @Override
    protected String getActivityName() {
        return "Report view";
    }
}
