/*
 * Shows Twitter search results for the brand's search tags, with a spinner to switch tags and a
 * last entry that lists blocked users. After init finds the views, loadTags fetches the brand's
 * recurring data asynchronously, orders the tags and hands them to plugSpinner, which builds the
 * entries and shows position 0. showPosition is the one switch point. A tag position starts search
 * on a background thread whose result is posted back to the UI thread, while the last position
 * binds the blocked users list. tags, tweets and selectedPosition are shared by these steps and by
 * the click and selection listeners, and must stay aligned with the spinner and list positions.
 */
package com.selvibex.core.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.blockedusers.BlockedUsersException;
import com.selvibex.core.entities.TagItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.AppUtils;
import com.selvibex.core.utils.ImageUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.utils.operations.ShowTwitterConnectDialogOperation;
import com.selvibex.core.utils.operations.TweetOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import twitter4j.Query;
import twitter4j.Tweet;
import twitter4j.TwitterFactory;

/**
 * Tweets found for the brand's search tags, one tag at a time, chosen in a spinner that starts
 * with the last used tag. The spinner's last entry lists the blocked users instead; their tweets
 * are never shown.
 */
public class TwitterView extends CommonView {

	/**
	 * Appended after the tag labels, so its spinner position always equals tags.size(), the value
	 * showPosition treats as the blocked users view.
	 */
	private static final String BLOCKED_USERS_ENTRY = "Blocked users";

	private Spinner tagSpinner;
	private ViewGroup tweetListFrame;
	private ListView tweetList;
	private ViewGroup listProgressBar;
	private ViewGroup blockedUsersListFrame;
	private ListView blockedUsersList;

