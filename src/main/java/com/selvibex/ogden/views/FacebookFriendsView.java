/*
 * Shows the user's Facebook friends, sorted by last online time, after they are matched against
 * the app server. init opens FacebookConnectView when the user isn't logged in to Facebook and
 * otherwise calls getFriends. onResume also calls getFriends whenever the user is logged in.
 * getFriends reads the friend list from the Graph API, stores a reformatted copy in the user data,
 * sends it to the server with getFriendsAssociate and fills the list from the server's reply. The
 * items field holds that parsed reply and is read directly by the list adapter.
 */
package com.selvibex.ogden.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selvibex.core.AppManager;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.FriendItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.AppUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;
import com.selvibex.facebook.AsyncRequestListener;
import com.selvibex.facebook.SessionStore;
import com.selvibex.ogden.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriendsView extends CommonView {

	private List<FriendItem> items;
	private ProgressDialog progress;
	private ListView list;

	protected int getLayoutId() {
		return R.layout.facebook_friends;
	};

	protected void init() {
		try {
			super.init();
			initViews();
			UserDataManager user = AppManager.instance().user();
			if (!user.isLoggedInFacebook()) {
				Intent intent = new Intent(getApplicationContext(), FacebookConnectView.class);
				// Request code 1; onActivityResult closes this screen when the connect view comes
				// back with result 1 after a cancel.
				startActivityForResult(intent, 1);
			} else {
				getFriends();
			}
		} catch (Exception e) {
			// Any failure during setup shows the load error message instead of leaving the screen
			// half built.
			showLoadErrorMessage();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancel in FacebookConnectView sets 1. A successful connect finishes with the
		// default result, so this screen stays, and onResume, which runs after this, loads the
		// friends.
		if (resultCode == 1) {
			finish();
		}
	}

	@Override
	protected boolean shouldUseRadio() {
		return false;
	}

	private void initViews() {
		initListView();
		if (shouldHaveAds()) {
			initAdsBanner();
		}
		progress = ViewUtils.getProgressDialog(this, R.string.getting_friends, true);
	};

	@Override
	protected boolean shouldHaveAds() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			UserDataManager user = AppManager.instance().user();
			if (user.isLoggedInFacebook()) {
				getFriends();
			}
		} catch (Exception e) {
			if (progress != null) {
				progress.dismiss();
			}
		}
	}

	private void initListView() {
		list = (ListView) findViewById(R.id.friends_list_view);
		list.setItemsCanFocus(false);
	}

	private void initAdsBanner() {
		View adsWebView = ViewUtils.getAdsWebView(this, AppUtils.instance().getTwitterAdsUrl());
		ViewGroup adsContainer = (ViewGroup) findViewById(R.id.friends_ads_container);
		adsContainer.removeAllViews();
		adsContainer.addView(adsWebView);
	};

	private void fillListViewWithData() {
		// getCount and getItem read the items field rather than the list passed to the
		// constructor, so the count follows whatever items currently points to.
		list.setAdapter(new ArrayAdapter<FriendItem>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {
			private LayoutInflater mInflater = LayoutInflater.from(FacebookFriendsView.this);

			public int getCount() {
				return items.size();
			}

			public FriendItem getItem(int position) {
				return items.get(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder.FriendListItem holder;

				// Rows are recycled: a row is inflated and its two TextViews cached in a holder
				// only when no view is offered for reuse.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.friends_item_layout, null);
					holder = new ViewHolder.FriendListItem();
					holder.setNameView((TextView) convertView.findViewById(R.id.friend_item_name));
					holder.setOnlineTimeView((TextView) convertView.findViewById(R.id.friend_item_online_time));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder.FriendListItem) convertView.getTag();
				}
				holder.getNameView().setText(items.get(position).getName());
				final SimpleDateFormat displayFormat = new SimpleDateFormat(SHORT_DATE_FORMAT);
				Date onlineTime = items.get(position).getOnlineTime();
				// A friend with no online time shows the literal text Unknown date.
				if (onlineTime != null) {
					holder.getOnlineTimeView().setText(displayFormat.format(onlineTime));
				} else {
					holder.getOnlineTimeView().setText("Unknown date");
				}
				return convertView;
			}

		});

	}

	/*
	 * Get facebook user friends using graph API
	 */
	private void getFriends() {
		// Rebuilds a Facebook object from the stored session on each call instead of sharing one
		// with FacebookConnectView.
		Facebook mFacebook = new Facebook();
		SessionStore.restore(mFacebook, this);
		try {
			if (progress != null) {
				progress.show();
			}
		} catch (Throwable e) {
		}

		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mAsyncRunner.request("/me/friends", new AsyncRequestListener() {
			@Override
			public void onComplete(JSONObject graphFriends) {
				// The Graph reply is converted to the server's friend format once, and that same
				// JSON is both stored in the user data and sent to the server.
				JSONArray friendsJson = JSONParserUtils.instance().changeJsonFriendsFormat(graphFriends);
				AppManager.instance().user().setFacebookFriends(friendsJson.toString());
				final AsyncCallback<String> callback = new AsyncCallback<String>() {

					@Override
					public void onResult(String result) {
						items = JSONParserUtils.instance().getFacebookFriends(result);
						// Example: online times 10:00, none and 12:00 end up ordered 12:00, 10:00,
						// then the friend with no time.
						Collections.sort(items, new FriendsSortByDate());
						fillListViewWithData();
						closeProgressDialog();
					}

					@Override
					public void onError(String message, Throwable throwable) {
						// On error the list keeps whatever adapter it had before.
						closeProgressDialog();
						ViewUtils.showShortToast(FacebookFriendsView.this, R.string.facebook_get_friend_error);
					}
				};
				final UserDataManager user = AppManager.instance().user();

				AppHttpUtils.getFriendsAssociate(callback, user.getUserCredentials(), user.getFacebookUID(), user.getName(), 
						friendsJson.toString());

			}
		});

	};

	private void closeProgressDialog() {
		// Any exception from dismiss is swallowed so the callback always completes.
		try {
			if (progress != null) {
				progress.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected String getActivityName() {
		return "friends";
	}

	private class FriendsSortByDate implements Comparator<FriendItem> {

		@Override
		public int compare(FriendItem o1, FriendItem o2) {
			// newest first; friends without a known online time go last
			Date time1 = (o1 == null) ? null : o1.getOnlineTime();
			// A null FriendItem is treated like one whose online time is unknown.
			Date time2 = (o2 == null) ? null : o2.getOnlineTime();
			return (time1 == null && time2 == null) ? 0 : ((time1 == null) ? 1 : (time2 == null) ? -1
					: (time2.compareTo(time1)));
		}
	}

}
