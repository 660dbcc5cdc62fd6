// Part of the stand-in servers for the servers the app calls, which are gone (see StubServers).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RSS 2.0 feeds: the city's alerts (https://notifications.example/notifications/city.rss) and
 * the news topics' feeds, which the brand server's topics point at news.city.example. Each item
 * links to its story page here (/stories/:id). An item without a date goes out without pubDate.
 */
class FeedServer extends Service {

	private final JSONObject feeds;

	FeedServer(JSONObject data) throws JSONException {
		super(data);
		feeds = data.getJSONObject("feeds");
	}

	@Override
	void handle(Call call) throws Exception {
		JSONObject feed = feeds.optJSONObject(call.host + call.path);
		if (feed != null) {
			call.text(200, "application/rss+xml; charset=utf-8", rss(call, feed));
		} else if (call.path.startsWith("/stories/")) {
			JSONObject item = story(call.segments()[1]);
			if (item != null) {
				call.text(200, "text/html; charset=utf-8", "<html><head><title>" + html(item.getString("title"))
						+ "</title></head><body><h1>" + html(item.getString("title")) + "</h1>"
						+ item.getString("description") + "</body></html>");
			}
		}
	}

	private String rss(Call call, JSONObject feed) throws JSONException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
				.append("<title>").append(html(feed.getString("title"))).append("</title>")
				.append("<link>").append(call.base()).append(call.path).append("</link>")
				.append("<description>").append(html(feed.getString("title"))).append("</description>\n");
		JSONArray items = feed.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String link = "https://news.city.example/stories/" + item.getString("id");
			xml.append("<item><title>").append(html(item.getString("title"))).append("</title>")
					.append("<link>").append(link).append("</link><guid>").append(link).append("</guid>")
					.append("<description>").append(html(item.getString("description"))).append("</description>");
			if (item.has("date")) {
				xml.append("<pubDate>").append(format("EEE, dd MMM yyyy HH:mm:ss Z", date(item.getString("date")))).append("</pubDate>");
			}
			xml.append("</item>\n");
		}
		return xml.append("</channel></rss>\n").toString();
	}

	private JSONObject story(String id) throws JSONException {
		for (java.util.Iterator<String> names = feeds.keys(); names.hasNext();) {
			JSONArray items = feeds.getJSONObject(names.next()).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).getString("id").equals(id)) {
					return items.getJSONObject(i);
				}
			}
		}
		return null;
	}
}
