// Part of the stand-in servers for the servers the app calls, which are gone (see StubServers).
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter as twitter4j 2.1.12 calls it with its default urls: OAuth (request_token, the authorize
 * page, access_token) on api.twitter.com, statuses/update and statuses/retweet under
 * api.twitter.com/1/, search.json on search.twitter.com, and the profile images. Tweets posted
 * here are found by later searches. OAuth signatures are not checked; tokens are.
 */
class TwitterServer extends Service {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final JSONArray accounts;
	private final JSONArray tweets;
	/** Request token to {secret, callback, verifier, account}. */
	private final Map<String, Map<String, Object>> requestTokens = new HashMap<String, Map<String, Object>>();
	private int nextToken = 1;

	TwitterServer(JSONObject data) throws JSONException {
		super(data);
		accounts = data.getJSONArray("accounts");
		tweets = data.getJSONArray("tweets");
	}

	@Override
	void handle(Call call) throws Exception {
		Map<String, String> oauth = oauthParams(call);
		if (call.host.startsWith("search.") && call.path.equals("/search.json")) {
			search(call);
		} else if (call.path.startsWith("/profile_images/")) {
			call.send(200, "image/png", file("images/" + call.segments()[1]));
		} else if (call.is("POST", "/oauth/request_token")) {
			// Any caller gets a request token here, since the oauth_consumer_key is never looked
			// at, whereas Twitter refuses a request token to an unknown consumer key.
			String token = "request-" + nextToken++;
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("secret", token + "-secret");
			request.put("callback", oauth.get("oauth_callback"));
			requestTokens.put(token, request);
			call.text(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token
					+ "-secret&oauth_callback_confirmed=true");
		} else if (call.path.matches("/oauth/(authorize|authenticate)")) {
			authorize(call);
		} else if (call.is("POST", "/oauth/access_token")) {
			Map<String, Object> request = requestTokens.get(oauth.get("oauth_token"));
			if (request == null || !String.valueOf(request.get("verifier")).equals(oauth.get("oauth_verifier"))) {
				call.text(401, "text/plain", "Invalid / expired Token");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			JSONObject account = (JSONObject) request.get("account");
			call.text(200, "text/plain", "oauth_token=" + account.getString("access_token")
					+ "&oauth_token_secret=" + account.getString("access_secret")
					+ "&user_id=" + account.getLong("id") + "&screen_name=" + account.getString("screen_name"));
		} else if (call.is("POST", "/1/statuses/update\\.json")) {
			JSONObject account = signedIn(call, oauth);
			if (account != null) {
				long replyTo = call.param("in_reply_to_status_id") == null ? -1 : Long.parseLong(call.param("in_reply_to_status_id"));
				// The status is stored as sent, with no 140-character limit and no refusal of a
				// duplicate status, both of which Twitter's statuses/update applies.
				call.json(200, status(post(account, call.param("status"), replyTo)));
			}
		} else if (call.is("POST", "/1/statuses/retweet/\\d+\\.json")) {
			JSONObject account = signedIn(call, oauth);
			JSONObject original = find(Long.parseLong(call.segments()[3].replace(".json", "")));
			if (account != null && original == null) {
				error(call, 404, "Not found");
			} else if (account != null) {
				// Twitter's retweet answers with a new status that holds the original as
				// retweeted_status; this posts an ordinary tweet whose text starts with RT @, and
				// its answer has no retweeted_status.
				call.json(200, status(post(account, "RT @" + original.getString("from") + ": " + original.getString("text"), -1)));
			}
		}
	}

	/**
	 * GET asks the account's name and password, POST checks them and sends the browser to the
	 * callback with the verifier (for "oob" the page shows it as a PIN). A wrong password shows the
	 * form again.
	 */
	private void authorize(Call call) throws JSONException {
		String token = call.param("oauth_token");
		Map<String, Object> request = requestTokens.get(token);
		if (request == null) {
			call.text(403, "text/html; charset=utf-8", "<html><body><p>This page is no longer valid.</p></body></html>");
			return;
		}
		String message = "";
		if (call.method.equals("POST")) {
			JSONObject account = account("screen_name", call.param("session[username_or_email]"));
			if (account != null && account.getString("password").equals(call.param("session[password]"))) {
				String verifier = "verifier-" + nextToken++;
				request.put("verifier", verifier);
				request.put("account", account);
				String callback = (String) request.get("callback");
				if (callback == null || callback.equals("oob")) {
					call.text(200, "text/html; charset=utf-8", "<html><body><p>PIN: <code id=\"oauth_pin\">" + verifier
							+ "</code></p></body></html>");
				} else {
					call.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier);
				}
				return;
			}
			message = "<p class=\"error\">The user name and password did not match.</p>";
		}
		call.text(200, "text/html; charset=utf-8", "<html><head><title>Twitter / Authorize an application</title></head><body>"
				+ "<h2>An application would like to connect to your account</h2>" + message
				+ "<form method=\"post\" action=\"/oauth/authorize\">"
				+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + html(token) + "\"/>"
				+ "<input name=\"session[username_or_email]\"/><input type=\"password\" name=\"session[password]\"/>"
				+ "<input type=\"submit\" value=\"Allow\"/></form></body></html>");
	}

