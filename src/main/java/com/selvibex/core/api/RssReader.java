/*
 * Downloads RSS feeds over HttpURLConnection and turns each item element into a StorySynopsisItem
 * with a numeric id. readFeed owns the connection and the stream and hands the stream to parse.
 * parse is a pull-parser loop that opens an item at its start tag, fills fields from the child
 * tags and keeps the item at its end tag. readStorySynopses turns any failure of its one feed into
 * null. getStorySynopsesList merges several feeds, skips those that fail and passes a running
 * offset so that ids never repeat across feeds.
 */
package com.selvibex.core.api;

import android.util.Log;
import android.util.Xml;

import com.selvibex.core.entities.RssFeedItem;
import com.selvibex.core.entities.StorySynopsisItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads RSS 2.0 feeds into story synopses: each item's title, link, description (the synopsis,
 * which may hold HTML) and pubDate.
 */
public class RssReader {

	private static final String TAG = "RssReader";

	private static final String ITEM = "item";
	private static final String TITLE = "title";
	private static final String LINK = "link";
	private static final String DESCRIPTION = "description";
	private static final String PUB_DATE = "pubDate";

	/**
	 * RFC 822 dates as RSS 2.0 gives them, with a numeric zone ("+0000") or a zone name ("GMT").
	 */
	private static final String[] DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz" };

	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s between reads, so a stalled feed ends
	 * in an exception instead of blocking forever.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static RssReader instance;

	private RssReader() {
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static RssReader instance() {
		if (instance == null) {
			instance = new RssReader();
		}
		return instance;
	}

	/**
	 * Reads one feed and returns its items in feed order, or null when the feed can't be read or
	 * parsed. Blocks until the feed is read.
	 */
	public List<StorySynopsisItem> readStorySynopses(String url) {
		try {
			// For a single feed, ids start at 0.
			return readFeed(url, 0);
		} catch (Exception e) {
			Log.e(TAG, String.format("can't read feed %s: %s", url, e.toString()));
			return null;
		}
	}

	/**
	 * Reads every feed of a news topic into one list, in feed order. A feed that fails is logged
	 * and skipped; no feeds give an empty list. Blocks on the network, so it belongs off the UI
	 * thread.
	 */
	public List<StorySynopsisItem> getStorySynopsesList(List<RssFeedItem> rssFeeds) {
		List<StorySynopsisItem> storyItems = new ArrayList<StorySynopsisItem>();
		if (rssFeeds != null) {
			// For example, feeds of 5 and 3 items give ids 0 to 4 and then 5 to 7; a feed that
			// fails between them adds nothing and shifts no ids.
			for (RssFeedItem feed : rssFeeds) {
				try {
					// Ids go on from the items already read, so they stay unique in the list.
					storyItems.addAll(readFeed(feed.getUrl(), storyItems.size()));
				} catch (Exception e) {
					Log.e(TAG, String.format("can't read feed %s: %s", feed.getUrl(), e.toString()));
				}
			}
		}
		return storyItems;
	}

	private List<StorySynopsisItem> readFeed(String url, int firstId) throws IOException, XmlPullParserException {
		// The cast expects an http or https url; any other scheme throws ClassCastException, which
		// both callers catch as an Exception.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		try {
			InputStream stream = connection.getInputStream();
			try {
				return parse(stream, firstId);
			} finally {
				stream.close();
			}
		} finally {
			// disconnect runs even when getInputStream throws, as it does for an HTTP error
			// status.
			connection.disconnect();
		}
	}

	/**
	 * Only the children of item elements are read; the channel's own title and link are skipped.
	 * Ids are numbered from firstId in feed order.
	 */
	private List<StorySynopsisItem> parse(InputStream stream, int firstId) throws IOException, XmlPullParserException {
		List<StorySynopsisItem> storyItems = new ArrayList<StorySynopsisItem>();
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take it from the XML declaration.
		parser.setInput(stream, null);

		// Holds the item being built; it is null between items, which is why tags outside an item
		// are skipped.
		StorySynopsisItem item = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (ITEM.equals(name)) {
					item = new StorySynopsisItem();
					// The id is firstId plus the number of items already kept; for example,
					// firstId 5 with two items kept gives 7.
					item.setId(firstId + storyItems.size());
				} else if (item != null) {
					if (TITLE.equals(name)) {
						// nextText moves the parser to the element's end tag, so the loop's next()
						// carries on after that element.
						item.setTitle(parser.nextText().trim());
					} else if (LINK.equals(name)) {
						item.setLink(parser.nextText().trim());
					} else if (DESCRIPTION.equals(name)) {
						item.setSynopsis(parser.nextText().trim());
					} else if (PUB_DATE.equals(name)) {
						// An unrecognized date leaves the published date null instead of failing
						// the whole feed.
						item.setDatePublished(parseDate(parser.nextText().trim()));
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Only a closed item is added, so a feed without item elements gives an empty
				// list.
				if (ITEM.equals(parser.getName()) && item != null) {
					storyItems.add(item);
					item = null;
				}
			}
			eventType = parser.next();
		}
		return storyItems;
	}

	/**
	 * Returns null for a date in none of the known formats.
	 */
	private Date parseDate(String text) {
		for (String format : DATE_FORMATS) {
			try {
				// A new SimpleDateFormat is made on each try because the class is not thread-safe
				// and this reader is shared; Locale.US makes the English day and month names parse
				// on any device.
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}
}
