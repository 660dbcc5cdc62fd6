// Part of the stand-in servers for the servers the app calls, which are gone (see StubServers).
package stubserver;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The brand server behind AppHttpUtils, on all eight of its host names, and
 * the deal pages its offers link to on deals.example. Users sign in with their e-mail and password
 * or with a Facebook token the graph stand-in gave for their uid (a new Facebook user gets an
 * account); user_credentials is their single_access_token. Errors answer {"error": ...}, which the
 * app reads as a failure.
 */
class BrandServer extends Service {

	private static final String[] USER_KEYS = {"id", "name", "email", "single_access_token", "oauth_token", "oauth_secret",
			"facebook_uid", "facebook_oauth_token", "facebook_session_key", "facebook_session_secret"};

	private final GraphServer graph;
	private final JSONArray users;
	private final JSONArray votes;
	private final JSONArray emails = new JSONArray();

	BrandServer(JSONObject data, GraphServer graph) throws JSONException {
		super(data);
		this.graph = graph;
		users = data.getJSONArray("users");
		votes = data.getJSONArray("votes");
	}

	@Override
	void handle(Call call) throws Exception {
		if (call.host.equals("deals.example")) {
			deals(call);
			return;
		}
		JSONObject brand = data.getJSONObject("brands").optJSONObject(String.valueOf(call.param("brand")));
		JSONObject user = user("single_access_token", call.param("user_credentials"));
		if (call.path.equals("/settings.json")) {
			if (brand == null) {
				error(call, "unknown brand " + call.param("brand"));
			} else {
				call.json(200, new JSONObject().put("settings", brand.getJSONObject("settings")).put("version", brand.getString("version")));
			}
		} else if (call.is("POST", "/user_sessions\\.json")) {
			user = user("email", call.param("email"));
			if (user == null || !user.getString("password").equals(call.param("password"))) {
				error(call, "Wrong e-mail or password");
			} else {
				signedIn(call, user);
			}
		} else if (call.is("POST", "/user_sessions/facebook\\.json")) {
			facebookSignIn(call);
		} else if (call.path.startsWith("/ads/small")) {
			ad(call, brand);
		} else if (user == null && call.path.matches("/users/update\\.json|/user_sessions/logout\\.json|/polls(/new)?\\.json|/votes\\.json|/friends/associate\\.json")) {
			error(call, "user_credentials are missing or wrong");
		} else if (call.is("POST", "/users/update\\.json")) {
			update(call, user);
		} else if (call.is("POST", "/user_sessions/logout\\.json")) {
			boolean facebook = "facebook".equals(call.param("service"));
			for (String key : facebook ? new String[] {"facebook_uid", "facebook_oauth_token"} : new String[] {"twitter_uid", "oauth_token", "oauth_secret"}) {
				user.put(key, "");
			}
			call.json(200, userJson(user));
		} else if (call.path.equals("/polls.json") || call.path.equals("/polls/new.json")) {
			long since = call.param("since") == null ? 0 : Long.parseLong(call.param("since")) * 1000;
			JSONArray list = new JSONArray();
			for (JSONObject brandData : brands()) {
				JSONArray polls = brandData.getJSONArray("polls");
				for (int i = 0; i < polls.length(); i++) {
					JSONObject poll = polls.getJSONObject(i);
					if (live(poll) && days(poll.getInt("created_days")).getTime() > since) {
						list.put(new JSONObject().put("poll", pollWithOptions(poll)));
					}
				}
			}
			call.json(200, list);
		} else if (call.is("POST", "/votes\\.json")) {
			vote(call, user);
		} else if (call.path.equals("/recurring.json")) {
			if (brand == null) {
				error(call, "unknown brand " + call.param("brand"));
				return;
			}
			JSONObject answer = new JSONObject();
			for (String key : new String[] {"twitter_searches", "topics", "blocked_users", "settings", "version"}) {
				answer.put(key, brand.get(key));
			}
			if (user != null) {
				answer.put("offers", offers(brand)).put("polls", polls(brand.getJSONArray("polls"), -1));
			}
			call.json(200, answer);
		} else if (call.is("POST", "/friends/associate\\.json")) {
			friends(call, user);
		} else if (call.is("POST", "/emails\\.json")) {
			emails.put(new JSONObject().put("to", call.param("to")).put("subject", call.param("subject")).put("body", call.param("body")));
			call.json(200, new JSONObject().put("email", new JSONObject().put("id", emails.length())));
		} else if (call.is("GET", "/emails\\.json")) {
			// what was mailed so far, for tests
			call.json(200, new JSONObject().put("emails", emails));
		}
	}