	/**
	 * Tweets matching q, newest first. q is alternatives joined by " OR "; an alternative matches
	 * when each of its words does: from:name, to:name, -word (absent) or a word in the text.
	 */
	private void search(Call call) throws JSONException {
		String q = call.param("q") == null ? "" : call.param("q");
		int rpp = call.param("rpp") == null ? 15 : Integer.parseInt(call.param("rpp"));
		int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
		long sinceId = call.param("since_id") == null ? 0 : Long.parseLong(call.param("since_id"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < tweets.length(); i++) {
			JSONObject tweet = tweets.getJSONObject(i);
			if (tweet.getLong("id") > sinceId && matches(tweet, q)) {
				found.add(tweet);
			}
		}
		found.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
		JSONArray results = new JSONArray();
		for (int i = (page - 1) * rpp; i < found.size() && i < page * rpp; i++) {
			JSONObject tweet = found.get(i);
			JSONObject account = account("screen_name", tweet.getString("from"));
			JSONObject to = tweet.has("to") ? account("screen_name", tweet.getString("to")) : null;
			// Every result gets iso_language_code en and the same web source, whereas Twitter
			// gives each tweet its own detected language and posting client.
			results.put(new JSONObject().put("id", tweet.getLong("id")).put("text", tweet.getString("text"))
					.put("from_user", account.getString("screen_name")).put("from_user_id", account.getLong("id"))
					.put("to_user", to == null ? JSONObject.NULL : to.getString("screen_name"))
					.put("to_user_id", to == null ? JSONObject.NULL : to.getLong("id"))
					.put("iso_language_code", "en").put("source", "&lt;a href=&quot;http://twitter.com/&quot;&gt;web&lt;/a&gt;")
					.put("profile_image_url", profileImage(account))
					.put("created_at", format("EEE, dd MMM yyyy HH:mm:ss Z", date(tweet.getString("time")))));
		}
		long maxId = found.isEmpty() ? sinceId : found.get(0).getLong("id");
		call.json(200, new JSONObject().put("results", results).put("since_id", sinceId).put("max_id", maxId)
				.put("refresh_url", "?since_id=" + maxId + "&q=" + Call.decode(q).replace(" ", "+"))
				.put("results_per_page", rpp).put("page", page).put("completed_in", 0.01).put("query", q.replace(" ", "+")));
	}

	private boolean matches(JSONObject tweet, String q) throws JSONException {
		for (String alternative : q.split(" OR ")) {
			boolean all = true;
			for (String word : alternative.trim().split("\\s+")) {
				String w = word.replace("\"", "");
				if (w.isEmpty()) {
					continue;
				} else if (w.startsWith("from:")) {
					all &= tweet.getString("from").equalsIgnoreCase(w.substring(5));
				} else if (w.startsWith("to:")) {
					all &= tweet.optString("to").equalsIgnoreCase(w.substring(3));
				} else if (w.startsWith("-")) {
					all &= !contains(tweet.getString("text"), w.substring(1));
				} else {
					all &= contains(tweet.getString("text"), w);
				}
			}
			if (all && !alternative.trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private JSONObject post(JSONObject account, String text, long replyTo) throws JSONException {
		long id = 1;
		for (int i = 0; i < tweets.length(); i++) {
			id = Math.max(id, tweets.getJSONObject(i).getLong("id") + 1);
		}
		JSONObject tweet = new JSONObject().put("id", id).put("from", account.getString("screen_name"))
				.put("text", text).put("time", format(ISO, new Date()));
		JSONObject repliedTo = find(replyTo);
		if (repliedTo != null) {
			tweet.put("to", repliedTo.getString("from")).put("in_reply_to", replyTo);
		}
		tweets.put(tweet);
		return tweet;
	}

	/** A status as statuses/update answers it, with its user. */
	private JSONObject status(JSONObject tweet) throws JSONException {
		JSONObject account = account("screen_name", tweet.getString("from"));
		// Every user gets this one fixed created_at, where Twitter gives the date the account was
		// made.
		JSONObject user = new JSONObject().put("id", account.getLong("id")).put("name", account.getString("name"))
				.put("screen_name", account.getString("screen_name")).put("profile_image_url", profileImage(account))
				.put("created_at", "Mon Jan 02 09:00:00 +0000 2012").put("protected", false);
		return new JSONObject().put("id", tweet.getLong("id")).put("text", tweet.getString("text")).put("source", "web")
				.put("created_at", format("EEE MMM dd HH:mm:ss Z yyyy", date(tweet.getString("time"))))
				.put("truncated", false).put("favorited", false).put("in_reply_to_status_id", tweet.optLong("in_reply_to", -1))
				.put("in_reply_to_screen_name", tweet.has("to") ? tweet.getString("to") : JSONObject.NULL).put("user", user);
	}

	/** The account of the call's access token, or null after answering 401. */
	private JSONObject signedIn(Call call, Map<String, String> oauth) throws JSONException {
		JSONObject account = account("access_token", oauth.get("oauth_token"));
		if (account == null) {
			error(call, 401, "Could not authenticate you.");
		}
		return account;
	}

	private void error(Call call, int status, String message) throws JSONException {
		call.json(status, new JSONObject().put("error", message).put("request", call.path));
	}

	private JSONObject account(String key, String value) throws JSONException {
		for (int i = 0; value != null && i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject find(long id) throws JSONException {
		for (int i = 0; i < tweets.length(); i++) {
			if (tweets.getJSONObject(i).getLong("id") == id) {
				return tweets.getJSONObject(i);
			}
		}
		return null;
	}

	private String profileImage(JSONObject account) throws JSONException {
		return "http://a0.twimg.com/profile_images/" + account.getString("image");
	}

	/** The oauth_* values of the Authorization header, with those sent as parameters. */
	private static Map<String, String> oauthParams(Call call) {
		Map<String, String> oauth = new HashMap<String, String>();
		for (Map.Entry<String, String> param : call.params.entrySet()) {
			if (param.getKey().startsWith("oauth_")) {
				oauth.put(param.getKey(), param.getValue());
			}
		}
		String header = call.header("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				oauth.put(m.group(1), Call.decode(m.group(2)));
			}
		}
		return oauth;
	}
}
