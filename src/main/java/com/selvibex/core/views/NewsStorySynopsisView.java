/*
 * Lists story synopses for the news topic passed in the starting intent, newest first, and opens a
 * story's link when its row is tapped. init() runs after CommonView's setup has set the layout. It
 * finds the list and progress views, then starts a background thread that reads the topic's RSS
 * feeds. The thread sorts the result and hands it to the list adapter on the UI thread. The radio
 * button is enabled for this screen.
 */
package com.selvibex.core.views;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.RssReader;
import com.selvibex.core.entities.NewsTopicItem;
import com.selvibex.core.entities.StorySynopsisItem;
import com.selvibex.core.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NewsStorySynopsisView extends CommonView {

	private ListView list;
	private ViewGroup listProgressBar;

	private List<StorySynopsisItem> storyItems;

	@Override
	protected int getLayoutId() {
		return R.layout.news_story_synopses_layout;
	}

	@Override
	protected void init() {
		super.init();
		// Private methods are not overridden, so this initViews is separate from CommonView's and
		// runs after it.
		this.initViews();
		this.initListeners();
		this.bindData();
	}
	
		@Override
		protected boolean shouldUseRadio() {
			return true;
		}

	@Override
	protected String getActivityName() {
		return "new story synopses";
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.news_story_synopses_list_view);

		listProgressBar = (ViewGroup) findViewById(R.id.list_progress_bar);

		this.plugListView();
	}

	private void initListeners() {
	}

	private void bindData() {
		// The topic is stored in the extras under the canonical name of NewsTopicItem; with no
		// topic, the list is left as it is.
		final NewsTopicItem item = (NewsTopicItem) this.getIntent().getExtras().get(NewsTopicItem.class.getCanonicalName());
		if (item != null) {
			// Progress bar and list swap places here and swap back once items arrive.
			ViewUtils.switchViewsVisibility(listProgressBar, list);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Written on the background thread. Rows can only be tapped after the adapter
					// is set on the UI thread, so the click listener reads the filled list.
					storyItems = RssReader.instance().getStorySynopsesList(item.getRssFeeds());
					// A null result leaves the progress bar showing and sets no adapter.
					if (storyItems != null) {
						Collections.sort(storyItems, new SortStorySynopsisByDate());
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ViewUtils.switchViewsVisibility(list, listProgressBar);
								list.setAdapter(getAdapter(storyItems));
							}
						});
					}
				}
			}).start();
		}
	}

	private void plugListView() {
		list.setItemsCanFocus(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The row position matches storyItems, since the adapter is built from that same
				// list.
				if (index >= 0) {
					StorySynopsisItem item = storyItems.get(index);
					goToStory(item);
				}
			}
		});
	}

	private ArrayAdapter<StorySynopsisItem> getAdapter(final List<StorySynopsisItem> items) {
		// The adapter serves items from the list passed in and inflates its own rows, so the
		// built-in simple layout is not used for display.
		return new ArrayAdapter<StorySynopsisItem>(this.getApplicationContext(), android.R.layout.simple_list_item_1, items) {

			private LayoutInflater mInflater = LayoutInflater.from(NewsStorySynopsisView.this);

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public StorySynopsisItem getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int i) {
				// Row ids come from each item's own id.
				return items.get(i).getId();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				ViewHolder.NewsStorySynopsisListItem holder;

				// A ViewHolder keeps references to children views to avoid unneccessary calls
				// to findViewById() on each row.

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.story_synopses_item, null);

					// Creates a ViewHolder and stores references to the children views
					// we want to keep.
					holder = new ViewHolder.NewsStorySynopsisListItem();
					holder.setTitleView((TextView) convertView.findViewById(R.id.story_title));
					holder.setSynopsisView((TextView) convertView.findViewById(R.id.story_synopsis));
					holder.setDateView((TextView) convertView.findViewById(R.id.date_published));

					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the TextViews.
					holder = (ViewHolder.NewsStorySynopsisListItem) convertView.getTag();
				}
				// Bind the data efficiently with the holder.
				StorySynopsisItem item = items.get(position);
				if (item != null) {
					holder.getTitleView().setText(item.getTitle());
					if (item.getSynopsis() != null) {
						// The synopsis is HTML from the feed and is rendered as styled text.
						holder.getSynopsisView().setText(Html.fromHtml(item.getSynopsis()));
					} else {
						// Rows are recycled, so an empty synopsis or date is cleared rather than
						// left showing a previous row's text.
						holder.getSynopsisView().setText("");
					}
					SimpleDateFormat displayFormat = new SimpleDateFormat(SHORT_DATE_FORMAT_WITH_YEAR);
					Date date = item.getDatePublished();
					if (date != null) {
						holder.getDateView().setText(displayFormat.format(date));
					} else {
						holder.getDateView().setText("");
					}

				}
				return convertView;
			}

		};
	}

	private void goToStory(StorySynopsisItem item) {
		String url = item.getLink();
		// A null link does nothing; otherwise the system picks an app to view the URL.
		if (url != null) {
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(in);
		}
	}

	// newest first, null items and dates last
	private class SortStorySynopsisByDate implements Comparator<StorySynopsisItem> {

		@Override
		public int compare(StorySynopsisItem o1, StorySynopsisItem o2) {
			// Example: if o1 was published earlier than o2, date2.compareTo(date1) is positive, so
			// o1 sorts after o2. A null date returns 1 for o1 and -1 for o2, putting that item
			// after any dated one.
			int result = 0;
			if ((o1 == null) && (o2 == null)) {
				result = 0;
			} else if (o1 == null) {
				result = 1;
			} else if (o2 == null) {
				result = -1;
			} else {
				Date date1 = o1.getDatePublished();
				Date date2 = o2.getDatePublished();
				if ((date1 == null) && (date2 == null)) {
					result = 0;
				} else if (date1 == null) {
					result = 1;
				} else if (date2 == null) {
					result = -1;
				} else {
					result = date2.compareTo(date1);
				}
			}
			return result;
		}
	}
}
