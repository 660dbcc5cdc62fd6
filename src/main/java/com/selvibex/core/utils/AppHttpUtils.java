/*
 * Builds every request to the brand server. Each public method fills an ordered params map and
 * hands it to executeWrappedGetRequest or executeWrappedPostRequest. Both drop null values and
 * pass what is left to the shared HttpUtils. Reads go out as GETs with the params in the query;
 * sign-in, updates, votes and mail go out as form POSTs. The static http field is the only shared
 * state, and setHttp must run before any request because every send uses it. The host url is read
 * from AppManager on each call, so a new host applies from the next request on.
 */
package com.selvibex.core.utils;

import com.selvibex.core.AppManager;
import com.selvibex.core.api.AsyncCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Requests to the brand server (AppManager.getHostUrl()). Every call is asynchronous: it goes
 * through the HttpUtils set by the first screen, and the raw response reaches the callback on
 * the UI thread. The paths are the constants below; JSONParserUtils and PollsStorage read the answers.
 */
public class AppHttpUtils {

	/**
	 * These paths are appended to the host url read at call time, so none of them holds the host.
	 */
	private static final String SETTINGS_PATH = "/settings.json";
	private static final String USER_SESSIONS_PATH = "/user_sessions.json";
	private static final String FACEBOOK_SESSIONS_PATH = "/user_sessions/facebook.json";
	private static final String LOGOUT_PATH = "/user_sessions/logout.json";
	private static final String USER_UPDATE_PATH = "/users/update.json";
	private static final String POLLS_PATH = "/polls.json";
	private static final String NEW_POLLS_PATH = "/polls/new.json";
	private static final String VOTES_PATH = "/votes.json";
	private static final String RECURRING_PATH = "/recurring.json";
	private static final String FRIENDS_ASSOCIATE_PATH = "/friends/associate.json";
	private static final String EMAILS_PATH = "/emails.json";

	/**
	 * Form and query names. In a GET the bracketed ones are url-encoded, so app[version] goes out
	 * as app%5Bversion%5D.
	 */
	private static final String BRAND_PARAM = "brand";
	private static final String APP_VERSION_PARAM = "app[version]";
	private static final String USER_CREDENTIALS_PARAM = "user_credentials";
	private static final String EMAIL_PARAM = "email";
	private static final String PASSWORD_PARAM = "password";
	private static final String FACEBOOK_UID_PARAM = "facebook_uid";
	private static final String FACEBOOK_OAUTH_TOKEN_PARAM = "facebook_oauth_token";
	private static final String USER_EMAIL_PARAM = "user[email]";
	private static final String USER_PASSWORD_PARAM = "user[password]";
	private static final String USER_NAME_PARAM = "user[name]";
	private static final String USER_FACEBOOK_UID_PARAM = "user[facebook_uid]";
	private static final String USER_FACEBOOK_OAUTH_TOKEN_PARAM = "user[facebook_oauth_token]";
	private static final String USER_TWITTER_UID_PARAM = "user[twitter_uid]";
	private static final String USER_OAUTH_TOKEN_PARAM = "user[oauth_token]";
	private static final String USER_OAUTH_SECRET_PARAM = "user[oauth_secret]";
	private static final String SERVICE_PARAM = "service";
	private static final String SINCE_PARAM = "since";
	private static final String POLL_OPTION_ID_PARAM = "poll_option_id";
	private static final String OFFERS_SINCE_PARAM = "offers_since";
	private static final String POLLS_SINCE_PARAM = "polls_since";
	private static final String TOPICS_SINCE_PARAM = "topics_since";
	private static final String TWITTER_SEARCHES_SINCE_PARAM = "twitter_searches_since";
	private static final String BLOCKED_USERS_SINCE_PARAM = "blocked_users_since";
	private static final String NAME_PARAM = "name";
	private static final String FRIENDS_PARAM = "friends";
	private static final String TO_PARAM = "to";
	private static final String SUBJECT_PARAM = "subject";
	private static final String BODY_PARAM = "body";