	/**
	 * Same order as the spinner entries, so a spinner position indexes it directly; it is empty
	 * until loadTags replaces it whole once the data arrives.
	 */
	private List<TagItem> tags = new ArrayList<TagItem>();
	/**
	 * The list last handed to the tweet adapter; the item click reads it by position, so it is
	 * replaced only together with that adapter.
	 */
	private List<Tweet> tweets = new ArrayList<Tweet>();
	/**
	 * The spinner position shown; a selection callback for it again is ignored.
	 */
	private int selectedPosition = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.twitter_layout;
	}

	@Override
	protected void init() {
		super.init();
		// initViews must run before loadTags, because the load's callback calls plugSpinner, which
		// uses tagSpinner.
		initViews();
		loadTags();
	}

	@Override
	protected boolean shouldUseRadio() {
		return true;
	}

	@Override
	protected String getActivityName() {
		return "twitter";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TweetView sets RESULT_OK after blocking the tweet's author.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Request code 2 is the one goToSingleTweet uses. Running the current position again
			// re-searches with the updated blocked users, so the blocked author's tweets drop out;
			// if the blocked list is shown, it is rebound instead.
			showPosition(selectedPosition);
		}
	}

	private void initViews() {
		tagSpinner = (Spinner) findViewById(R.id.twitter_selector_button);
		tweetListFrame = (ViewGroup) findViewById(R.id.twitter_list_frame);
		tweetList = (ListView) findViewById(R.id.twitter_list_view);
		listProgressBar = (ViewGroup) findViewById(R.id.list_progress_bar);
		blockedUsersListFrame = (ViewGroup) findViewById(R.id.twitter_blocked_users_list_frame);
		blockedUsersList = (ListView) findViewById(R.id.twitter_blocked_users_list_view);

		// Rows do not hand focus to their child views, so a tap on a row reaches the item click
		// listener below.
		tweetList.setItemsCanFocus(false);
		tweetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes tweets, which is the same list the current adapter shows.
				goToSingleTweet(tweets.get(position));
			}
		});
		findViewById(R.id.tweet_now_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user not yet connected to Twitter gets the connect dialog instead of the tweet
				// composer.
				if (AppManager.instance().user().isLoggedInTwitter()) {
					new TweetOperation(TwitterView.this, R.string.tweet_with_brand).perform();
				} else {
					new ShowTwitterConnectDialogOperation(TwitterView.this).perform();
				}
			}
		});
		if (shouldHaveAds()) {
			ViewGroup adsContainer = (ViewGroup) findViewById(R.id.twitter_ads_container);
			// Emptied first so only one ad view is ever in the container.
			adsContainer.removeAllViews();
			adsContainer.addView(ViewUtils.getAdsWebView(this, AppUtils.instance().getTwitterAdsUrl()));
		}
	}

	/**
	 * The search tags come with the brand's recurring data, lightest weight first; the last used
	 * tag is moved to the front.
	 */
	private void loadTags() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				// Replaces tags before anything reads it; the spinner has no adapter until
				// plugSpinner below.
				tags = JSONParserUtils.instance().getTwitterSearchStrings(result);
				Collections.sort(tags, new Comparator<TagItem>() {
					@Override
					public int compare(TagItem o1, TagItem o2) {
						// Ascending weight, so lighter tags come first: weights 3 and 1 give the
						// order 1, 3.
						return o1.getWeight() - o2.getWeight();
					}
				});
				String lastUsedTag = AppManager.instance().getLastUsedTag();
				// Moves the first tag whose label matches to index 0 and keeps the others in
				// weight order. With A(1), B(2), C(3) and C last used, the list becomes C, A, B;
				// with no match it stays as sorted.
				for (int i = 0; i < tags.size(); i++) {
					if (tags.get(i).getLabel().equals(lastUsedTag)) {
						tags.add(0, tags.remove(i));
						break;
					}
				}
				// Called after the reordering, so spinner position 0 is the last used tag.
				plugSpinner();
			}

			@Override
			public void onError(String message, Throwable throwable) {
				// On failure the spinner gets no adapter and no search runs.
				ViewUtils.showShortToast(TwitterView.this, R.string.twitter_search_strings_error);
			}
		};
		AppHttpUtils.getRecurring(callback, AppManager.instance().user().getUserCredentials(),
				AppConfig.instance().getBrandName(), null, null, null, null, null);
	}

	/**
	 * Entries are the tag labels in tags order plus the blocked users entry: with two tags,
	 * positions 0 and 1 are tags and 2 is the blocked list.
	 */
	private void plugSpinner() {
		List<String> entries = new ArrayList<String>();
		for (TagItem tag : tags) {
			entries.add(tag.getLabel());
		}
		entries.add(BLOCKED_USERS_ENTRY);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.twitter_selector_spinner_style, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tagSpinner.setAdapter(adapter);
		tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Skipping the current position avoids a second search when the spinner reports a
				// selection that showPosition already handled, such as the initial selection of
				// position 0 after the adapter is set.
				if (position != selectedPosition) {
					showPosition(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Shows the first entry directly; when there are no tags, position 0 is the blocked users
		// entry.
		showPosition(0);
	}

	/**
	 * Shows the tweets of the tag at this spinner position, or the blocked users after the tags.
	 */
	private void showPosition(int position) {
		// Set before the search starts, so its result can later be checked against the position
		// shown by then.
		selectedPosition = position;
		if (position < tags.size()) {
			ViewUtils.switchViewsVisibility(tweetListFrame, blockedUsersListFrame);
			TagItem tag = tags.get(position);
			// Saved so the next loadTags moves this tag to the front.
			AppManager.instance().setLastUsedTag(tag.getLabel());
			registerCustomGroupEvent("twitter feed", "twitter feed param", tag.getLabel());
			search(tag);
		} else {
			ViewUtils.switchViewsVisibility(blockedUsersListFrame, tweetListFrame);
			bindBlockedUsers();
		}
	}

	/**
	 * Searches Twitter for the tag's queries joined with OR, off the UI thread, and shows the
	 * tweets not written by blocked users.
	 */
	private void search(final TagItem tag) {
		// The progress bar takes the list's place until the search thread reports back.
		ViewUtils.switchViewsVisibility(listProgressBar, tweetList);
		// The network search runs off the UI thread; every view change is posted back through
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder query = new StringBuilder();
					for (String q : tag.getQuery()) {
						// Puts " OR " only between queries: "a", "b", "c" become "a OR b OR c".
						query.append(query.length() > 0 ? " OR " : "").append(q);
					}
					List<Tweet> found = new ArrayList<Tweet>();
					// With no queries, no request is made and an empty list is shown.
					if (query.length() > 0) {
						// Read once per search; if it throws, the catch below handles it like a
						// failed search.
						List<String> blockedUsers = BlockedUserKeeper.instance().getBlockedUsers();
						List<Tweet> results = new TwitterFactory().getInstance().search(new Query(query.toString())).getTweets();
						for (Tweet tweet : results) {
							// Matches the author name exactly against the stored names, as
							// List.contains compares with equals.
							if (!blockedUsers.contains(tweet.getFromUser())) {
								found.add(tweet);
							}
						}
					}
					final List<Tweet> result = found;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A search finishing after another tag was chosen is dropped.
							if (tags.indexOf(tag) == selectedPosition) {
								ViewUtils.switchViewsVisibility(tweetList, listProgressBar);
								// tweets and the adapter change together so click positions keep
								// matching the rows.
								tweets = result;
								tweetList.setAdapter(getTweetAdapter(result));
							}
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The list comes back in place of the progress bar, still showing the
							// previous tweets.
							ViewUtils.switchViewsVisibility(tweetList, listProgressBar);
							ViewUtils.showShortToast(TwitterView.this, R.string.error);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Opens the tweet in TweetView, passed under Tweet's canonical class name, with request code 2.
	 */
	protected void goToSingleTweet(final Tweet item) {
		Intent intent = new Intent(getApplicationContext(), TweetView.class);
		intent.putExtra(Tweet.class.getCanonicalName(), item);
		// Request code 2 is what onActivityResult checks when TweetView returns.
		startActivityForResult(intent, 2);
	}

	/**
	 * Reads the stored list on every call, so calling it again after a change shows the change.
	 */
	private void bindBlockedUsers() {
		try {
			blockedUsersList.setAdapter(getBlockedUsersAdapter(BlockedUserKeeper.instance().getBlockedUsers()));
		} catch (BlockedUsersException e) {
			// On failure the adapter already set stays as it was.
			ViewUtils.showShortToast(this, R.string.error);
		}
	}

	private ArrayAdapter<Tweet> getTweetAdapter(final List<Tweet> items) {
		// simple_list_item_1 only satisfies the constructor; getView below inflates its own layout
		// for every row.
		return new ArrayAdapter<Tweet>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {

			// Inflates from the activity, not from the application context the adapter is given.
			private LayoutInflater mInflater = LayoutInflater.from(TwitterView.this);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder.TwitterListItem holder;
				// Row recycling: a new row is inflated once and its child views are cached in a
				// holder stored as the view's tag; a reused row takes its holder back from the
				// tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.twiiter_item_layout, null);
					holder = new ViewHolder.TwitterListItem();
					holder.setTitleView((TextView) convertView.findViewById(R.id.item_name));
					holder.setImageView((ImageView) convertView.findViewById(R.id.item_image));
					holder.setInfoView((TextView) convertView.findViewById(R.id.description));
					holder.setCreatedAtView((TextView) convertView.findViewById(R.id.time_info));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder.TwitterListItem) convertView.getTag();
				}
				Tweet tweet = items.get(position);
				holder.getTitleView().setText(tweet.getFromUser());
				holder.getInfoView().setText(tweet.getText());
				// A tweet without a creation time shows an empty time instead of failing; the
				// pattern is SHORT_DATE_FORMAT.
				holder.getCreatedAtView().setText(tweet.getCreatedAt() != null
						? new SimpleDateFormat(SHORT_DATE_FORMAT).format(tweet.getCreatedAt()) : "");
				ImageUtils.updateImage(tweet.getProfileImageUrl(), ImageUtils.ImageSize, ImageUtils.ImageSize,
						holder.getImageView());
				return convertView;
			}
		};
	}

	private ArrayAdapter<String> getBlockedUsersAdapter(final List<String> items) {
		return new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {

			private LayoutInflater mInflater = LayoutInflater.from(TwitterView.this);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder.BlockedUserItem holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.blocked_user_item, null);
					holder = new ViewHolder.BlockedUserItem();
					holder.setTitleView((TextView) convertView.findViewById(R.id.blocked_user_name));
					holder.setUnblockButton((Button) convertView.findViewById(R.id.unblock_user_button));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder.BlockedUserItem) convertView.getTag();
				}
				final String user = items.get(position);
				holder.getTitleView().setText(user);
				// Set on every bind because a recycled row may still carry the listener for
				// another user; each listener captures the user of its current row.
				holder.getUnblockButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							BlockedUserKeeper.instance().removeFromBlockedUsers(user);
						} catch (BlockedUsersException e) {
							ViewUtils.showShortToast(TwitterView.this, R.string.error);
						}
						// Rebinds even after a failed removal, so the list always shows what is
						// stored.
						bindBlockedUsers();
					}
				});
				return convertView;
			}
		};
	}
}