	/**
	 * Signs in the brand user of the token's Facebook uid; an uid nobody has yet gets a new user
	 * named as on Facebook.
	 */
	private void facebookSignIn(Call call) throws JSONException {
		String uid = call.param("facebook_uid");
		if (uid == null || !uid.equals(graph.uidOf(call.param("facebook_oauth_token")))) {
			error(call, "Facebook did not confirm this sign-in");
			return;
		}
		JSONObject user = user("facebook_uid", uid);
		if (user == null) {
			JSONObject facebook = graph.user(uid);
			int last = 0;
			for (int i = 0; i < users.length(); i++) {
				last = Math.max(last, users.getJSONObject(i).getInt("id"));
			}
			String id = String.valueOf(last + 1);
			user = new JSONObject().put("id", id).put("name", facebook.getString("name")).put("email", "").put("password", "")
					.put("single_access_token", "tok" + id + "fb").put("twitter_uid", "").put("facebook_uid", uid);
			for (String key : USER_KEYS) {
				user.put(key, user.optString(key));
			}
			users.put(user);
		}
		user.put("facebook_oauth_token", call.param("facebook_oauth_token"));
		signedIn(call, user);
	}

	/** Changes the given fields of the user; an empty password keeps the old one. */
	private void update(Call call, JSONObject user) throws JSONException {
		JSONObject other = user("email", call.param("user[email]"));
		if (other != null && other != user) {
			error(call, "Email has already been taken");
			return;
		}
		for (String key : new String[] {"email", "password", "name", "facebook_uid", "facebook_oauth_token", "twitter_uid", "oauth_token", "oauth_secret"}) {
			String value = call.param("user[" + key + "]");
			if (value != null && !(key.equals("password") && value.isEmpty())) {
				user.put(key, value);
			}
		}
		call.json(200, userJson(user));
	}

	/** Adds one to the option, once per user and poll, and answers that poll's results. */
	private void vote(Call call, JSONObject user) throws JSONException {
		for (JSONObject brand : brands()) {
			JSONArray polls = brand.getJSONArray("polls");
			for (int i = 0; i < polls.length(); i++) {
				JSONArray options = polls.getJSONObject(i).getJSONArray("options");
				for (int j = 0; j < options.length(); j++) {
					JSONObject option = options.getJSONObject(j);
					if (String.valueOf(option.getInt("id")).equals(call.param("poll_option_id"))) {
						int poll = polls.getJSONObject(i).getInt("id");
						if (!voted(user, poll)) {
							option.put("votes", option.getInt("votes") + 1);
							votes.put(new JSONObject().put("user", user.getString("id")).put("poll", poll).put("option", option.getInt("id")));
						}
						call.json(200, new JSONObject().put("polls", polls(polls, poll)));
						return;
					}
				}
			}
		}
		error(call, "no poll option " + call.param("poll_option_id"));
	}