	/**
	 * The text in ad urls that urlWrapper replaces with a random number.
	 */
	private static final String RANDOM_NUMBER_MARK = "RANDOM_NUMBER_HERE";

	/**
	 * Null until setHttp runs, so a request made before then throws NullPointerException.
	 */
	private static HttpUtils http;

	/**
	 * Shared by every urlWrapper call.
	 */
	private static Random random = new Random();

	/**
	 * Set once by the first screen; every request goes through it.
	 */
	public static void setHttp(HttpUtils httpUtils) {
		http = httpUtils;
	}

	/**
	 * Sends a GET. The params, if any, are url-encoded and appended to the url's query (after
	 * '&' when the url already has one); a null params map sends the url as it is.
	 */
	protected static void executeWrappedGetRequest(String url, Map<String, String> params, AsyncCallback<?> callback) {
		StringBuilder fullUrl = new StringBuilder(url);
		if (params != null) {
			// Decides the first separator. Example: url h/settings.json with brand=x and
			// app[version]=2 gives h/settings.json?brand=x&app%5Bversion%5D=2. For url h/a?b=1 the
			// first param is joined with '&' instead of '?'.
			boolean hasQuery = url.indexOf('?') != -1;
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Params without a value are left out.
				if (param.getValue() != null) {
					fullUrl.append(hasQuery ? '&' : '?');
					fullUrl.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
					hasQuery = true;
				}
			}
		}
		// The params are already in the url, so no separate names or values are passed.
		http.executeGetRequestAsync(fullUrl.toString(), null, null, callback);
	}

	/**
	 * Sends the params as a UTF-8 form POST. Params without a value are left out; with none left,
	 * HttpUtils sends a GET instead.
	 */
	protected static void executeWrappedPostRequest(String url, Map<String, String> params, AsyncCallback<?> callback) {
		// A fresh map is filled, so the caller's map is never changed.
		Map<String, String> sentParams = getEmptyParams();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) {
					sentParams.put(param.getKey(), param.getValue());
				}
			}
		}
		// keySet and values of the same map iterate in the same order, so names[i] is the name of
		// values[i].
		String[] names = sentParams.keySet().toArray(new String[sentParams.size()]);
		String[] values = sentParams.values().toArray(new String[sentParams.size()]);
		http.executePostRequestAsync(url, names, values, callback);
	}

	/**
	 * A new, empty map that keeps the order the params are put in.
	 */
	protected static Map<String, String> getEmptyParams() {
		return new LinkedHashMap<String, String>();
	}

	/**
	 * True when every value is filled: not null, not "" and not the text "null".
	 */
	protected static boolean isNotEmpty(String... values) {
		return !ValidUtils.checkTextFieldsOnEmpty(values);
	}

	/**
	 * Url-encodes the value as UTF-8, for example "a b&c" gives "a+b%26c".
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			return value;
		}
	}

	/**
	 * Replaces the RANDOM_NUMBER_HERE mark of an ad url with a random number, so the ad page is
	 * not served from a cache. Urls without the mark come back unchanged.
	 */
	public static String urlWrapper(String url) {
		// nextInt(Integer.MAX_VALUE) gives 0 to 2147483646. String.replace puts that same number
		// in place of every mark in the url.
		return url.replace(RANDOM_NUMBER_MARK, String.valueOf(random.nextInt(Integer.MAX_VALUE)));
	}

	private static String getHostUrl() {
		return AppManager.instance().getHostUrl();
	}

	/**
	 * Asks for the brand's settings. Answers {"settings": {...}} (JSONParserUtils.getSettings).
	 */
	public static void brandInitialize(AsyncCallback<?> callback, String brandName) {
		Map<String, String> params = getEmptyParams();
		params.put(BRAND_PARAM, brandName);
		// The version is read from AppManager; if it is null, the param is dropped.
		params.put(APP_VERSION_PARAM, AppManager.instance().getBrandAppVersion());
		executeWrappedGetRequest(getHostUrl() + SETTINGS_PATH, params, callback);
	}

	/**
	 * Signs in with email and password. Answers {"user": {...}} (JSONParserUtils.getUserData).
	 */
	public static void authenticate(AsyncCallback<?> callback, String email, String password) {
		Map<String, String> params = getEmptyParams();
		params.put(EMAIL_PARAM, email);
		params.put(PASSWORD_PARAM, password);
		// As a POST, the email and password travel in the form body, not in the url.
		executeWrappedPostRequest(getHostUrl() + USER_SESSIONS_PATH, params, callback);
	}

	/**
	 * Signs in, or signs up, with a Facebook user id and access token. Answers {"user": {...}}.
	 */
	public static void authenticateUsingFacebookData(AsyncCallback<?> callback, String facebookUid, String facebookOauthToken) {
		Map<String, String> params = getEmptyParams();
		params.put(FACEBOOK_UID_PARAM, facebookUid);
		params.put(FACEBOOK_OAUTH_TOKEN_PARAM, facebookOauthToken);
		executeWrappedPostRequest(getHostUrl() + FACEBOOK_SESSIONS_PATH, params, callback);
	}

	/**
	 * Updates the signed-in user's email, password and name. Answers {"user": {...}}.
	 */
	public static void updateUserInfo(AsyncCallback<?> callback, String userCredentials, String email, String password,
			String name) {
		// Passes null for the five Facebook and Twitter values, so only credentials, email,
		// password and name are sent.
		updateUserInfo(callback, userCredentials, email, password, name, null, null, null, null, null);
	}

	/**
	 * Updates the signed-in user and links the given Facebook and Twitter accounts to it. Null
	 * values are not sent, so the server keeps what it has for them. Answers {"user": {...}}.
	 */
	public static void updateUserInfo(AsyncCallback<?> callback, String userCredentials, String email, String password,
			String name, String facebookUid, String facebookOauthToken, String twitterUid, String twitterOauthToken,
			String twitterOauthSecret) {
		// The put order sets the field order of the form; each null value is dropped before
		// sending.
		Map<String, String> params = getEmptyParams();
		params.put(USER_CREDENTIALS_PARAM, userCredentials);
		params.put(USER_EMAIL_PARAM, email);
		params.put(USER_PASSWORD_PARAM, password);
		params.put(USER_NAME_PARAM, name);
		params.put(USER_FACEBOOK_UID_PARAM, facebookUid);
		params.put(USER_FACEBOOK_OAUTH_TOKEN_PARAM, facebookOauthToken);
		params.put(USER_TWITTER_UID_PARAM, twitterUid);
		params.put(USER_OAUTH_TOKEN_PARAM, twitterOauthToken);
		params.put(USER_OAUTH_SECRET_PARAM, twitterOauthSecret);
		executeWrappedPostRequest(getHostUrl() + USER_UPDATE_PATH, params, callback);
	}

	/**
	 * Unlinks a third-party service ("facebook" or "twitter") from the user. Answers the user as
	 * it is afterwards, {"user": {...}}.
	 */
	public static void logout(AsyncCallback<?> callback, String userCredentials, String thirdPartyService) {
		Map<String, String> params = getEmptyParams();
		params.put(USER_CREDENTIALS_PARAM, userCredentials);
		// The service name is sent exactly as the caller passes it.
		params.put(SERVICE_PARAM, thirdPartyService);
		executeWrappedPostRequest(getHostUrl() + LOGOUT_PATH, params, callback);
	}

	/**
	 * All the user's polls. Answers a JSON array of {"poll": {...}} (PollsStorage).
	 */
	public static void getPolls(AsyncCallback<?> callback, String userCredentials) {
		Map<String, String> params = getEmptyParams();
		params.put(USER_CREDENTIALS_PARAM, userCredentials);
		executeWrappedGetRequest(getHostUrl() + POLLS_PATH, params, callback);
	}

	/**
	 * Polls created after the timestamp (seconds since the epoch). Answers the same array as
	 * getPolls.
	 */
	public static void getNewPolls(AsyncCallback<?> callback, String timestamp, String userCredentials) {
		Map<String, String> params = getEmptyParams();
		// A null timestamp is not sent, so the request then goes out without since.
		params.put(SINCE_PARAM, timestamp);
		params.put(USER_CREDENTIALS_PARAM, userCredentials);
		executeWrappedGetRequest(getHostUrl() + NEW_POLLS_PATH, params, callback);
	}

	/**
	 * Votes for one poll option. Answers {"polls": {...}} with the new vote counts
	 * (JSONParserUtils.getPolls).
	 */
	public static void submitVoteData(AsyncCallback<?> callback, String pollOptionId, String userCredentials, String brandName) {
		Map<String, String> params = getEmptyParams();
		params.put(POLL_OPTION_ID_PARAM, pollOptionId);
		params.put(USER_CREDENTIALS_PARAM, userCredentials);
		params.put(BRAND_PARAM, brandName);
		executeWrappedPostRequest(getHostUrl() + VOTES_PATH, params, callback);
	}

	/**
	 * The brand's current content for the user: offers, polls and the rest.
	 * Each "since" value (seconds since the epoch) limits its part to what changed after it; a
	 * null one is not sent and gives the whole part.
	 */
	public static void getRecurring(AsyncCallback<?> callback, String userCredentials, String brandName,
			String offersSince, String pollsSince, String topicsSince, String twitterSearchesSince,
			String blockedUsersSince) {
		// Credentials and brand are put first, so they lead the query and the five since values
		// follow in this order.
		Map<String, String> params = getEmptyParams();
		params.put(USER_CREDENTIALS_PARAM, userCredentials);
		params.put(BRAND_PARAM, brandName);
		params.put(OFFERS_SINCE_PARAM, offersSince);
		params.put(POLLS_SINCE_PARAM, pollsSince);
		params.put(TOPICS_SINCE_PARAM, topicsSince);
		params.put(TWITTER_SEARCHES_SINCE_PARAM, twitterSearchesSince);
		params.put(BLOCKED_USERS_SINCE_PARAM, blockedUsersSince);
		executeWrappedGetRequest(getHostUrl() + RECURRING_PATH, params, callback);
	}

	/**
	 * Sends the user's Facebook friends ([{"uid", "name"}] as JSON text) and answers which of them
	 * use the app: {"user": {"friends": {...}}} (JSONParserUtils.getFacebookFriends).
	 */
	public static void getFriendsAssociate(AsyncCallback<?> callback, String userCredentials, String facebookUid,
			String name, String friendsJson) {
		Map<String, String> params = getEmptyParams();
		params.put(USER_CREDENTIALS_PARAM, userCredentials);
		params.put(FACEBOOK_UID_PARAM, facebookUid);
		params.put(NAME_PARAM, name);
		// The friends list goes out as a single form field that holds JSON text.
		params.put(FRIENDS_PARAM, friendsJson);
		executeWrappedPostRequest(getHostUrl() + FRIENDS_ASSOCIATE_PATH, params, callback);
	}

	/**
	 * Has the brand server mail a message; nothing waits for the answer.
	 */
	public static void sendEmail(String to, String subject, String body) {
		Map<String, String> params = getEmptyParams();
		params.put(TO_PARAM, to);
		params.put(SUBJECT_PARAM, subject);
		params.put(BODY_PARAM, body);
		// The null callback is passed on to HttpUtils as it is.
		executeWrappedPostRequest(getHostUrl() + EMAILS_PATH, params, null);
	}
}
