/*
 * Builds request URLs and form parameters for the city listing, search, calendar, movie-time and
 * 311 report endpoints. Each method hands them to the inherited executeWrappedGetRequest or
 * executeWrappedPostRequest with the caller's callback, so results arrive through that callback
 * rather than as return values. Listing and search requests are rooted at the listing URL from
 * AppConfig, while calendar, movie, 311 and image upload requests use the fixed host from
 * getOgdenHostUrl. Photo upload is the exception: sendPhotoAndGetUrl posts the bytes itself,
 * blocks until the server replies, and returns the media URL parsed from that reply.
 */
package com.selvibex.core.city.utils;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ValidUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class CityHttpUtils extends AppHttpUtils  {

	/**
	 * The form keys reportIssue posts include ADDRESS, COMMENTS, EMAIL, FIRST_NAME, LAST_NAME,
	 * PHONE, MEDIA_URL, LATITUDE, LONGITUDE, JURISDICTION and SERVICE_CODE.
	 */
	public static final String ADDRESS = "address";

	private static final String API_CATEGORIES = "/api/categories";

	public static final String API_SEARCH = "/api/search";

	public final static String API_ID = "/api/id/:";

	public static final String APP_VERSION = "app[version]";

	public static final String BRAND = "brand";

	public static final String COMMENTS = "comments";

	public static final String EMAIL = "email";

	public static final String FIRST_NAME = "first_name";

	public static final String JURISDICTION = "jurisdiction_id";

	public static final String LAST_NAME = "last_name";

	public static final String LATITUDE = "lat";

	public static final String LONGITUDE = "long";

	public static final String MEDIA_URL = "media_url";

	public static final String PHONE = "phone";

	public static final String SERVICE_CODE = "service_code";

	/**
	 * Both search builders send this as the per_page value; it is kept as a string because the
	 * parameter map maps String to String.
	 */
	private static final String PER_PAGE_COUNT = "500";

	private static final String GOOGLE_CALENDAR_URL = "https://www.google.com/calendar/feeds/calendar%40mail.example/private-YOUR_CALENDAR_KEY/full?alt=jsonc";

	public static final String TAG = "CityHttpUtils";

	public static final String PER_PAGE = "per_page";

	public static final String QUERY = "query";

	/**
	 * Posts only the api_key to the categories endpoint under the configured listing URL. The
	 * overloads below differ only in taking a complete URL or in adding the manual ordering sort.
	 */
	public static void getAllCategories (AsyncCallback<?> callback, String apiKey) {
		Map<String, String> params = getEmptyParams();
		params.put("api_key", apiKey);
		String url = getListingUrl() + API_CATEGORIES;
		executeWrappedPostRequest(url, params, callback);
	}

	/**
	 * The url is used as given, and API_CATEGORIES is not appended, so the caller must pass the
	 * full endpoint.
	 */
	public static void getAllCategories (AsyncCallback<?> callback, String apiKey, String url) {
		Map<String, String> params = getEmptyParams();
		params.put("api_key", apiKey);
		executeWrappedPostRequest(url, params, callback);
	}

	public static void getAllCategories (AsyncCallback<?> callback, String apiKey, boolean isOrdering) {
		Map<String, String> params = getEmptyParams();
		params.put("api_key", apiKey);
		// Only true adds sort=manual_ordering; false sends no sort key at all.
		if (isOrdering) {
			params.put("sort", "manual_ordering");
		}
		String url = getListingUrl() + API_CATEGORIES;
		executeWrappedPostRequest(url, params, callback);
	}

	/**
	 * Delegates with isOrdering false, so the search carries no sort key.
	 */
	public static void getCategoryData (AsyncCallback<?> callback, String apiKey, String field, String primarySearchTerm, String secondarySearchTerm) {
		getCategoryData(callback, apiKey, field, primarySearchTerm, secondarySearchTerm, false);
	}

	/**
	 * Without a field argument this overload routes to the variant that uses the primary term as
	 * the raw query. The same two terms therefore give a different query: "pools" and "open"
	 * become "pools AND (open)" here, not "category: pools AND (open)".
	 */
	public static void getCategoryData (AsyncCallback<?> callback, String apiKey, String primarySearchTerm, String secondarySearchTerm) {
		getCategoryData(callback, apiKey, primarySearchTerm, secondarySearchTerm, false);
	}

	/**
	 * Terms are joined in order. For example, field "parks", primary "pools" and secondary "open"
	 * give "category:parks AND category: pools AND (open)"; without the field, "category: pools AND
	 * (open)". The secondary term is parenthesised so any OR inside it stays grouped under the AND.
	 */
	public static void getCategoryData (AsyncCallback<?> callback, String apiKey, String field, String primarySearchTerm, String secondarySearchTerm, boolean isOrdering) {
		Map<String, String> params = getEmptyParams();
		params.put("api_key", apiKey);
		params.put(PER_PAGE, PER_PAGE_COUNT);
		// query stays null until a non-empty term is found, and each later term is joined with AND
		// only when something precedes it, so the result never starts with AND.
		String query = null;
		if (ValidUtils.isNotEmptyString(field)) {
			query ="category:"+field;
		}
		if (ValidUtils.isNotEmptyString(primarySearchTerm)) {
			query =(query == null ? "" : query+" AND ")+"category: "+primarySearchTerm;
		}
		if (ValidUtils.isNotEmptyString(secondarySearchTerm)) {
			query =(query == null ? "" : query+" AND ")+"("+secondarySearchTerm+")";
		}
		
		// When every term is empty, no query key is sent and the request carries only api_key,
		// per_page and the optional sort.
		if (query != null) {
			params.put(QUERY, query);
		}

		if (isOrdering) {
			params.put("sort", "manual_ordering");
		}
		String url = getListingUrl() + API_SEARCH;
		executeWrappedPostRequest(url, params, callback);
	}

	/**
	 * Here primarySearchTerm is the query itself, with no "category:" prefix. Primary "parks" and
	 * secondary "open" give "parks AND (open)"; secondary "open" alone gives "(open)".
	 */
	public static void getCategoryData (AsyncCallback<?> callback, String apiKey, String primarySearchTerm, String secondarySearchTerm, boolean isOrdering) {
		Map<String, String> params = getEmptyParams();
		params.put("api_key", apiKey);
		params.put(PER_PAGE, PER_PAGE_COUNT);
		String query = null; 
		if (ValidUtils.isNotEmptyString(primarySearchTerm)) {
			query =primarySearchTerm;
		}
		if (ValidUtils.isNotEmptyString(secondarySearchTerm)) {
			query =(query == null ? "" : query+" AND ")+"("+secondarySearchTerm+")";
		}
		if (query != null) {
			params.put(QUERY, query);
		}
		if (isOrdering) {
			params.put("sort", "manual_ordering");
		}
		// Both search variants post to API_SEARCH, whereas the category listing posts to
		// API_CATEGORIES.
		String url = getListingUrl() + API_SEARCH;
		executeWrappedPostRequest(url, params, callback);
	}

	/**
	 * Requests the fixed GOOGLE_CALENDAR_URL with no parameters; the overload below takes any feed
	 * URL instead.
	 */
	public static void getGoogleCalendarData (AsyncCallback<?> callback) {
		executeWrappedGetRequest(GOOGLE_CALENDAR_URL, null, callback);
	}

	public static void getGoogleCalendarData (String calendarUrl, AsyncCallback<?> callback) {
		executeWrappedGetRequest(calendarUrl, null, callback);
	}

	/**
	 * Reads AppConfig on each call rather than caching the value, so a changed listing URL applies
	 * to the next request.
	 */
	private static String getListingUrl() {
		return AppConfig.instance().getListingUrl();
	}
	
	/**
	 * A non-empty permalink selects the subtype listing; null or empty falls back to the whole
	 * Restaurant listing. For example, permalink "pizza" with search "thin" requests
	 * /businesses/subtypes/pizza/listing.json with count=100 and &search=thin appended.
	 */
	public static void getRestaurants(AsyncCallback<?> callback, String category_permalink, String searchText) {
		String searchparam = getFilterParam(searchText);
		if (ValidUtils.isNotEmptyString(category_permalink)) {
			executeWrappedGetRequest(getCityHostUrl()+"/businesses/subtypes/"+category_permalink+"/listing.json?api_key=123&count=100"+searchparam, null, callback);
		}
		else executeWrappedGetRequest(getCityHostUrl()+"/businesses/Restaurant/listing.json?api_key=123&count=100"+searchparam, null, callback);
	}
	
	/**
	 * Uses the same subtype path as getRestaurants, so a given permalink gives an identical URL in
	 * both methods; only the fallback differs, here the Business listing.
	 */
	public static void getShops(AsyncCallback<?> callback, String category_permalink, String searchText) {
		String searchparam = getFilterParam(searchText);
		if (ValidUtils.isNotEmptyString(category_permalink)) {
			executeWrappedGetRequest(getCityHostUrl()+"/businesses/subtypes/"+category_permalink+"/listing.json?api_key=123&count=100"+searchparam, null, callback);
		}
		else executeWrappedGetRequest(getCityHostUrl()+"/businesses/Business/listing.json?api_key=123&count=100"+searchparam, null, callback);
	}
	
	/**
	 * Recreation and attractions place the permalink directly after the section name, with no
	 * subtypes segment.
	 */
	public static void getRecreations(AsyncCallback<?> callback, String category_permalink, String searchText) {
		String searchparam = getFilterParam(searchText);
		if (ValidUtils.isNotEmptyString(category_permalink)) {
			executeWrappedGetRequest(getCityHostUrl()+"/recreation/"+category_permalink+"/listing.json?api_key=123&count=100"+searchparam, null, callback);
		}
		else executeWrappedGetRequest(getCityHostUrl()+"/recreation/listing.json?api_key=123&count=100"+searchparam, null, callback);
	}
	
	public static void getAttractions(AsyncCallback<?> callback, String category_permalink, String searchText) {
		String searchparam = getFilterParam(searchText);
		if (ValidUtils.isNotEmptyString(category_permalink)) {
			executeWrappedGetRequest(getCityHostUrl()+"/attractions/"+category_permalink+"/listing.json?api_key=123&count=100"+searchparam, null, callback);
		}
		else executeWrappedGetRequest(getCityHostUrl()+"/attractions/listing.json?api_key=123&count=100"+searchparam, null, callback);
	}

	/**
	 * Follows the same fetch pattern but takes no category: a single directory listing capped at
	 * count=100, with an optional search.
	 */
	public static void getCityHelpItems(AsyncCallback<?> callback, String searchText) {
		String searchparam = getFilterParam(searchText);
		executeWrappedGetRequest(getCityHostUrl()+"/citydirectory/directory.json?api_key=123&count=100"+searchparam, null, callback);
	}

	public static void getCalendarItems(AsyncCallback<?> callback, String searchText) {
		String searchparam = getFilterParam(searchText);
		executeWrappedGetRequest(getOgdenHostUrl()+"/calendar/events.json?api_key=123&count=100"+searchparam, null, callback);
	}
	
	/**
	 * Theaters and movies ask for count=1000, ten times the cap used by the listing endpoints.
	 */
	public static void getTheaters (AsyncCallback<?> callback, String searchText) {
		String searchparam = getFilterParam(searchText);
		executeWrappedGetRequest(getOgdenHostUrl()+"/movietimes/theaters.json?api_key=123&count=1000"+searchparam, null, callback);
	}
	
	/**
	 * The permalink is concatenated into the path, so a null value becomes the text "null" in the
	 * URL.
	 */
	public static void getTheaterInfo (AsyncCallback<?> callback, String permalink) {
		executeWrappedGetRequest(getOgdenHostUrl()+"/movietimes/theaters/" + permalink +"/showtimes.json?api_key=123", null, callback);
	}
	
	public static void getMovies (AsyncCallback<?> callback, String searchText) {
		String searchparam = getFilterParam(searchText);
		executeWrappedGetRequest(getOgdenHostUrl()+"/movietimes/movies.json?api_key=123&count=1000"+searchparam, null, callback);
	}

	/**
	 * Takes no search text: all showtimes are requested in one call.
	 */
	public static void getShowTimes (AsyncCallback<?> callback) {
		executeWrappedGetRequest(getOgdenHostUrl()+"/movietimes/showtimes.json?api_key=123&count=1000", null, callback);
	}

	public static void getMovieInfo(AsyncCallback<?> callback, String permalink) {
		executeWrappedGetRequest(getOgdenHostUrl()+"/movietimes/movies/" + permalink + "/showtimes.json?api_key=123", null, callback);
	}
	
	/**
	 * The subtype and type lists share the count=100 cap and take no search text.
	 */
	public static void getShoppingsSubtypes(AsyncCallback<?> callback) {
		executeWrappedGetRequest(getCityHostUrl()+"/businesses/Business/subtypes.json?api_key=123&count=100", null, callback);
	}

	public static void getRestaurantsSubtypes(AsyncCallback<?> callback) {
		executeWrappedGetRequest(getCityHostUrl()+"/businesses/Restaurant/subtypes.json?api_key=123&count=100", null, callback);
	}
	
	public static void getAttractionsSubtypes(AsyncCallback<?> callback) {
		executeWrappedGetRequest(getCityHostUrl()+"/attractions/types.json?api_key=123&count=100", null, callback);
	}
	
	public static void getRecreationSubtypes(AsyncCallback<?> callback) {
		executeWrappedGetRequest(getCityHostUrl()+"/recreation/types.json?api_key=123&count=100", null, callback);
	}

	/**
	 * Fetches the 311 service list; unlike the other requests, it carries no api_key.
	 */
	public static void getReportTypes(AsyncCallback<?> callback) {
		executeWrappedGetRequest(getOgdenHostUrl()+"/311/services.json", null, callback);
	}
	
	/**
	 * Builds the 311 form. Every optional field is added only when non-empty, so blank keys are
	 * never posted, and the api_key and jurisdiction values are fixed rather than supplied by the
	 * caller.
	 */
	public static void reportIssue(AsyncCallback<?> callback, 
			String lat, 
			String longi, 
			String serviceCode, 
			String comments, 
			String address, 
			String firstName,
			String lastName, 
			String email, 
			String phone, 
			String mediaUrl) {

		Map<String, String> params = getEmptyParams();
		// lat and longi are added or skipped together, decided by a single isNotEmpty check on
		// both.
		if (isNotEmpty(lat, longi)) { 
			params.put(LATITUDE, lat);  
			params.put(LONGITUDE, longi);  
		}
		params.put("api_key", "123");
		params.put(JURISDICTION, "jurisdiction.example");
		if (isNotEmpty(serviceCode))
			params.put(SERVICE_CODE, serviceCode);
		if (isNotEmpty(comments))
			params.put(COMMENTS, comments);
		if (isNotEmpty(address))
			params.put(ADDRESS, address);
		if (isNotEmpty(firstName))
			params.put(FIRST_NAME, firstName);
		if (isNotEmpty(lastName))
			params.put(LAST_NAME, lastName);
		if (isNotEmpty(email))
			params.put(EMAIL, email);
		if (isNotEmpty(phone))
			params.put(PHONE, phone);
		if (isNotEmpty(mediaUrl))
			params.put(MEDIA_URL, mediaUrl);

		// Posted to the fixed host, not the configured listing URL.
		executeWrappedPostRequest(getOgdenHostUrl() + "/311/requests.json", params, callback);
	}
	
	/**
	 * Returns null when the upload fails, because sendPhoto then yields null and getMediaUrl
	 * passes null through without parsing. The caller blocks until the server replies.
	 */
	public static String sendPhotoAndGetUrl (byte[] data) {
		String uploadURL = getOgdenHostUrl() + "/ImageUpload/postimage.json";
		return getMediaUrl(sendPhoto(uploadURL, data));
	}
	
	/**
	 * Null gives an empty string, so callers can append the result unconditionally. "pizza" gives
	 * "&search=pizza", "fish & chips" gives "&search=fish+%26+chips", and an empty string still
	 * adds "&search=".
	 */
	private static String getFilterParam(String searchText) {
		String searchparam = "";
		if (searchText != null) {
			searchparam = "&search=" + encode(searchText);
		}
		return searchparam;
	}
	private static String getCityHostUrl(){
		return AppConfig.instance().getListingUrl();
	}
	
	private static String getOgdenHostUrl(){
		return "https://api.city.example";
	}
	
	// Uploads the image as multipart form data; returns the response body, or null on any failure.
	// The client is shut down afterwards, which also closes its connection.
	private static String sendPhoto (String urlString, byte[] data) {

		String message = null;
		// A new client is created for each upload, so no connection state is shared between calls.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postRequest = new HttpPost(urlString);

			// The bytes are labelled as a JPEG named capture.jpg whatever they contain, and are
			// sent in the form field "uploaded".
			ByteArrayBody bab = new ByteArrayBody(data, "image/jpeg", "capture.jpg");

			MultipartEntity reqEntity = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE );
			reqEntity.addPart("uploaded", bab);
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			message = getMessageFromResponse(response);

		} catch(Throwable t) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return message;
	}
	
	/**
	 * Only a non-null body reaches CityJSONParser.
	 */
	private static String getMediaUrl(String jsonString) {
		return jsonString == null ? null : CityJSONParser.getMediaUrl(jsonString);
	}
	
	/**
	 * Lines are appended without separators, so line breaks in the body are dropped. The body is
	 * decoded as UTF-8 whatever charset the response declares.
	 */
	private static String getMessageFromResponse(HttpResponse response) throws UnsupportedEncodingException, IllegalStateException, IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
}
