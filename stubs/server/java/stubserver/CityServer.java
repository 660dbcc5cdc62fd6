// Part of the stand-in servers for the servers the app calls, which are gone (see StubServers).
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * https://api.city.example: the calendar (events dated relative to today in the city's time
 * zone), movie times, the Open311 services and requests, and the photo upload. Each 311 request
 * is kept with a new id and can be read back (GET /311/requests/:id.json); each upload is kept and
 * served at the url its answer gives.
 */
class CityServer extends Service {

	private final JSONArray requests = new JSONArray();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	CityServer(JSONObject data) {
		super(data);
	}

	@Override
	void handle(Call call) throws Exception {
		String[] path = call.segments();
		String search = call.param("search");
		if (call.path.equals("/calendar/events.json")) {
			call.json(200, items(events(), search));
		} else if (call.path.equals("/movietimes/movies.json")) {
			call.json(200, items(list("movies"), search));
		} else if (call.path.equals("/movietimes/theaters.json")) {
			call.json(200, items(list("theaters"), search));
		} else if (call.path.equals("/movietimes/showtimes.json")) {
			call.json(200, items(showtimes(), null));
		} else if (call.path.matches("/movietimes/theaters/[^/]+/showtimes\\.json")) {
			List<JSONObject> movies = new ArrayList<JSONObject>();
			for (JSONObject show : showtimes()) {
				JSONObject movie = byId("movies", show.getString("movie_id"));
				if (show.getString("theater_id").equals(path[2]) && !movies.contains(movie)) {
					movies.add(movie);
				}
			}
			if (byId("theaters", path[2]) == null) {
				call.json(404, new JSONObject().put("error", "no theater " + path[2]));
			} else {
				call.json(200, items(movies, null));
			}
		} else if (call.path.equals("/311/services.json")) {
			call.json(200, data.getJSONArray("services"));
		} else if (call.is("POST", "/311/requests\\.json")) {
			report(call);
		} else if (call.path.matches("/311/requests/[^/]+\\.json")) {
			for (int i = 0; i < requests.length(); i++) {
				if (path[2].equals(requests.getJSONObject(i).getString("service_request_id") + ".json")) {
					call.json(200, new JSONArray().put(requests.getJSONObject(i)));
				}
			}
		} else if (call.is("POST", "/ImageUpload/postimage\\.json")) {
			byte[] image = call.parts.get("uploaded");
			if (image == null || image.length == 0) {
				call.json(400, new JSONObject().put("error", "no file in the part \"uploaded\""));
			} else {
				String name = (uploads.size() + 1) + ".jpg";
				uploads.put(name, image);
				call.json(200, new JSONObject().put("media_url", call.base() + "/ImageUpload/images/" + name));
			}
		} else if (call.path.startsWith("/ImageUpload/images/") && uploads.containsKey(path[2])) {
			call.send(200, "image/jpeg", uploads.get(path[2]));
		}
	}

	/**
	 * Files an Open311 service request. Like Open311 it wants a known service_code and a location
	 * (lat and long, or an address); otherwise it answers an error array.
	 */
	private void report(Call call) throws JSONException {
		JSONObject service = null;
		JSONArray services = data.getJSONArray("services");
		for (int i = 0; i < services.length(); i++) {
			if (services.getJSONObject(i).getString("service_code").equals(call.param("service_code"))) {
				service = services.getJSONObject(i);
			}
		}
		// Unlike Open311 GeoReport v2, which requires an api_key on each POST of a service request
		// and answers an error without a valid one, no key is asked for or checked here; only the
		// service code and a location decide between 400 and 201.
		String error = service == null ? "service_code " + call.param("service_code") + " was not found"
				: call.param("address") == null && (call.param("lat") == null || call.param("long") == null)
				? "a location (lat and long, or address) is required" : null;
		if (error != null) {
			call.json(400, new JSONArray().put(new JSONObject().put("code", 400).put("description", error)));
			return;
		}
		String id = String.valueOf(data.getInt("first_request_id") + requests.length());
		// requested_datetime comes out in UTC with a +0000 offset, without the colon of the W3C
		// form (+00:00 or Z) that Open311 gives its datetimes.
		JSONObject request = new JSONObject().put("service_request_id", id).put("status", "open")
				.put("service_code", service.getString("service_code")).put("service_name", service.getString("service_name"))
				.put("requested_datetime", format("yyyy-MM-dd'T'HH:mm:ssZ", new Date()));
		for (String key : new String[] {"comments", "address", "lat", "long", "first_name", "last_name", "email", "phone", "media_url"}) {
			if (call.param(key) != null) {
				request.put(key.equals("comments") ? "description" : key, call.param(key));
			}
		}
		requests.put(request);
		call.json(201, new JSONArray().put(new JSONObject().put("service_request_id", id)
				.put("service_notice", "Your " + service.getString("service_name").toLowerCase() + " report was received.")
				.put("account_id", JSONObject.NULL)));
	}

	/**
	 * The events, each dated "day" days from today at "start" (and "end") o'clock in the city's
	 * zone, as yyyy-MM-dd'T'HH:mm:ssZ; an event without "day" has no date.
	 */
	private List<JSONObject> events() throws JSONException {
		TimeZone zone = TimeZone.getTimeZone(data.getString("zone"));
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (JSONObject event : list("events")) {
			JSONObject dated = new JSONObject(event.toString());
			if (event.has("day")) {
				dated.remove("day");
				dated.remove("start");
				dated.remove("end");
				dated.put("start_date", date(zone, event.getInt("day"), event.getString("start")));
				if (event.has("end")) {
					dated.put("end_date", date(zone, event.getInt("day"), event.getString("end")));
				}
			}
			events.add(dated);
		}
		return events;
	}

	private static String date(TimeZone zone, int day, String time) {
		Calendar calendar = Calendar.getInstance(zone);
		calendar.add(Calendar.DAY_OF_YEAR, day);
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
		calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
		calendar.set(Calendar.SECOND, 0);
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
		format.setTimeZone(zone);
		return format.format(calendar.getTime());
	}

	/** One entry per movie, theater and time, with the names of the movie and the theater. */
	private List<JSONObject> showtimes() throws JSONException {
		List<JSONObject> showtimes = new ArrayList<JSONObject>();
		for (JSONObject show : list("showtimes")) {
			JSONObject movie = byId("movies", show.getString("movie"));
			JSONObject theater = byId("theaters", show.getString("theater"));
			JSONArray times = show.getJSONArray("times");
			for (int i = 0; i < times.length(); i++) {
				showtimes.add(new JSONObject().put("movie_id", movie.getString("id")).put("movie_name", movie.getString("title"))
						.put("theater_id", theater.getString("id")).put("theater_name", theater.getString("name"))
						.put("time", times.getString(i)));
			}
		}
		return showtimes;
	}

	private List<JSONObject> list(String name) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = data.getJSONArray(name);
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private JSONObject byId(String name, String id) throws JSONException {
		for (JSONObject item : list(name)) {
			if (item.getString("id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	/** {"items": [...]} of the entries whose text holds every word of search (when given). */
	private static JSONObject items(List<JSONObject> entries, String search) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject entry : entries) {
			boolean matches = true;
			for (String word : search == null ? new String[0] : search.trim().split("\\s+")) {
				matches &= ListingServer.Query.textOf(entry).contains(word.toLowerCase());
			}
			if (matches) {
				items.put(entry);
			}
		}
		return new JSONObject().put("items", items);
	}
}
