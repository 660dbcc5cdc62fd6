/*
 * Abstract activity screen for composing a city report: it binds the form fields, fills the type
 * spinner from getReportTypes(), and prefills name and email from the current user. It attaches
 * either a gallery image path or a camera bitmap. While a time window is open it shows GPS
 * coordinates. The static GPS fields are shared by every instance, so restartGpsWorkingTime(),
 * onRestart() and the no-GPS dialog together decide whether the next onResume() listens for
 * location again. Subclasses supply report types and listeners and use the captured fields to
 * submit.
 */
package com.selvibex.core.city.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.utils.ImageUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class CityReportView extends CommonView {
	/**
	 * The saved file name is the same on every call, so each save overwrites the previous image.
	 */
	protected static String SERVICE_REQUEST_FILENAME = "service_request_image.jpg";
	protected static String CAMERA_FOLDER = "/Camera";
	protected static String IMAGE_STORE_PATH = "file:///sdcard/DCIM" 
		+ CAMERA_FOLDER + "/";

	
	private  static final int PICTURE_WAS_SELECTED = 1;
	private  static final int PHOTO_WAS_SELECTED = 2;
	protected Button submitReportButton;
	protected ImageView addPhotoButton;
	protected Spinner reportTypeSpinner;
	
	protected EditText gpsEditText;
	protected EditText issueEditText;
	protected EditText locationEditText;
	
	protected EditText firstNameEditText;
	protected EditText lastNameEditText;
	protected EditText phoneEditText;
	protected EditText emailEditText;
	
	protected Bitmap cameraImage;
	protected String selectedImagePath;

	protected ProgressDialog progress;
	private LocationManager locManager;
	private LocationListener locListener;
	protected String currentReportType;
	
	protected String latitude;
	protected String longitude;
	
	/**
	 * Static, and starts at 0. Until a restart stamps it, the remaining-time calculation in
	 * onResume() is negative and GPS is not requested.
	 */
	private static long gpsStartTime;
	private static boolean gpsWorkingTimeRestart = false;
	/**
	 * Set to false when the user declines the GPS settings dialog. This suppresses both the dialog
	 * and the "no coordinates" error until restartGpsWorkingTime() runs.
	 */
	private static boolean shouldUseGPS = true;
	/**
	 * Set by onActivityResult() and consumed by onRestart(), so returning from a sub-activity does
	 * not reopen the GPS window.
	 */
	protected boolean isSubActivityWasCalled = false;
	
	private final int GPS_DELAY_PERIOD = 1000 * 30;
	private Timer gpsTaskTimer;
	
	public static void restartGpsWorkingTime()
	{
		gpsWorkingTimeRestart = true;
		shouldUseGPS = true;
	}
	
	@Override
	protected void init() {
		// Views must be bound before the spinner and bindData() run, because both dereference the
		// view fields. Any failure in this chain only shows the load error message.
		try{
		super.init();
		initViews();
		initLocationManagerAndData();
		plugSpinnerView(getReportTypes());
		initListeners();
		bindData();
		}catch (Exception e) {
			showLoadErrorMessage();
		}
	}
	
	protected List<String> getReportTypes() { return new ArrayList<String>();	}
	protected void initListeners()	{}
	
	protected void bindData() {
		final UserDataManager user = AppManager.instance().user();
		
		if(user != null ) {
			emailEditText.setText(user.getEmail());
			firstNameEditText.setText(user.getName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pending restart starts a fresh 30-second window from now.
		if(gpsWorkingTimeRestart)
		{
			gpsWorkingTimeRestart = false;
			gpsStartTime =  System.currentTimeMillis();
		}
	
		// GPS is only listened to for the rest of the delay period after the start time
		final long currentTime = System.currentTimeMillis();
		// Example: if the window started at T and the screen resumes at T+10000 ms, time = T -
		// (T+10000) + 30000 = 20000, so GPS listens for 20 more seconds. Resuming after 30 s gives
		// time <= 0 and nothing is requested.
		final long time = gpsStartTime - currentTime + GPS_DELAY_PERIOD;
		
		if(time > 0){
			gpsTaskTimer = new Timer();
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, getLocationListener());
			// When the delay elapses, the task removes the listener and cancels this timer itself.
			gpsTaskTimer.schedule(getRemoveLocationListenerTimer(), time, time);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Updates and the pending timer are dropped on pause. The next onResume() rebuilds them
		// only if the window has time left.
		removeLocationListener();
		cancelGpsTask();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.report_layout;
	}

	
	protected void initViews() {
		reportTypeSpinner = (Spinner) findViewById(R.id.report_selector_button);
		gpsEditText = (EditText) findViewById(R.id.report_gps_edit_text);
		issueEditText = (EditText) findViewById(R.id.report_about_issue);
		locationEditText = (EditText) findViewById(R.id.report_about_location);

		firstNameEditText = (EditText) findViewById(R.id.report_first_name_edittext);
		lastNameEditText = (EditText) findViewById(R.id.report_last_name_edittext);
		phoneEditText = (EditText) findViewById(R.id.report_phone_edittext);
		emailEditText = (EditText) findViewById(R.id.report_email_edittext);
		addPhotoButton = (ImageView) findViewById(R.id.report_photo);
		submitReportButton = (Button) findViewById(R.id.report_submit_issue_button);
		progress = ViewUtils.getProgressDialog(this, R.string.report_progress_message, true);
	}

	private TimerTask getRemoveLocationListenerTimer()
	{
		return new TimerTask() {
			@Override
			public void run()
			{
				// This runs on the timer thread, so the dialog and text change are posted to the
				// UI thread.
				removeLocationListener();
				cancelGpsTask();
				// The error is only shown when the user did not opt out of GPS and no fix ever
				// arrived.
				if(shouldUseGPS && (latitude == null || longitude == null)){
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							ViewUtils.showErrorDialog(CityReportView.this, R.string.gps_not_found_coordinates);
							gpsEditText.setText("Please describe location in field below");
						}
					});
				}
			}
		};
	}

	private void removeLocationListener()
	{
		if(locManager != null){
			locManager.removeUpdates(getLocationListener());
		}
	}
	
	private void cancelGpsTask()
	{
		if(gpsTaskTimer != null)
			gpsTaskTimer.cancel();
	}
	
	/**
	 * The listener is created lazily and reused, so removeUpdates() receives the same instance
	 * that was registered.
	 */
	private LocationListener getLocationListener() {
		if (locListener == null) {
			locListener = new MyLocationListener();
		}
		return locListener;
	}

	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			updateLocationData(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	private void updateLocationData(Location location) {
		if (location != null) {
			Double latPoint = location.getLatitude();
			Double longPoint = location.getLongitude();
			latitude = "" + latPoint;
			longitude = "" + longPoint;

			// Coordinates longer than 9 characters are cut to their first 8. For example
			// "-33.86881234" becomes "-33.8688", while a 9-character string is kept whole.
			String gpsText = "Latitude "
					+ (latitude.length() > 9 ? latitude.substring(0, 8) : latitude)
					+ "\n"
					+ "Longitude "
					+ (longitude.length() > 9 ? longitude.substring(0, 8) : longitude);
			
			// Location reports 0 when accuracy is unknown, so the accuracy line is added only for
			// positive values.
			if(location.getAccuracy() > 0f)
				gpsText = gpsText + "\nGPS accurate to " + location.getAccuracy() + "m"; 
			gpsEditText.setText(gpsText);
		}
	}

	private void initLocationManagerAndData() {
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		checkGpsEnabling();
	}

	private void checkGpsEnabling() {
		boolean isGPSEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// The dialog appears only when the GPS provider is off and the user has not already
		// declined it.
		if (!isGPSEnabled && shouldUseGPS) {
			buildAlertMessageNoGps();
		}
	}

	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_disabled_info)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						ComponentName toLaunch = new ComponentName(
								"com.android.settings",
								"com.android.settings.SecuritySettings");
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setComponent(toLaunch);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(intent, 0);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// This static flag affects every report screen until
						// restartGpsWorkingTime() is called.
						shouldUseGPS = false;
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// A restart not caused by a sub-activity result re-arms the GPS window for the next
		// onResume().
		if(isSubActivityWasCalled)
		{
			isSubActivityWasCalled = false;
		}
		else
			gpsWorkingTimeRestart = true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    isSubActivityWasCalled = true;
	    if (resultCode == RESULT_OK) 
	    {
	    	// The gallery and camera branches each clear the other's field, so at most one of
	    	// selectedImagePath and cameraImage holds the attached image.
	    	if(requestCode == PICTURE_WAS_SELECTED)
	    	{
		    	cameraImage = null;
	            Uri selectedImageUri = data.getData();
	            // If the media query yields no path, the preview is left unchanged.
	            selectedImagePath = getPath(selectedImageUri);
	            
	            if(selectedImagePath != null)
	            	addPhotoButton.setImageBitmap(ImageUtils.getBitmapByPath(selectedImagePath));
	    	}
	    	if(requestCode == PHOTO_WAS_SELECTED)
	    	{
	    		selectedImagePath = null;
	    		Bitmap photoImage = (Bitmap) data.getExtras().get("data");
	    		// Both dimensions are forced to 800, so the camera thumbnail is stretched to a
	    		// square without keeping its aspect ratio.
	    		cameraImage = Bitmap.createScaledBitmap(photoImage, 800, 800, true);
				addPhotoButton.setImageBitmap(cameraImage);
	    	}
	    }
	}

	protected void showActionsDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = ViewUtils.loadLayout(getApplicationContext(), R.layout.report_image_dialog);

		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		final Button openGalleryButton = (Button) layout.findViewById(R.id.report_open_gallery_button);
		openGalleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				openPicturesGallery();
			}
		});
		
		final Button takePhotoButton = (Button) layout.findViewById(R.id.report_take_photo_button);
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				openStandardPhotoView();
			}
		});
	
		final Button cancelButton = (Button) layout.findViewById(R.id.report_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		
		// The dialog ignores outside taps and Back, so it closes only through its three buttons.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private void openPicturesGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select image"), PICTURE_WAS_SELECTED);
	}
	
	private void openStandardPhotoView() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, PHOTO_WAS_SELECTED);
	}

	protected  void saveBitmapToExternalStorage(Bitmap image, String fileName)
	{
		File path =  Environment.getExternalStorageDirectory();
		File file = new File(path, SERVICE_REQUEST_FILENAME);

		try {
		    path.mkdirs();
		    // The bitmap is compressed to JPEG at quality 75 in memory, then written in one call.
		    // A write failure is only logged.
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    image.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		    OutputStream os;
		    os = new FileOutputStream(file);
		    os.write(baos.toByteArray());
		    os.close();
		} catch (IOException e) {
		    Log.w("ExternalStorage", "Error writing " + file, e);
		}
	}

	protected void plugSpinnerView(final List<String> reportTypes) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.selector_spinner_style, reportTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reportTypeSpinner.setAdapter(adapter);
		reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int location, long l) {
				try{
					// The first selection callback, which setSelection(0) or initial layout can
					// trigger, is skipped. Until the user picks again, currentReportType stays
					// null and no event is registered.
					if(isFirstSpinnerCall){
						isFirstSpinnerCall = false;
						return;
					}
					currentReportType = reportTypes.get(location);
					 if(currentReportType != null){
						 registerCustomGroupEvent(getActivityName() + " feed", getActivityName() + " feed param", currentReportType);
					 }
					 submitReportButton.requestFocus();
				} catch (Exception e) {
					String errorMessage = "Error on item selection" + ((e!=null)?e.getMessage():" ");
					registerErrorEvent(errorMessage);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		reportTypeSpinner.setSelection(0);
	}
	
	/**
	 * Starts true so that plugSpinnerView() ignores exactly one initial selection event.
	 */
	protected boolean isFirstSpinnerCall = true;
	protected void closeProgressDialog() {
		try {
			// Exceptions from dismiss() are swallowed, so this can be called when the dialog is
			// not showing.
			if(progress != null)
				progress.dismiss();
		} catch (Exception e) {
		}
	}
	
	private String getPath(Uri uri) {
		String path = null;
	    String[] projection = { MediaStore.Images.Media.DATA };
	    // Only the DATA column is requested. A null cursor makes the method return null.
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if(cursor != null)
	    {
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    path = cursor.getString(column_index);
	    }
	    return path;
	}

	
	protected String getImageNameFromUri(String imagePath)
	{
		String imageName = null;
		if(imagePath == null)
			return imageName;
		
		// Example: for "/sdcard/DCIM/Camera/img.jpg", "/Camera" is found at 12, and substring(20)
		// yields "img.jpg". A path without the folder, or starting with it, returns null.
		int index = imagePath.indexOf(CAMERA_FOLDER); 
		if(index == -1 || index <= 0 || index >= imagePath.length())
			return imageName;
		
		// skips "/Camera/" including the trailing slash
		imageName = imagePath.substring(index + 8, imagePath.length());
		return imageName;
	}

}
