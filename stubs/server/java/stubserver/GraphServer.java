// Part of the stand-in servers for the servers the app calls, which are gone (see StubServers).
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook's graph as the Facebook stand-in (stubs/java/com/facebook/android) calls it:
 * /oauth/access_token signs in the account of this phone ("session_user") and answers a new
 * token; /me, /me/friends and /:id answer for the account of the access_token given.
 */
class GraphServer extends Service {

	/** Access token to Facebook uid. */
	private final Map<String, String> tokens = new HashMap<String, String>();

	GraphServer(JSONObject data) throws JSONException {
		super(data);
		JSONObject given = data.getJSONObject("tokens");
		for (java.util.Iterator<String> keys = given.keys(); keys.hasNext();) {
			String token = keys.next();
			tokens.put(token, given.getString(token));
		}
	}

	@Override
	void handle(Call call) throws Exception {
		String[] path = call.segments();
		if (call.path.equals("/oauth/access_token")) {
			// Unlike Facebook, which checks the client id, secret and code before it gives a
			// token, every call here signs in session_user, whatever its parameters.
			String uid = data.getString("session_user");
			String token = "AAAB" + uid + "x" + (tokens.size() + 1);
			tokens.put(token, uid);
			call.json(200, new JSONObject().put("access_token", token).put("expires_in", 5183999));
			return;
		}
		String uid = uidOf(call.param("access_token"));
		if (uid == null) {
			call.json(400, new JSONObject().put("error", new JSONObject().put("type", "OAuthException")
					.put("message", "Invalid OAuth access token.")));
			return;
		}
		JSONObject user = user(path[0].equals("me") ? uid : path[0]);
		if (user == null) {
			call.json(404, new JSONObject().put("error", new JSONObject().put("type", "GraphMethodException")
					.put("message", "Unsupported get request.")));
		} else if (path.length == 1) {
			JSONObject me = new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
					.put("first_name", user.getString("first_name")).put("last_name", user.getString("last_name"))
					.put("link", "http://www.facebook.com/profile.php?id=" + user.getString("id"));
			// The email goes to the token's own user without the email permission Facebook asks
			// for.
			if (user.getString("id").equals(uid)) {
				me.put("email", user.getString("email"));
			}
			call.json(200, me);
		} else if (path[1].equals("friends")) {
			JSONArray friends = new JSONArray();
			JSONArray ids = user.getJSONArray("friends");
			for (int i = 0; i < ids.length(); i++) {
				friends.put(new JSONObject().put("id", ids.getString(i)).put("name", user(ids.getString(i)).getString("name")));
			}
			call.json(200, new JSONObject().put("data", friends));
		}
	}

	/** The uid the token was given to, or null; the brand server checks Facebook sign-ins with it. */
	synchronized String uidOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	synchronized JSONObject user(String uid) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("id").equals(uid)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}
}
