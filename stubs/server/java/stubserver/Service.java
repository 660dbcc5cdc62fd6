// Part of the stand-in servers for the servers the app calls, which are gone (see StubServers).
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stand-in server: the host names it answers for and its handling of a call. Each instance
 * holds its own copy of its data file; calls to one service come one at a time.
 */
abstract class Service {

	protected final JSONObject data;

	Service(JSONObject data) {
		this.data = data;
	}

	/** Names from the "hosts" array of the data file. */
	String[] hosts() throws JSONException {
		JSONArray hosts = data.getJSONArray("hosts");
		String[] names = new String[hosts.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = hosts.getString(i);
		}
		return names;
	}

	/** Answers the call; leaving it unanswered gives a 404. */
	abstract void handle(Call call) throws Exception;

	static JSONObject read(String name) throws Exception {
		byte[] bytes = Files.readAllBytes(new File(StubServers.DATA, name).toPath());
		return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
	}

	static byte[] file(String name) throws Exception {
		return Files.readAllBytes(new File(StubServers.DATA, name).toPath());
	}

	/** Case-insensitive "contains" that is false for a null text. */
	static boolean contains(String text, String part) {
		return text != null && text.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US).trim());
	}

	static final String ISO = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/** Reads a date of the data files, written as 2012-03-01T18:30:00Z (UTC). */
	static Date date(String iso) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(ISO, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(iso);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(iso, e);
		}
	}

	static String format(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
