/*
 * Builds brand-specific values from the settings and host held by AppManager. The ad urls are made
 * from the host url on each call, so they follow a host change. The hashtag is read from the saved
 * brand settings each time a text is tagged.
 */
package com.selvibex.core.utils;

import com.selvibex.core.AppManager;
import com.selvibex.core.api.AppConfig;

/**
 * Brand helpers: the ad pages served by the brand server and the brand's hashtag for tweets.
 */
public class AppUtils {

	/**
	 * Brand setting (see AppManager.saveSettings) holding the hashtag added to every tweet.
	 */
	public static final String TWITTER_HASHTAG_SETTING = "twitter_hashtag";

	private static final String SMALL_ADS_PATH = "/ads/small";

	private static AppUtils instance;

	private AppUtils() {
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static AppUtils instance() {
		// Not synchronized: the instance is created on the first call.
		if (instance == null) {
			instance = new AppUtils();
		}
		return instance;
	}

	/**
	 * The small ad page of the brand server. Ad pages loaded from under it keep their links inside
	 * the ad WebView (see ViewUtils.getAdsWebView).
	 */
	public String getSmallAdsUrl() {
		return AppManager.instance().getHostUrl() + SMALL_ADS_PATH;
	}

	/**
	 * The small ad page for the twitter and friends screens. RANDOM_NUMBER_HERE is replaced by
	 * AppHttpUtils.urlWrapper when the page is loaded, so each load asks for a fresh ad.
	 */
	public String getTwitterAdsUrl() {
		// Example: brand name My Brand gives
		// host/ads/small?brand=My+Brand&placement=twitter&rnd=RANDOM_NUMBER_HERE, because the name
		// is url-encoded.
		return getSmallAdsUrl() + "?brand=" + AppHttpUtils.encode(AppConfig.instance().getBrandName())
				+ "&placement=twitter&rnd=RANDOM_NUMBER_HERE";
	}

	/**
	 * Appends the brand's hashtag after a space, for example "Hello" gives "Hello #OgdenCity".
	 * The text comes back unchanged when the brand has no hashtag or the text already holds it.
	 */
	public String addHashTagTo(String text) {
		String hashTag = AppManager.instance().getSetting(TWITTER_HASHTAG_SETTING);
		// text must not be null. The contains check is case-sensitive, so the hashtag #Tag is
		// still appended to a text holding #tag.
		if (ValidUtils.isEmptyString(hashTag) || text.contains(hashTag)) {
			return text;
		}
		return text + " " + hashTag;
	}
}
