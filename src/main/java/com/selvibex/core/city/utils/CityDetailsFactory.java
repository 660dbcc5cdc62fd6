/*
 * Builds DetailItem objects. Each pairs an icon resource and upper and lower text with a Runnable
 * that, when run, dials a phone, adds a calendar event, opens a website, composes an email or
 * shows a place on Google Maps. The factory methods only capture their arguments; the Intents are
 * built and started when the Runnable runs. Every Intent started here carries
 * FLAG_ACTIVITY_NEW_TASK, which lets it start from a non-activity context.
 */
package com.selvibex.core.city.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;

import com.selvibex.core.R;
import com.selvibex.core.city.entities.CalendarEntity;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CityDetailsFactory {
	public static DetailItem getPhoneItem(final Context appContext,
			final String phone) {
		// The lower text is empty; the number is shown as given and used unchanged in the tel:
		// URI.
		DetailItem phoneItem = new DetailItem(appContext,
				R.drawable.detail_phone, phone, "", new Runnable() {

					@Override
					public void run() {
						makePhoneCall(appContext, phone);
					}
				});

		return phoneItem;
	}

	public static DetailItem getDateItem(final Context appContext,
			final CalendarEntity calendarItem) {
		// hh gives a zero-padded 12-hour value and a adds the AM/PM marker, in the default locale
		// and time zone. The start date must be non-null here, while addEventToCalendar skips a
		// null start.
		SimpleDateFormat displayFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");
		DetailItem startItem = new DetailItem(appContext,
				R.drawable.detail_datetime,
				displayFormat.format(calendarItem.getStartDate()), "",
				new Runnable() {

					@Override
					public void run() {
						addEventToCalendar(appContext, calendarItem);
					}
				});

		return startItem;
	}

	public static DetailItem getWebsiteItem(final Context appContext,
			final String websiteUrl) {
		DetailItem item = new DetailItem(appContext, R.drawable.detail_website,
				websiteUrl, "", new Runnable() {

					@Override
					public void run() {
						// The scheme check and prefix are applied at tap time; the item displays
						// the URL exactly as passed.
						goToWebsite(appContext, getFullWebsiteUrl(websiteUrl));
					}
				});

		return item;
	}

	public static DetailItem getEmailItem(final Context appContext,
			final String email) {
		DetailItem item = new DetailItem(appContext, R.drawable.detail_email,
				email, "", new Runnable() {

					@Override
					public void run() {
						ViewUtils.email(
								appContext, new String[] { email }, "", "");
					}
				});

		return item;
	}

	/**
	 * The text is chosen in order of priority: street with city, state and zip first, then the
	 * latitude and longitude pair, then address, then location name. If none applies, both lines
	 * stay empty and the address icon is kept.
	 */
	public static DetailItem getLocationItem(final Context appContext,
			final String locationName, final String latitude,
			final String longitude, String street, String name,
			String city, String state, String zipCode, String address) {
		final StringBuilder upperText = new StringBuilder("");
		final StringBuilder lowerText = new StringBuilder("");
		int imageResource = R.drawable.detail_address;
		// With a street but no city or state, the lower line falls back to the fixed defaults
		// "Ogden, UT". A zip is appended only when one is present.
		if (ValidUtils.isNotEmptyString(street)) {
			upperText.append(street);
			if (ValidUtils.isNotEmptyString(city)) {
				lowerText.append(city);
			} else {
				lowerText.append("Ogden");
			}
			if (ValidUtils.isNotEmptyString(state)) {
				lowerText.append(", ").append(state);
			} else {
				lowerText.append(", ").append("UT");
			}
			if (ValidUtils.isNotEmptyString(zipCode))
				lowerText.append(", ").append(zipCode);

		} else if (!ValidUtils.checkTextFieldsOnEmpty(latitude, longitude)) {
			imageResource = R.drawable.detail_lat_long;
			upperText.append(latitude);
			lowerText.append(longitude);

		} else if (ValidUtils.isNotEmptyString(address)) {
			upperText.append(address);
		} else if (ValidUtils.isNotEmptyString(locationName)) {
			upperText.append(locationName);
		}

		return new DetailItem(appContext, imageResource,
				upperText.toString(), lowerText.toString(), new Runnable() {

					@Override
					public void run() {
						// The two lines are joined with a comma at tap time. For example, upper
						// "Main St" and lower "Ogden, UT" give "Main St,Ogden, UT", and an empty
						// lower line leaves a trailing comma.
						String address = null;
						if (upperText.toString() != null) {
							address = upperText.toString();
						}
						if (lowerText.toString() != null) {
							address = address + "," + lowerText.toString();
						}
						openGoogleMap(appContext, address, latitude, longitude);
					}
				});
	}

	/**
	 * ACTION_CALL dials at once rather than opening the dialer, and Android requires the
	 * CALL_PHONE permission for it. Without that permission startActivity throws
	 * SecurityException, which is not caught here.
	 */
	private static void makePhoneCall(Context appContext, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	private static void goToWebsite(Context appContext, String websiteUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(websiteUrl));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	private static String getFullWebsiteUrl(String url) {
		String webUrl = url;
		if (!url.contains("http://") && !url.contains("https://")) {
			webUrl = "http://" + url;
		}
		return webUrl;
	}

	/**
	 * CRLF pairs are removed and spaces become %20, with no other escaping. The
	 * "latitude,longitude" query is used only when address is null. If no app can handle the
	 * Intent, the ActivityNotFoundException is swallowed and nothing happens.
	 */
	private static void openGoogleMap(Context appContext, String address,
			String latitude, String longitude) {
		String googleMapsString = "http://maps.google.com/?q=";

		if (address != null) {
			String a = address.replace("\r\n", "");
			googleMapsString += a.replace(" ", "%20");
		} else {
			googleMapsString += latitude + "," + longitude;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(googleMapsString));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.putExtra(Browser.EXTRA_APPLICATION_ID,
				appContext.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			appContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * The event is written straight to the calendar content provider, with optional fields added
	 * only when non-empty or non-null. Any exception, including a missing calendar write
	 * permission, ends in the "not added" toast instead of reaching the caller.
	 */
	private static void addEventToCalendar(Context appContext,
			CalendarEntity calendarItem) {
		try {
			ContentValues event = new ContentValues();
			event.put("calendar_id", 1);
			if (ValidUtils.isNotEmptyString(calendarItem.getTitle()))
				event.put("title", calendarItem.getTitle());
			if (ValidUtils.isNotEmptyString(calendarItem.getDescription()))
				event.put("description", calendarItem.getDescription());
			if (ValidUtils.isNotEmptyString(calendarItem.getLocationName()))
				event.put("eventLocation", calendarItem.getLocationName());
			if (calendarItem.getStartDate() != null)
				event.put("dtstart", calendarItem.getStartDate().getTime());
			if (calendarItem.getEndDate() != null) {
				event.put("dtend", calendarItem.getEndDate().getTime());
			}
			// The calendar provider refuses an event without a time zone.
			event.put("eventTimezone", TimeZone.getDefault().getID());
			event.put("transparency", 0);
			event.put("visibility", 0);
			event.put("hasAlarm", 1);

			Uri eventsUri;
			// FROYO is API level 8; older releases exposed events under the "calendar" authority
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				eventsUri = Uri.parse("content://com.android.calendar/events");
			} else {
				eventsUri = Uri.parse("content://calendar/events");
			}
			appContext.getContentResolver().insert(eventsUri, event);

			ViewUtils
					.showShortToast(appContext, R.string.calendar_event_was_added);
		} catch (Exception e) {
			ViewUtils.showShortToast(appContext, R.string.calendar_event_was_not_added);
		}
	}
}