	private boolean voted(JSONObject user, int poll) throws JSONException {
		for (int i = 0; i < votes.length(); i++) {
			if (votes.getJSONObject(i).getString("user").equals(user.getString("id")) && votes.getJSONObject(i).getInt("poll") == poll) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the user's Facebook uid and answers which of the friends sent use the app, with the
	 * time each last signed in.
	 */
	private void friends(Call call, JSONObject user) throws JSONException {
		user.put("facebook_uid", call.param("facebook_uid"));
		JSONArray sent = new JSONArray(call.param("friends") == null ? "[]" : call.param("friends"));
		JSONObject friends = new JSONObject();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject friend = user("facebook_uid", sent.getJSONObject(i).optString("uid"));
			if (friend != null) {
				friends.put(friend.getString("id"), new JSONObject().put("name", friend.getString("name"))
						.put("facebook_uid", friend.getString("facebook_uid")).put("updated_at", friend.getString("updated_at")));
			}
		}
		call.json(200, new JSONObject().put("user", new JSONObject().put("friends", friends)));
	}

	/** One of the brand's ads, picked by the rnd the app puts in the url. */
	private void ad(Call call, JSONObject brand) throws JSONException {
		if (brand == null) {
			call.text(404, "text/html", "<html><body></body></html>");
			return;
		}
		JSONArray ads = brand.getJSONArray("ads");
		int rnd = String.valueOf(call.param("rnd")).matches("\\d{1,9}") ? Integer.parseInt(call.param("rnd")) : 0;
		JSONObject ad = ads.getJSONObject(rnd % ads.length());
		call.text(200, "text/html; charset=utf-8", "<html><body style=\"margin:0\"><a href=\"" + html(ad.getString("url")) + "\"><b>"
				+ html(ad.getString("title")) + "</b><br/>" + html(ad.getString("text")) + "</a> <a href=\"/ads/small?brand="
				+ html(call.param("brand")) + "&amp;rnd=" + (rnd + 1) + "\">next</a></body></html>");
	}

	/**
	 * deals.example: an offer's page (/offers/:id), its redeem page (/offers/:id/redeem, which the app
	 * opens with &user_credentials=) and its image.
	 */
	private void deals(Call call) throws Exception {
		String[] path = call.segments();
		JSONObject offer = null;
		for (JSONObject brand : brands()) {
			offer = path.length > 1 && offer == null ? brand.getJSONObject("offers").optJSONObject(path[1]) : offer;
		}
		if (offer == null || !path[0].equals("offers")) {
			return;
		}
		if (path.length == 2) {
			call.text(200, "text/html; charset=utf-8", "<html><body><h2>" + html(offer.getString("headline")) + "</h2><p>"
					+ html(offer.getString("company")) + " - " + html(offer.getString("price")) + "</p><img src=\"/offers/" + path[1]
					+ "/image.png\"/><p>" + html(offer.getString("details")) + "</p><a href=\"http://deals.example/offers/" + path[1]
					+ "/redeem?offer=" + path[1] + "\">Get this deal</a></body></html>");
		} else if (path[2].equals("image.png")) {
			call.send(200, "image/png", file("images/" + offer.getString("banner_image_file_name")));
		} else if (path[2].equals("redeem")) {
			JSONObject user = user("single_access_token", call.param("user_credentials"));
			call.text(200, "text/html; charset=utf-8", "<html><body>" + (user == null ? "<p>Sign in to the app to get this deal.</p>"
					: "<p>" + html(user.getString("name")) + ", show this code at " + html(offer.getString("company")) + ": <b>OGDEN-"
					+ path[1] + "-" + user.getString("id") + "</b></p>") + "</body></html>");
		}
	}

	/** The brand's offers that have not expired, expires_at counted from today. */
	private JSONObject offers(JSONObject brand) throws JSONException {
		JSONObject offers = new JSONObject();
		JSONObject all = brand.getJSONObject("offers");
		for (java.util.Iterator<String> ids = all.keys(); ids.hasNext();) {
			String id = ids.next();
			JSONObject offer = new JSONObject(all.getJSONObject(id).toString());
			Date expires = days(offer.getInt("expires_days"));
			if (expires.after(new Date())) {
				offer.remove("expires_days");
				offers.put(id, offer.put("expires_at", format(ISO, expires)).put("target_url", "http://deals.example/offers/" + id + "?from=app")
						.put("offer_image_url", "http://deals.example/offers/" + id + "/image.png"));
			}
		}
		return offers;
	}

	/** Live polls (or only the one asked) keyed by id, options keyed by id, as votes and recurring answer them. */
	private JSONObject polls(JSONArray polls, int only) throws JSONException {
		JSONObject answer = new JSONObject();
		for (int i = 0; i < polls.length(); i++) {
			JSONObject poll = polls.getJSONObject(i);
			if (only == poll.getInt("id") || only < 0 && live(poll)) {
				JSONObject options = new JSONObject();
				JSONArray list = poll.getJSONArray("options");
				for (int j = 0; j < list.length(); j++) {
					options.put(String.valueOf(list.getJSONObject(j).getInt("id")), new JSONObject()
							.put("answer", list.getJSONObject(j).getString("answer")).put("votes", list.getJSONObject(j).getInt("votes")));
				}
				answer.put(String.valueOf(poll.getInt("id")), new JSONObject().put("question", poll.getString("question"))
						.put("updated_at", format(ISO, days(poll.getInt("created_days")))).put("poll_options", options));
			}
		}
		return answer;
	}

	/** A poll as /polls.json lists it, options in an array. */
	private static JSONObject pollWithOptions(JSONObject poll) throws JSONException {
		String created = format(ISO, days(poll.getInt("created_days")));
		JSONArray options = new JSONArray();
		JSONArray list = poll.getJSONArray("options");
		for (int j = 0; j < list.length(); j++) {
			JSONObject option = list.getJSONObject(j);
			options.put(new JSONObject().put("id", option.getInt("id")).put("poll_id", poll.getInt("id")).put("answer", option.getString("answer"))
					.put("votes", option.getInt("votes")).put("created_at", created).put("updated_at", created));
		}
		return new JSONObject().put("id", poll.getInt("id")).put("question", poll.getString("question")).put("created_at", created)
				.put("starts_at", created).put("ends_at", format(ISO, days(poll.getInt("ends_days"))))
				.put("updated_at", format(ISO, days(poll.getInt("created_days")))).put("live", live(poll))
				.put("views", poll.getInt("views")).put("poll_options", options);
	}

	private static boolean live(JSONObject poll) throws JSONException {
		return days(poll.getInt("ends_days")).after(new Date());
	}

	private static Date days(int days) {
		return new Date(System.currentTimeMillis() + days * 86400000L);
	}

	private java.util.List<JSONObject> brands() throws JSONException {
		java.util.List<JSONObject> brands = new java.util.ArrayList<JSONObject>();
		for (java.util.Iterator<String> names = data.getJSONObject("brands").keys(); names.hasNext();) {
			brands.add(data.getJSONObject("brands").getJSONObject(names.next()));
		}
		return brands;
	}

	private void signedIn(Call call, JSONObject user) throws JSONException {
		user.put("updated_at", format(ISO, new Date()));
		call.json(200, userJson(user));
	}

	private static JSONObject userJson(JSONObject user) throws JSONException {
		JSONObject json = new JSONObject();
		for (String key : USER_KEYS) {
			json.put(key, user.getString(key));
		}
		return new JSONObject().put("user", json);
	}

	private JSONObject user(String key, String value) throws JSONException {
		for (int i = 0; value != null && !value.isEmpty() && i < users.length(); i++) {
			if (users.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static void error(Call call, String message) throws JSONException {
		call.json(200, new JSONObject().put("error", message));
	}
}
