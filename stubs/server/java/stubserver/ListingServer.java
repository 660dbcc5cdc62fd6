// Part of the stand-in servers for the servers the app calls, which are gone (see StubServers).
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listing server (AppConfig's listing url). /api/categories gives the tabs, /api/search the
 * listings matching the query CategoryListView builds, /api/id/:id a listing's page for
 * DetailView's WebView. The businesses, recreation, attractions and citydirectory paths show the
 * same listings by group: a group is the listings holding the group's category (see "groups" in
 * listing.json) and its types are the other categories those listings hold.
 */
class ListingServer extends Service {

	private final JSONArray listings;
	private final JSONObject groups;

	ListingServer(JSONObject data) throws JSONException {
		super(data);
		listings = data.getJSONArray("listings");
		groups = data.getJSONObject("groups");
	}

	@Override
	void handle(Call call) throws Exception {
		String[] path = call.segments();
		int count = call.param("count") == null ? 100 : Integer.parseInt(call.param("count"));
		if (call.path.equals("/api/categories")) {
			categories(call);
		} else if (call.path.equals("/api/search")) {
			String query = call.param("query");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < listings.length(); i++) {
				if (query == null || new Query(query).matches(listings.getJSONObject(i))) {
					found.add(listings.getJSONObject(i));
				}
			}
			call.json(200, items(found, Integer.parseInt(call.param("per_page") == null ? "25" : call.param("per_page"))));
		} else if (path.length == 3 && call.path.startsWith("/api/id/")) {
			JSONObject listing = find(path[2]);
			if (listing != null) {
				call.text(200, "text/html; charset=utf-8", page(listing));
			}
		} else if (groups.has(path[0]) || path[0].equals("businesses") && path.length > 2) {
			// <group>/[<type>/]listing.json, <group>/types.json, citydirectory/directory.json, and for
			// businesses: businesses/<group>/listing.json|subtypes.json, businesses/subtypes/<type>/listing.json
			boolean business = path[0].equals("businesses");
			String group = groups.optString(business ? path[1] : path[0]);
			String last = path[path.length - 1];
			if (last.matches("(sub)?types\\.json")) {
				call.json(200, types(group));
			} else if (last.matches("(listing|directory)\\.json")) {
				String category = path.length == (business ? 4 : 3) ? path[path.length - 2] : group;
				List<JSONObject> found = inCategory(category, call.param("search"));
				if (!business) {
					// a type of recreation or attractions: only the group's listings of that type
					found.retainAll(inCategory(group, null));
				}
				call.json(200, items(found, count));
			}
		}
	}

	/** The tabs; sort=manual_ordering keeps the city's order, otherwise they come by name. */
	private void categories(Call call) throws JSONException {
		JSONArray categories = data.getJSONArray("categories");
		List<JSONObject> tabs = new ArrayList<JSONObject>();
		for (int i = 0; i < categories.length(); i++) {
			tabs.add(categories.getJSONObject(i));
		}
		if (!"manual_ordering".equals(call.param("sort"))) {
			tabs.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
		}
		call.json(200, new JSONObject().put("categories", new JSONArray(tabs)));
	}

	/** The group's types: every other category its listings hold, as spinner items. */
	private JSONObject types(String group) throws JSONException {
		TreeSet<String> types = new TreeSet<String>();
		for (JSONObject listing : inCategory(group, null)) {
			types.addAll(categoriesOf(listing));
		}
		types.remove(group);
		JSONArray items = new JSONArray();
		for (String type : types) {
			items.put(new JSONObject().put("name", type));
		}
		return new JSONObject().put("items", items);
	}

	/** Listings holding the category whose text holds every word of search (when given). */
	private List<JSONObject> inCategory(String category, String search) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < listings.length(); i++) {
			JSONObject listing = listings.getJSONObject(i);
			boolean matches = categoriesOf(listing).contains(category);
			for (String word : search == null ? new String[0] : search.trim().split("\\s+")) {
				matches &= Query.textOf(listing).contains(word.toLowerCase());
			}
			if (matches) {
				found.add(listing);
			}
		}
		return found;
	}

	static List<String> categoriesOf(JSONObject listing) {
		List<String> names = new ArrayList<String>();
		for (String name : listing.optString("category").split(",")) {
			names.add(name.trim());
		}
		return names;
	}

	private static JSONObject items(List<JSONObject> found, int limit) throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = 0; i < found.size() && i < limit; i++) {
			items.put(found.get(i));
		}
		return new JSONObject().put("items", items);
	}

	private JSONObject find(String id) throws JSONException {
		for (int i = 0; i < listings.length(); i++) {
			if (listings.getJSONObject(i).optString("id").equals(id)) {
				return listings.getJSONObject(i);
			}
		}
		return null;
	}

	/** The listing's page: name, category, then each of its other fields as a row. */
	private static String page(JSONObject listing) throws JSONException {
		StringBuilder page = new StringBuilder("<html><head><title>").append(html(listing.getString("name")))
				.append("</title></head><body><h1>").append(html(listing.getString("name"))).append("</h1><p class=\"category\">")
				.append(html(listing.optString("category"))).append("</p><dl>");
		for (Iterator<String> keys = listing.keys(); keys.hasNext();) {
			String key = keys.next();
			String value = listing.optString(key);
			if (key.equals("website")) {
				value = "<a href=\"" + (value.startsWith("http") ? "" : "http://") + html(value) + "\">" + html(value) + "</a>";
			} else if (key.equals("description")) {
				value = listing.getString(key);
			} else if (key.matches("id|name|category")) {
				continue;
			} else {
				value = html(value);
			}
			page.append("<dt>").append(key.replace('_', ' ')).append("</dt><dd>").append(value).append("</dd>");
		}
		return page.append("</dl></body></html>").toString();
	}

	/**
	 * The listing query: terms joined by AND and OR (AND binds closer), parentheses, and terms that
	 * are field:value (value up to the next operator; category: is one of the listing's categories,
	 * other fields hold the value), a "quoted phrase" or a word, both found in the listing's text.
	 * Words next to each other must all be found.
	 */
	static class Query {

		private final List<String> tokens = new ArrayList<String>();
		private int at;

		Query(String query) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"[^\"]*\"|[()]|[^\\s()\"]+").matcher(query);
			while (m.find()) {
				tokens.add(m.group());
			}
		}

		boolean matches(JSONObject listing) {
			at = 0;
			return or(listing);
		}

		private boolean or(JSONObject listing) {
			boolean result = and(listing);
			while (at < tokens.size() && tokens.get(at).equals("OR")) {
				at++;
				result |= and(listing);
			}
			return result;
		}

		private boolean and(JSONObject listing) {
			boolean result = term(listing);
			while (at < tokens.size() && !tokens.get(at).equals("OR") && !tokens.get(at).equals(")")) {
				if (tokens.get(at).equals("AND")) {
					at++;
				}
				result &= term(listing);
			}
			return result;
		}

		private boolean term(JSONObject listing) {
			String token = at < tokens.size() ? tokens.get(at++) : "";
			if (token.equals("(")) {
				boolean result = or(listing);
				at++;
				return result;
			}
			int colon = token.indexOf(':');
			if (colon > 0 && !token.startsWith("\"")) {
				String field = token.substring(0, colon);
				StringBuilder value = new StringBuilder(token.substring(colon + 1));
				while (at < tokens.size() && !tokens.get(at).matches("AND|OR|[()]")) {
					value.append(' ').append(tokens.get(at++));
				}
				String wanted = value.toString().replace("\"", "").trim();
				if (field.equals("category")) {
					for (String category : categoriesOf(listing)) {
						if (category.equalsIgnoreCase(wanted)) {
							return true;
						}
					}
					return false;
				}
				return contains(listing.optString(field), wanted);
			}
			return textOf(listing).contains(token.replace("\"", "").toLowerCase());
		}

		/** Every value of the listing in lower case, one per line. */
		static String textOf(JSONObject listing) {
			StringBuilder text = new StringBuilder();
			for (Iterator<String> keys = listing.keys(); keys.hasNext();) {
				text.append(listing.optString(keys.next()).toLowerCase()).append('\n');
			}
			return text.toString();
		}
	}
}
