/*
 * Shows the brand's news topics. init wires the list and the ad WebView, then bindData fetches the
 * recurring data in the background. The answer arrives in the callback, where it is parsed into
 * topics and sorted by weight. The same list is kept in the topics field and given to the adapter,
 * so the click listener can look up a row by its position and open NewsStorySynopsisView with that
 * topic.
 */
package com.selvibex.core.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.NewsTopicItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.AppUtils;
import com.selvibex.core.utils.ViewUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the brand's news topics, lightest weight first; a topic opens its story synopses.
 */
public class NewsView extends CommonView {

	private ListView list;
	private ViewGroup listProgressBar;

	/**
	 * Set only after a successful load. It is the same list the adapter shows, so a click position
	 * indexes both.
	 */
	private List<NewsTopicItem> topics;

	@Override
	protected int getLayoutId() {
		return R.layout.news_layout;
	}

	@Override
	protected void init() {
		super.init();
		// initViews must come before bindData, which uses list and listProgressBar.
		initViews();
		bindData();
	}

	@Override
	protected boolean shouldUseRadio() {
		return true;
	}

	@Override
	protected String getActivityName() {
		return "news";
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.news_list_view);
		listProgressBar = (ViewGroup) findViewById(R.id.list_progress_bar);
		list.setItemsCanFocus(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the row index in the sorted list, so this is the topic the user sees
				// in that row.
				goToStorySynopses(topics.get(position));
			}
		});
		// shouldHaveAds comes from the parent. The container is cleared first, so each call leaves
		// exactly one ad WebView in it.
		if (shouldHaveAds()) {
			ViewGroup adsContainer = (ViewGroup) findViewById(R.id.news_ads_container);
			adsContainer.removeAllViews();
			adsContainer.addView(ViewUtils.getAdsWebView(this, AppUtils.instance().getTwitterAdsUrl()));
		}
	}

	/**
	 * The topics come with the brand's recurring data.
	 */
	private void bindData() {
		// Swaps the list and the progress bar while loading. The callback calls it again with the
		// arguments reversed, on success and on error alike.
		ViewUtils.switchViewsVisibility(listProgressBar, list);
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				ViewUtils.switchViewsVisibility(list, listProgressBar);
				List<NewsTopicItem> items = JSONParserUtils.instance().getNewsTopic(result);
				// A null from the parser is treated as a server error, and the list is left
				// without an adapter.
				if (items == null) {
					ViewUtils.showShortToast(NewsView.this, R.string.server_error);
					return;
				}
				Collections.sort(items, new Comparator<NewsTopicItem>() {
					@Override
					public int compare(NewsTopicItem o1, NewsTopicItem o2) {
						// Ascending weight: weights 3, 1, 2 come out as 1, 2, 3. Collections.sort
						// is stable, so topics with equal weights keep their received order.
						return o1.getWeight() - o2.getWeight();
					}
				});
				topics = items;
				list.setAdapter(getAdapter(items));
			}

			@Override
			public void onError(String message, Throwable throwable) {
				ViewUtils.switchViewsVisibility(list, listProgressBar);
				ViewUtils.showShortToast(NewsView.this, R.string.server_error);
			}
		};
		// All five since values are null, so none is sent and the server answers with the whole
		// content on every load.
		AppHttpUtils.getRecurring(callback, AppManager.instance().user().getUserCredentials(),
				AppConfig.instance().getBrandName(), null, null, null, null, null);
	}

	/**
	 * Opens the story synopses of the topic, passed under NewsTopicItem's canonical class name.
	 */
	protected void goToStorySynopses(NewsTopicItem item) {
		Intent intent = new Intent(getApplicationContext(), NewsStorySynopsisView.class);
		// The key must match the one NewsStorySynopsisView reads the topic under.
		intent.putExtra(NewsTopicItem.class.getCanonicalName(), item);
		startActivity(intent);
	}

	private ArrayAdapter<NewsTopicItem> getAdapter(final List<NewsTopicItem> items) {
		return new ArrayAdapter<NewsTopicItem>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {

			// Inflates from the activity, not from the application context given to the adapter.
			private LayoutInflater mInflater = LayoutInflater.from(NewsView.this);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder.NewsTopicListItem holder;
				// Rows are recycled. A new row finds its label view once and keeps it in a holder
				// stored in the view's tag; a reused row takes that holder back from its tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.news_topic_item, null);
					holder = new ViewHolder.NewsTopicListItem();
					holder.setNewsTopicLabel((TextView) convertView.findViewById(R.id.news_topic_label));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder.NewsTopicListItem) convertView.getTag();
				}
				holder.getNewsTopicLabel().setText(items.get(position).getTitle());
				return convertView;
			}
		};
	}
}
