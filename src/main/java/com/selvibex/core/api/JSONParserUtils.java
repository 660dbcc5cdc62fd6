/*
 * Turns server JSON responses into app entities (users, blocked names, settings, tag searches,
 * friends, news topics with feeds, deals and polls) through one lazily created shared instance.
 * Most collections arrive as JSON objects keyed by id, so each parser walks names() and reads the
 * child object under each key. Nested parsers for queries, feeds and poll options are called once
 * per parent item. Errors are logged instead of thrown, and turn into null, an empty list or a
 * partly filled list depending on the method, so callers must check which one they got. Timestamps
 * are parsed with formats built by the inherited utcDateFormat.
 */
package com.selvibex.core.api;

import android.util.Log;

import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.FriendItem;
import com.selvibex.core.entities.NewsTopicItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;
import com.selvibex.core.entities.RssFeedItem;
import com.selvibex.core.entities.TagItem;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AppHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserUtils extends JSONParser {

    private static final String TAG = "JSONParserUtils";

    private static final String USER = "user";
    private static final String ID = "id";
    private static final String UID = "uid";
    private static final String NAME = "name";
    private static final String SINGLE_ACCESS_TOKEN = "single_access_token";
    private static final String VERSION = "version";
    private static final String OAUTH_TOKEN = "oauth_token";
    private static final String OAUTH_SECRET = "oauth_secret";
    private static final String VOTES = "votes";
    private static final String QUESTION = "question";
    private static final String POLL_OPTIONS = "poll_options";
    private static final String COMPANY = "company";
    private static final String TARGET_URL = "target_url";
    private static final String BANNER_IMAGE_FILE_NAME = "banner_image_file_name";
    private static final String SHORT_DETAILS = "short_details";
    private static final String PRICE = "price";
    private static final String HEADLINE = "headline";
    private static final String DETAILS = "details";
    private static final String LIVE = "live";
    protected static final String URL = "url";
    private static final String TITLE = "title";
    private static final String TYPE = "feed_type";
    private static final String ANSWER = "answer";
    private static final String WEIGHT = "weight";
    private static final String EXPIRES_AT = "expires_at";
    private static final String ENDS_AT = "ends_at";
    private static final String STARTS_AT = "starts_at";
    private static final String EMAIL = "email";
    protected static final String UPDATED_AT = "updated_at";
    protected static final String CREATED_AT = "created_at";
    private static final String OFFER_IMAGE_URL = "offer_image_url";

    private static final String DATA = "data";
    /**
     * The Z is quoted, so it is matched as a literal letter and not read as a zone; any zone
     * handling comes from the format object that utcDateFormat builds from this pattern.
     */
    private static final String DATE_SPECIAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String FACEBOOK_SESSION_SECRET = "facebook_session_secret";
    private static final String FACEBOOK_SESSION_KEY = "facebook_session_key";
    private static final String FACEBOOK_UID = "facebook_uid";
    private static final String FACEBOOK_OAUTH_TOKEN = "facebook_oauth_token";
    private static final String SETTINGS = "settings";
    private static final String KEY = "key";
    private static final String VALUE = "value";
    private static final String TOPICS = "topics";
    private static final String TOPIC_FEEDS = "topic_feeds";
    private static final String OFFERS = "offers";
    private static final String POLLS = "polls";
    private static final String POLL_ID = "poll_id";
    private static final String FRIENDS = "friends";
    private static final String TWITTER_SEARCHES = "twitter_searches";
    private static final String TWITTER_USERNAME = "twitter_username";
    private static final String BLOCKED_USERS = "blocked_users";
    private static final String TWITTER_QUERIES = "twitter_queries";
    private static final String QUERY ="query";
    /**
     * Holds the shared parser that instance() creates on first use and returns on every later
     * call.
     */
    private static JSONParserUtils instance;

	protected JSONParserUtils() {
		super();
	}
	
    public static JSONParserUtils instance() {
    	if(instance==null) {
    		instance=new JSONParserUtils();
    	}
    	return instance;
    }
    
    /**
     * Every field is read with getString, so one missing key throws and the whole result becomes
     * null rather than a partly filled user. The OAuth token under facebook_oauth_token is passed
     * through AppHttpUtils.encode before it is stored.
     */
    public UserItem getUserData(String jsonResultFromServer) {
    	UserItem item = null;
        
        try {
    		JSONObject userInfo = new JSONObject(jsonResultFromServer).getJSONObject(USER);
    		item = new UserItem();
    		item.setId(userInfo.getString(ID));
    		item.setName(userInfo.getString(NAME));
    		item.setUserCredentials(userInfo.getString(SINGLE_ACCESS_TOKEN));
    		item.setOauthToken(userInfo.getString(OAUTH_TOKEN));
    		item.setOauthSecret(userInfo.getString(OAUTH_SECRET));
            item.setFacebookSessionSecret(userInfo.getString(FACEBOOK_SESSION_SECRET));
            item.setFacebookSessionKey(userInfo.getString(FACEBOOK_SESSION_KEY));
            item.setFacebookOauthToken(AppHttpUtils.encode(userInfo.getString(FACEBOOK_OAUTH_TOKEN)));
            item.setFacebookUid(userInfo.getString(FACEBOOK_UID));
            item.setEmail(userInfo.getString(EMAIL));
    	} catch (JSONException e) {
    		Log.e(TAG,"error occurs while parsing json user object");
    		item = null;
    	} 
    	return item;
    }
    
    /**
     * Each value under blocked_users is an object whose twitter_username is collected, and the
     * outer keys are ignored. An error partway through keeps the names already added. An
     * unreadable body, or an empty object (names() returns null), gives an empty list.
     */
    public List<String> getBlockedUsersData(String jsonResultFromServer) {
    	List<String> blockedUsersList= new ArrayList<String>();
    	try {
            JSONObject blockedUsers= new JSONObject(jsonResultFromServer).getJSONObject(BLOCKED_USERS);
            JSONArray array = blockedUsers.names();
            for (int i = 0; i < array.length(); ++i) {
            	JSONObject obj=blockedUsers.getJSONObject(array.getString(i));
            	String blockedUsername=obj.getString(TWITTER_USERNAME);
            	blockedUsersList.add(blockedUsername);
            }
         
    	}catch (Exception e) {
    		Log.e(TAG,"error occurs while parsing json blocked users object");
    	}
    	return blockedUsersList;
    }
    
    /**
     * Each entry carries its own key and value fields, and the outer key is not used. A later
     * entry with the same key overwrites an earlier one in the HashMap. An error partway through
     * keeps the pairs already put.
     */
    public Map<String, String> getSettings(String jsonResultFromServer) {
    	Map<String, String> settingsMap= new HashMap<String, String>();
    	try {
            JSONObject settings= new JSONObject(jsonResultFromServer).getJSONObject(SETTINGS);
            JSONArray array = settings.names();
            for (int i = 0; i < array.length(); ++i) {
            	JSONObject jo=settings.getJSONObject(array.getString(i));
            	String key=jo.getString(KEY);
            	String value=jo.getString(VALUE);
            	settingsMap.put(key, value);
            }
         
    	}catch (Exception e) {
    		Log.e(TAG,"error occurs while parsing settings json data");
    	}
    	return settingsMap;
    }

    /**
     * Returns the top-level version string, or null if the body is not JSON or has no such key.
     */
    public String getVersion(String jsonResultFromServer) {
        String version = null;
        try {
            version = new JSONObject(jsonResultFromServer).getString(VERSION);
        } catch (JSONException e) {
        Log.e(TAG,"error occurs while getting version");
        }
        return version;
    }

    /**
     * The key of each search is taken as its numeric id by calling getInt on the names array. For
     * example, the key "42" gives id 42. A key that is not numeric throws, and the loop stops,
     * returning the tags built so far.
     */
    public List<TagItem> getTwitterSearchStrings(String jsonResultFromServer) {
        List<TagItem> tagsList = new ArrayList<TagItem>();
        try {
            JSONObject twitterSearch = new JSONObject(jsonResultFromServer).getJSONObject(TWITTER_SEARCHES);
            JSONArray twitterItems = twitterSearch.names();
            for (int i = 0; i < twitterItems.length(); i ++) {
                JSONObject tagInfo = twitterSearch.getJSONObject(twitterItems.getString(i));
                TagItem item = new TagItem();
                item.setLabel(tagInfo.getString(NAME));
                item.setWeight(tagInfo.getInt(WEIGHT));
                item.setQuery(getTagQueries(tagInfo));
                item.setId(twitterItems.getInt(i));
                tagsList.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs while getting twitter searches");
        }
        return tagsList;
    }

    /**
     * Collects only non-empty query strings. On any error it returns the queries found so far,
     * which may be an empty list but is never null.
     */
    private List<String> getTagQueries(JSONObject tagInfo) {
        List<String> resultQuery = new ArrayList<String>();

        try {
            JSONObject twitterQuery = tagInfo.getJSONObject(TWITTER_QUERIES);
            JSONArray queryItems = twitterQuery.names();
            for (int i = 0; i < queryItems.length(); i ++) {
                JSONObject obj = twitterQuery.getJSONObject(queryItems.getString(i));
                String query = obj.getString(QUERY);
                if (query != null && query.length() > 0) {
                    resultQuery.add(query);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs while getting queries for tag");
        }
        return resultQuery;
    }

    /**
     * An empty friends object, where names() returns null, gives an empty list.
     */
    public List<FriendItem> getFacebookFriends(String jsonResult) {
        List<FriendItem> friendsList = new ArrayList<FriendItem>();
        try {
            JSONObject friends = new JSONObject(jsonResult).getJSONObject(USER).getJSONObject(FRIENDS);
            JSONArray array = friends.names();
            // The date format is built once and reused for every friend in the loop.
            SimpleDateFormat sdf = utcDateFormat(DATE_SPECIAL_FORMAT);
            for (int i = 0; array != null && i < array.length(); i ++) {
                JSONObject jo = friends.getJSONObject(array.getString(i));
                FriendItem item = new FriendItem();
                item.setName(jo.getString(NAME));
                Date date = null;

                // An unparsable updated_at leaves the online time null and the friend is still
                // added. A missing key instead throws JSONException, which ends the loop.
                try {
                    date = sdf.parse(jo.getString(UPDATED_AT));
                } catch (ParseException e) {
                }
                item.setOnlineTime(date);
                item.setId(jo.getString(FACEBOOK_UID));
                friendsList.add(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error occurs while parsing friends json data");
        }
        return friendsList;
    }


    /**
     * Reshapes the objects in the data array from id and name into uid and name. For example,
     * [{"id":"7","name":"A"}] becomes [{"uid":"7","name":"A"}]. Because each item is a fresh
     * object, accumulate simply sets the key. On error, the items converted so far are returned.
     */
    public JSONArray changeJsonFriendsFormat(JSONObject jsonResult) {
        JSONArray resultObj = new JSONArray();
        try {
            JSONArray jsonArray = jsonResult.getJSONArray(DATA);
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                JSONObject item = new JSONObject();
                item.accumulate(UID, jo.getString(ID));
                item.accumulate(NAME, jo.getString(NAME));
                resultObj.put(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error occurs while changing json friends formate");
        }
        return resultObj;
    }

    /**
     * Returns null when the body or the topics object cannot be read. It returns an empty list
     * when topics is empty, because the null check on names() skips the loop.
     */
    public List<NewsTopicItem> getNewsTopic(String jsonResult) {
        List<NewsTopicItem> listOfNewsTopic = new ArrayList<NewsTopicItem>();
        JSONObject topic;
        JSONArray array;
        try {
            topic = new JSONObject(jsonResult).getJSONObject(TOPICS);
            array  = topic.names();
        } catch (Exception e) {
            Log.e(TAG, "error occurs while parsing json news object");
            return null;
        }
        for (int i=0; array!=null && i<array.length(); i++) {
            // Each topic is parsed inside its own try, so a bad topic is skipped and the remaining
            // topics still load.
            try {
                JSONObject topicInfo = topic.getJSONObject(array.getString(i));
                NewsTopicItem newsItem = new NewsTopicItem();
                newsItem.setTitle(topicInfo.getString(TITLE));
                newsItem.setWeight(topicInfo.getInt(WEIGHT));
                // A null result from getRssFeeds is stored on the topic as it is.
                List<RssFeedItem> rssFeeds = getRssFeeds(topicInfo);
                newsItem.setRssFeeds(rssFeeds);
                listOfNewsTopic.add(newsItem);
                Log.v(TAG, "Created News Item\n" + topicInfo.getString(TITLE));
            } catch (Exception e) {
                Log.e(TAG, "error occurs while parsing json news object");
            }

        }
        return listOfNewsTopic;
    }

    /**
     * Returns null on a JSONException, such as a missing topic_feeds object or field. An empty
     * topic_feeds makes names() null, and the resulting NullPointerException is not caught here.
     * It reaches the per-topic catch in getNewsTopic, which drops that topic.
     */
    private List<RssFeedItem> getRssFeeds(JSONObject newsTopicInfo) {
    	List<RssFeedItem> listOfRssFeeds = new ArrayList<RssFeedItem>();
        try {
            JSONObject rssFeeds = newsTopicInfo.getJSONObject(TOPIC_FEEDS);
            JSONArray array = rssFeeds.names();
            for (int i=0; i<array.length(); i++) {       
            	JSONObject rssFeedInfo = rssFeeds.getJSONObject(array.getString(i));
            	RssFeedItem rssFeed = new RssFeedItem();
            	rssFeed.setTitle(rssFeedInfo.getString(TITLE));
            	rssFeed.setType(rssFeedInfo.getString(TYPE));
            	rssFeed.setUrl(rssFeedInfo.getString(URL));
                Log.v(TAG, "Created RSS Item\n" + rssFeedInfo.getString(TITLE) + ":" + rssFeedInfo.getString(URL));
            	listOfRssFeeds.add(rssFeed);
            }

    	} catch (JSONException e) {
            Log.e(TAG, "error occurs while parsing json rss object");
            listOfRssFeeds = null;
    	}
    	return listOfRssFeeds;
    }

    /**
     * Takes the millisecond count between "(" and the first "-", and the zone from after that "-"
     * up to two characters before ")". That drops the last two zone digits, so only the hours are
     * used. For example, "(1300000000000-0500)" gives 1300000000000 ms and zone 5. The result is
     * moved back 5 hours, then by the local offset from getTimezoneOffset() converted to hours. A
     * missing marker gives null, and so does a null or malformed input through the catch.
     */
    public static Date getDateFromJSONFormat(String date) {

        Date date1 = null;

        try {
            int startIndex = date.indexOf("(");
            int endIndex = date.indexOf(")");
            int zoneIndex = date.indexOf("-");

            if (startIndex != -1 && zoneIndex != -1 && endIndex != -1) {

                Date parsedDate = new Date(Long.parseLong(date.substring(startIndex + 1, zoneIndex)));

                int timeZoneNumber = Integer.parseInt(date.substring(zoneIndex + 1, endIndex - 2));

                Calendar c1 = Calendar.getInstance();
                c1.setTime(parsedDate);

                // Subtracts the zone hours taken from the string; the number is always read after
                // a "-" sign.
                c1.add(Calendar.HOUR_OF_DAY, -timeZoneNumber);

                // getTimezoneOffset() is in minutes and positive west of UTC, so dividing by 60
                // gives whole hours to add. Any part-hour offset is truncated.
                c1.add(Calendar.HOUR_OF_DAY, parsedDate.getTimezoneOffset() / 60);

                date1 = c1.getTime();
            }

        } catch (Exception e) {
            date1 = null;
        }

        return date1;

    }

    /**
     * The key of each offer is read as its numeric id. Any JSONException or other Throwable throws
     * away all deals parsed so far and returns an empty list.
     */
    public List<DealItem> getDeals(String jsonResults) {
		List<DealItem> list = new ArrayList<DealItem>();

		try {
			JSONObject deals = new JSONObject(jsonResults).getJSONObject(OFFERS);
			JSONArray array = deals.names();
			for (int i=0; i<array.length(); i++) {
				JSONObject offerInfo = deals.getJSONObject(array.getString(i));
				DealItem deal = new DealItem();
				int offerId = array.getInt(i);
				deal.setId(offerId);
				deal.setName(offerInfo.getString(NAME));
				deal.setCompany(offerInfo.getString(COMPANY));
				deal.setTargetUrl(offerInfo.getString(TARGET_URL));
				deal.setBannerImageFileName(offerInfo.getString(BANNER_IMAGE_FILE_NAME));
				deal.setShortDetails(offerInfo.getString(SHORT_DETAILS));
				deal.setPrice(offerInfo.getString(PRICE));
				deal.setHeadline(offerInfo.getString(HEADLINE));
				deal.setDetails(offerInfo.getString(DETAILS));
				deal.setLive(offerInfo.getBoolean(LIVE));
				deal.setOfferImageUrl(offerInfo.getString(OFFER_IMAGE_URL));
				// created_at is kept as the raw string, while updated_at and expires_at below are
				// parsed into Date objects.
				deal.setCreatedAt(offerInfo.getString(CREATED_AT));
				// An unparsable date becomes null and the deal is kept. A missing date key throws
				// JSONException instead, which empties the whole list. A new format object is
				// requested for each parse.
				try {
					deal.setUpdatedAt(utcDateFormat(DATE_SPECIAL_FORMAT).parse(offerInfo.getString(UPDATED_AT)));
				} catch(ParseException e) {
					deal.setUpdatedAt(null);
				}
				try {
					deal.setExpiresAt(utcDateFormat(DATE_SPECIAL_FORMAT).parse(offerInfo.getString(EXPIRES_AT)));
				} catch(ParseException e) {
					deal.setExpiresAt(null);
				}
				list.add(deal);
			}
		} catch (JSONException e) {
			Log.e(TAG,"error occurs while parsing json deals object");
			list = new ArrayList<DealItem>();
		} catch (Throwable e) {
			Log.e(TAG,"Exception while parsing json deals object");
			list = new ArrayList<DealItem>();
		}
		return list;
    }

	/**
	 * Follows the same shape as getDeals: numeric keys become poll ids, and any failure returns an
	 * empty list, dropping every poll.
	 */
	public List<PollItem> getPolls(String jsonResults) {
		List<PollItem> list = new ArrayList<PollItem>();
		try {
			JSONObject polls = new JSONObject(jsonResults).getJSONObject(POLLS);
			JSONArray array = polls.names();

			for (int i=0; i<array.length(); i++) {
				JSONObject pollInfo = polls.getJSONObject(array.getString(i));
				PollItem poll = new PollItem();
				// The poll id is passed down so that each option records the poll it belongs to.
				int pollId = array.getInt(i);
				poll.setId(pollId);
				poll.setQuestion(pollInfo.getString(QUESTION));
				try {
					poll.setUpdatedAt(utcDateFormat(DATE_SPECIAL_FORMAT).parse(pollInfo.getString(UPDATED_AT)));
				} catch(ParseException e) {
					poll.setUpdatedAt(null);
				}
				// A JSONException inside getPollOptions yields null options and the poll is still
				// added. An empty poll_options object makes names() null, and the
				// NullPointerException reaches the Throwable catch here, so every poll is dropped.
				List<PollOptionItem> pollOptions = getPollOptions(pollInfo, pollId);
				poll.setPollOptions(pollOptions);
				list.add(poll);
			}
		} catch (JSONException e) {
			Log.e(TAG,"error occurs while parsing json polls object");
			list = new ArrayList<PollItem>();
		} catch (Throwable e) {
			Log.e(TAG,"Exception while parsing json polls object");
			list = new ArrayList<PollItem>();
		}
		return list;
	}

	/**
	 * Option ids come from the numeric keys under poll_options, and votes are read with getInt.
	 * Returns null on a JSONException.
	 */
	private List<PollOptionItem> getPollOptions(JSONObject pollInfo, int pollId) {
		List<PollOptionItem> listOfPollOptions = new ArrayList<PollOptionItem>();
		try {
			JSONObject pollOptions = pollInfo.getJSONObject(POLL_OPTIONS);
			JSONArray array = pollOptions.names();
			for (int i=0; i<array.length(); i++) {       
				JSONObject pollOptionsInfo = pollOptions.getJSONObject(array.getString(i));
				PollOptionItem pollOptionsItem = new PollOptionItem();
				pollOptionsItem.setAnswer(pollOptionsInfo.getString(ANSWER));
				pollOptionsItem.setVotes(pollOptionsInfo.getInt(VOTES));
				pollOptionsItem.setId(array.getInt(i));
				pollOptionsItem.setPollId(pollId);
				listOfPollOptions.add(pollOptionsItem);
			}
		} catch (JSONException e) {
			Log.e(TAG,"error occurs while parsing json poll options object");
			listOfPollOptions = null;
		}
		return listOfPollOptions;
    }
}
