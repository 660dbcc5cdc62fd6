/*
 * Shows a list of alert stories read from one RSS feed, newest first, and opens a tapped story's
 * link in an outside viewer. init wires the screen in a fixed order: it finds the list and
 * progress views, starts the feed load, then attaches the click listener. The load runs on a
 * background thread and sorts the stories with SortStorySynopsisByDate. It then posts back to the
 * UI thread, which stores the stories in storyItems and installs an adapter over that same list.
 * Because the adapter and storyItems share one list, a tapped row index maps straight to the story
 * to open.
 */
package com.selvibex.ogden.views.city;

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

import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.RssReader;
import com.selvibex.core.entities.StorySynopsisItem;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;
import com.selvibex.ogden.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AlertsView extends CommonView {

    /**
     * Read by bindData on each init; this screen reads no other feed.
     */
    private static final String PUSH_NOTIFICATION_FEED = "https://notifications.example/notifications/city.rss";
    private ListView list;
    /**
     * Set only on the UI thread once the feed loads; it is the same list the adapter shows, so
     * click positions index it directly.
     */
    private List<StorySynopsisItem> storyItems;
    private ViewGroup listProgressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.messages_layout;
    }

    @Override
    protected boolean shouldUseRadio() {
        return false;
    }

    @Override
    protected boolean shouldHaveAds() {
        return false;
    }

    @Override
    protected void init() {
        super.init();
        // The views must be found before bindData and plugListView, since both use list and
        // listProgressBar.
        initViews();
        initListeners();
        bindData();
        plugListView();
    }

    @Override
    protected String getActivityName() {
        return "Alerts";
    }

    private void initViews() {
        list = (ListView) findViewById(R.id.news_list_view);
        listProgressBar = (ViewGroup) findViewById(R.id.list_progress_bar);
    }

    private void initListeners() {

    }

    private void bindData() {
        // Called here with the progress bar first and later with the list first once stories
        // arrive, so the two calls flip the screen between its loading and loaded states.
        ViewUtils.switchViewsVisibility(listProgressBar, list);
        // The feed is read off the UI thread. Only the list change is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<StorySynopsisItem> items = RssReader.instance().readStorySynopses(PUSH_NOTIFICATION_FEED);
                // When the reader returns null nothing is posted, so the screen keeps the loading
                // state set at the start.
                if (null != items) {
                    // Sorting happens on the background thread, before the list reaches the UI.
                    Collections.sort(items, new SortStorySynopsisByDate());
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            storyItems = items;
                            ViewUtils.switchViewsVisibility(list, listProgressBar);
                            list.setAdapter(getAdapter(storyItems));
                        }
                    });
                }
            }
        }).start();
    }

    private void plugListView() {
        list.setItemsCanFocus(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // Negative positions are ignored; any other position indexes storyItems, the list
                // the adapter shows.
                if (index >= 0) {
                    StorySynopsisItem item = storyItems.get(index);
                    goToStory(item);
                }
            }
        });
    }

    /**
     * Count, item and id are all read from items itself, so rows keep the order the sort left them
     * in.
     */
    private ArrayAdapter<StorySynopsisItem> getAdapter(final List<StorySynopsisItem> items) {
        ArrayAdapter<StorySynopsisItem> adapter = new ArrayAdapter<StorySynopsisItem>(getApplicationContext(),
                android.R.layout.simple_list_item_1, items) {

            private LayoutInflater mInflater = LayoutInflater.from(AlertsView.this);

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
                // Row ids come from each story's own id rather than from its position.
                return items.get(i).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder.NewsStorySynopsisListItem holder;

                // A null convertView means no recycled row is available, so one is inflated and
                // its three text views are cached in a holder kept as the tag; recycled rows get
                // that holder back from the tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.story_synopses_item, null);

                    holder = new ViewHolder.NewsStorySynopsisListItem();
                    holder.setTitleView((TextView) convertView.findViewById(R.id.story_title));
                    holder.setSynopsisView((TextView) convertView.findViewById(R.id.story_synopsis));
                    holder.setDateView((TextView) convertView.findViewById(R.id.date_published));

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder.NewsStorySynopsisListItem) convertView.getTag();
                }

                final StorySynopsisItem item = items.get(position);

                if (item != null) {
                    holder.getTitleView().setText(item.getTitle());
                    // The synopsis goes through Html.fromHtml so its markup shows as styled text;
                    // when the synopsis or the date is missing an empty string is set, so a
                    // recycled row never keeps text from the story it showed before.
                    if (item.getSynopsis() != null) {
                        holder.getSynopsisView().setText(Html.fromHtml(item.getSynopsis()));
                    } else {
                        holder.getSynopsisView().setText("");
                    }
                    // SHORT_DATE_FORMAT_WITH_YEAR comes from the base view, and a new formatter is
                    // built for every row shown.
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

        return adapter;
    }

    /**
     * Opens the link with an ACTION_VIEW intent, so the system picks the app that handles it; a
     * story with no link is ignored.
     */
    private void goToStory(StorySynopsisItem item) {
        String url = item.getLink();
        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Orders stories newest first; null stories go last, and among non-null stories undated ones
     * go after dated ones.
     */
    private class SortStorySynopsisByDate implements Comparator<StorySynopsisItem> {

        @Override
        public int compare(StorySynopsisItem o1, StorySynopsisItem o2) {
            int result = 0;
            if (o1 == null && o2 == null) {
                result = 0;
            } else if (o1 == null) {
                result = 1;
            } else if (o2 == null) {
                result = -1;
            } else {
                // For an earlier-dated o1 and a later-dated o2, date2.compareTo(date1) is
                // positive, so o1 sorts after o2 and the later story comes first.
                Date date1 = o1.getDatePublished();
                Date date2 = o2.getDatePublished();
                if (date1 == null && date2 == null) {
                    result = 0;
                } else if (date1 == null) {
                    result = 1;
                } else if (date2 == null) {
                    result = -1;
                } else {
                    // descending order
                    result = date2.compareTo(date1);
                }
            }
            return result;
        }
    }

}
