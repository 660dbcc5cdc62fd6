/*
 * Exercises the service-request screen end to end: it is reached from the first tab's options menu
 * after a user is stored, loads report types into a spinner, fills position and contact from a GPS
 * fix and the stored user, and submits through a progress dialog followed by an answer dialog.
 * What was filed is read back from the server as JSON, including a photo taken by camera or picked
 * from the gallery. Other cases cover server refusal, required fields, saving a photo to external
 * storage and the prompt shown when GPS is off.
 */
package com.selvibex.ogden.views.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.selvibex.core.AppManager;
import com.selvibex.core.TestSupport;
import com.selvibex.core.city.entities.ReportTypeEntity;
import com.selvibex.core.city.views.CityReportView;
import com.selvibex.core.entities.UserItem;
import com.selvibex.ogden.R;
import com.selvibex.ogden.views.SetupView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ReportViewTest {

	/**
	 * Robolectric's spinner reports setSelection to the listener at once; a device's reports it
	 * after the next layout, once per change, which the screen's first-call flag counts on.
	 */
	private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

	@Before
	public void reset() {
		TestSupport.freshStart();
		// Set before any activity is built so the spinner reports selections the device way for
		// the whole test; the matching @After clears it so other test classes get Robolectric's
		// default.
		System.setProperty(REAL_SPINNER, "true");
	}

	@After
	public void spinner() {
		System.clearProperty(REAL_SPINNER);
	}

	/**
	 * Starts the app, signs Ann in and opens "service requests" from the menu of the first tab.
	 */
	private static ActivityController<ReportView> openFromMenu() {
		// The setup screen starts the first tab; its started intent is replayed into a real tab
		// activity below.
		SetupView setup = Robolectric.buildActivity(SetupView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		UserItem ann = new UserItem();
		ann.setName("Ann");
		ann.setEmail("ann@mail.example");
		// The user is stored before the report screen exists, which is what lets it prefill the
		// contact fields checked in the GPS test.
		AppManager.instance().user().storeUserData(ann);
		Activity tab = Robolectric.buildActivity(CategoryListView.class, shadowOf(setup).getNextStartedActivity()).setup().get();
		tab.openOptionsMenu();
		shadowOf(tab).clickMenuItem(R.id.menu_item_service_requests);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(ReportView.class.getName(), intent.getComponent().getClassName());
		// The controller is returned unbuilt so each test decides whether to just set it up or, as
		// the GPS-off case does, recreate it later.
		return Robolectric.buildActivity(ReportView.class, intent);
	}

	/** Waits for the report types and chooses the one at the position. */
	private static Spinner choose(ReportView view, int position) {
		Spinner types = (Spinner) view.findViewById(R.id.report_selector_button);
		// A count above one means the types have arrived next to the placeholder at position 0.
		TestSupport.waitFor(() -> types.getCount() > 1);
		types.setSelection(position);
		// An already-true wait, used after other steps whose effect arrives through later work
		// too, lets the deferred selection report land before the spinner is returned.
		TestSupport.waitFor(() -> true);
		return types;
	}

	private static String text(ReportView view, int id) {
		return ((EditText) view.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog that follows the progress dialog. */
	private static AlertDialog answer() {
		// ProgressDialog is itself an AlertDialog, so while submitting it is the latest alert;
		// waiting until it is replaced yields the answer dialog.
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static JSONObject filed(String id) throws Exception {
		try (InputStream in = new URL("https://api.city.example/311/requests/" + id + ".json").openStream()) {
			// The server answers with an array and only its first object is read; an empty array
			// makes getJSONObject throw.
			return new JSONArray(new String(in.readAllBytes(), "UTF-8")).getJSONObject(0);
		}
	}

	@Test
	public void filesRequestWithGpsFixAndContact() throws Exception {
		ReportView view = openFromMenu().setup().get();
		// Position 0 holds the placeholder, so 1 is the first real type.
		Spinner types = choose(view, 1);
		assertEquals("Select a report type", types.getItemAtPosition(0).toString());
		assertEquals("Pothole", types.getSelectedItem().toString());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.22304567);
		fix.setLongitude(-111.97381234);
		fix.setAccuracy(5f);
		// The fix goes through the shadow of the screen's own LocationManager, as if the GPS
		// provider had reported it.
		shadowOf((LocationManager) view.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TestSupport.waitFor(() -> true);
		// The display cuts rather than rounds: 41.22304567 shows as 41.22304 and -111.97381234 as
		// -111.973, while the filed request keeps every digit.
		assertEquals("Latitude 41.22304\nLongitude -111.973\nGPS accurate to 5.0m", text(view, R.id.report_gps_edit_text));
		assertEquals("Ann", text(view, R.id.report_first_name_edittext));
		assertEquals("ann@mail.example", text(view, R.id.report_email_edittext));
		((EditText) view.findViewById(R.id.report_about_issue)).setText("Deep hole");

		view.findViewById(R.id.report_submit_issue_button).performClick();
		AlertDialog answer = answer();
		assertEquals("Your service request's id is 293944", shadowOf(answer).getMessage().toString());
		JSONObject request = filed("293944");
		assertEquals("001", request.getString("service_code"));
		assertEquals("41.22304567", request.getString("lat"));
		assertEquals("-111.97381234", request.getString("long"));
		assertEquals("Deep hole", request.getString("description"));
		assertEquals("Ann", request.getString("first_name"));
		assertEquals("ann@mail.example", request.getString("email"));
		// With a GPS fix and the location field left empty, the request carries coordinates and no
		// address.
		assertFalse(request.has("address"));
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the answer closes the report screen.
		TestSupport.waitFor(view::isFinishing);
	}

	/** Taps the photo button, then the dialog's button, and answers the activity it starts. */
	private static void addPhoto(ReportView view, int button, Intent result) {
		view.findViewById(R.id.report_photo).performClick();
		// The photo button opens a dialog whose buttons choose camera or gallery; the activity
		// that choice starts is then answered with RESULT_OK and the given data.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		shadowOf(view).receiveResult(shadowOf(view).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	private static Bitmap shown(ReportView view) {
		// Reads back the bitmap the photo button now displays; a drawable that is not a
		// BitmapDrawable would throw ClassCastException here.
		return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.report_photo)).getDrawable()).getBitmap();
	}

	/** Files a request about 25th and Grant and returns what the server keeps of it. */
	private static JSONObject submit(ReportView view) throws Exception {
		// Type 1 and a typed location pass both required checks, so the request goes through; it
		// is read back as 293944, the id the answer dialog reports in the GPS test.
		choose(view, 1);
		((EditText) view.findViewById(R.id.report_about_location)).setText("25th and Grant");
		view.findViewById(R.id.report_submit_issue_button).performClick();
		answer();
		return filed("293944");
	}

	/** The width of the JPEG the request's media_url serves. */
	private static int sentWidth(JSONObject request) throws Exception {
		try (InputStream in = new URL(request.getString("media_url")).openStream()) {
			// ImageIO.read returns null for data it cannot decode, which would fail here with a
			// NullPointerException.
			return ImageIO.read(in).getWidth();
		}
	}

	@Test
	public void photoTakenIsShownAndSentWithTheRequest() throws Exception {
		ReportView view = openFromMenu().setup().get();
		// The camera answer is a 60 by 40 thumbnail in the data extra.
		addPhoto(view, R.id.report_take_photo_button,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		// The photo is shown at 800 by 800 though the thumbnail was 60 by 40, and the sent JPEG
		// keeps that 800 width.
		assertEquals(800, shown(view).getWidth());
		assertEquals(800, shown(view).getHeight());

		JSONObject request = submit(view);
		// The request records where the uploaded image was stored; this first upload gets image 1.
		assertEquals("https://api.city.example/ImageUpload/images/1.jpg", request.getString("media_url"));
		assertEquals(800, sentWidth(request));
	}

	@Test
	public void galleryPictureReplacesThePhoto() throws Exception {
		// A 320 by 240 JPEG is written to a temporary file, deleted when the JVM exits, and the
		// provider below points at it.
		File picture = File.createTempFile("picked", ".jpg");
		picture.deleteOnExit();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "jpg", picture);
		ReportView view = openFromMenu().setup().get();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// the device's media store: the picture's file path in its DATA column
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri u, String[] columns, String where, String[] args, String order) {
				// The row holds one value, so the screen's query must ask for exactly one column;
				// MatrixCursor rejects a row whose length differs from its columns.
				MatrixCursor row = new MatrixCursor(columns);
				row.addRow(new Object[] {picture.getPath()});
				return row;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri u) {
				return null;
			}

			@Override
			public Uri insert(Uri u, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri u, String where, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri u, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
		// A camera photo is added first so the gallery pick can be seen replacing it.
		addPhoto(view, R.id.report_take_photo_button,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		addPhoto(view, R.id.report_open_gallery_button, new Intent().setData(uri));
		// decoded at an eighth of its size
		assertEquals(40, shown(view).getWidth());

		// 320 divided by eight gives the 40-pixel width, both on screen and in the uploaded JPEG,
		// in place of the camera photo's 800.
		assertEquals(40, sentWidth(submit(view)));
	}

	@Test
	public void serverErrorKeepsTheForm() {
		ReportView view = openFromMenu().setup().get();
		// a type the city has withdrawn since the list came: the server refuses it
		((ReportTypeEntity) choose(view, 2).getSelectedItem()).setServiceCode("009");
		((EditText) view.findViewById(R.id.report_about_location)).setText("25th and Grant");
		// Submitting with the refused code brings a toast instead of the answer dialog, and the
		// screen neither closes nor clears what was typed.
		view.findViewById(R.id.report_submit_issue_button).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your request wasn't sent. Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(view.isFinishing());
		assertEquals("25th and Grant", text(view, R.id.report_about_location));
	}

	@Test
	public void typeAndLocationAreRequired() {
		ReportView view = openFromMenu().setup().get();
		Spinner types = (Spinner) view.findViewById(R.id.report_selector_button);
		// The types are waited for first so the checks below run against a loaded list.
		TestSupport.waitFor(() -> types.getCount() > 1);
		View submit = view.findViewById(R.id.report_submit_issue_button);
		submit.performClick();
		assertEquals("Please choose the type of request", message());
		choose(view, 3);
		// With a type but no location, the location message comes next: the type is checked before
		// the location.
		submit.performClick();
		assertEquals("Please describe where the issue is", message());
		// the placeholder again: no type chosen
		choose(view, 0);
		submit.performClick();
		assertEquals("Please choose the type of request", message());
	}

	@Test
	public void photoIsSavedToExternalStorage() throws Exception {
		ReportView view = openFromMenu().setup().get();
		// The save method is private to the core report screen, so it is called by reflection with
		// a 60 by 40 bitmap and a file name.
		ReflectionHelpers.callInstanceMethod(CityReportView.class, view, "saveBitmapToExternalStorage",
				ClassParameter.from(Bitmap.class, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)),
				ClassParameter.from(String.class, "request.jpg"));
		File saved = new File(Environment.getExternalStorageDirectory(), "service_request_image.jpg");
		// length() is 0 for a file that does not exist, so this checks both that the file was
		// written and that it has content.
		assertTrue(saved.length() > 0);
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void gpsOffAsksToOpenSettingsUntilNo() {
		// GPS is turned off on the application's LocationManager before the screen is built, so
		// the check the screen makes when created sees it disabled.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<ReportView> screen = openFromMenu().setup();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is turned off. Turn it on so we can add your location to the request?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		// Yes starts the system location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());

		// made again (the phone turned), the screen asks again; after "No" it does not
		screen.recreate();
		assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> true);
		screen.recreate();
		// ShadowAlertDialog keeps the most recently created dialog, so finding the same object
		// after recreating means no new prompt was made once No was chosen.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}
}
