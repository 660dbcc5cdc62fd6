/*
 * Lists either all deals or all polls from HostModel, picked by a type string passed as an intent
 * extra. Tapping a row opens HostDealView or HostPollView, with the tapped item as an extra under
 * its class's canonical name. The list is rebuilt in every onResume, so poll icons show votes
 * stored while the user was on a poll screen. The last type seen is kept, so a resume without a
 * type extra refills the same list.
 */
package com.selvibex.core.views.host;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.HostModel;
import com.selvibex.core.R;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.HostItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.utils.FileUtils;
import com.selvibex.core.views.CommonView;

import java.util.ArrayList;
import java.util.List;

public class HostSubMenu extends CommonView {

    // ***** Components ******//
    private ListView hostList;
    // ***** / Components ******//

    // ***** Data ******//
    private List<HostItem> items = new ArrayList<HostItem>();
    /**
     * Stays null until an intent carries a type; refreshList treats null like any unknown type.
     */
    private String lastUsedType;
    // ***** / Data ******//

    @Override
    protected int getLayoutId() {
        return R.layout.host_layout;
    }

    @Override
    protected void init() {
        super.init();
        initViews();
    }

    /**
     * The data is rebound here rather than in init, so returning from a deal or poll screen
     * redraws the rows with the current model and vote state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindData();
    }

    @Override
    protected boolean shouldUseRadio() {
        return true;
    }

    private void initViews() {

        hostList = (ListView) findViewById(R.id.host_list_view);
        plugListView();
    }

    private void plugListView() {
        hostList.setItemsCanFocus(false);

        hostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter's getItem; a HostItem that is neither a DealItem
                // nor a PollItem is ignored.
                HostItem item = (HostItem) hostList.getItemAtPosition(i);
                if (item != null) {
                    if (item instanceof DealItem) {
                        goToSingleDeal((DealItem) item);
                    } else if (item instanceof PollItem) {
                        goToSinglePoll((PollItem) item);
                    }
                }
            }
        });
    }

    private boolean isUserAuthenticated() {
        return AppManager.instance().user().isAuthenticated();
    }

    /**
     * The extras bundle must exist, since params is used without a null check.
     */
    private void bindData() {
        Bundle params = getIntent().getExtras();
        String type = (String) params.get(HostSubMenu.class.getCanonicalName());

        if (type != null) {
            lastUsedType = type;
            refreshList(lastUsedType);
        } else {
            refreshList(lastUsedType);
        }
    }

    /**
     * Only the exact strings "Deals" and "Polls" replace the items; any other type, null included,
     * keeps the current contents but still sets a fresh adapter.
     */
    private void refreshList(String type) {
        if ("Deals".equals(type)) {
            List<DealItem> deals = HostModel.instance().getDeals();
            items.clear();
            items.addAll(deals);
        } else if ("Polls".equals(type)) {
            List<PollItem> polls = HostModel.instance().getPolls();
            items.clear();
            items.addAll(polls);
        }
        // A new adapter is created on every refresh, and it wraps the same items list that was
        // just refilled.
        hostList.setAdapter(getAdapter(items));
    }

    @Override
    protected String getActivityName() {
        return "host";
    }

    private void goToSingleDeal(DealItem item) {
        Intent intent = new Intent(getApplicationContext(), HostDealView.class);
        intent.putExtra(DealItem.class.getCanonicalName(), item);
        startActivity(intent);
    }

    private void goToSinglePoll(PollItem item) {
        Intent intent = new Intent(getApplicationContext(), HostPollView.class);
        intent.putExtra(PollItem.class.getCanonicalName(), item);
        startActivity(intent);
    }

    /**
     * count, item and id come straight from the passed list, so a change to items shows on the
     * next redraw without telling the adapter.
     */
    private ArrayAdapter<HostItem> getAdapter(final List<HostItem> items) {
        return new ArrayAdapter<HostItem>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {
        private LayoutInflater mInflater = LayoutInflater.from(HostSubMenu.this);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HostItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the item's own id, which is the long value passed to the click
            // listener.
            return items.get(i).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder.HostListItem itemHolder;
            // A new row is inflated only when there is nothing to recycle. Its image and title
            // views are cached in a holder stored as the view's tag, so recycled rows skip the
            // findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.host_item, null);
                itemHolder = new ViewHolder.HostListItem();
                itemHolder.setImage((ImageView) convertView.findViewById(R.id.host_item_image));
                itemHolder.setHostLabel((TextView) convertView.findViewById(R.id.host_item_title));

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ViewHolder.HostListItem) convertView.getTag();
            }

            final HostItem item = items.get(position);
            if (item != null) {
                if (item instanceof DealItem) {
                    itemHolder.getImage().setImageResource(R.drawable.deal);
                } else if (item instanceof PollItem) {
                    // A poll's icon depends on whether it is stored as voted on, checked by its id
                    // as a string, the same key HostPollView uses.
                    String itemId = "" + item.getId();
                    if (FileUtils.pollWasStored(getApplicationContext(), itemId)) {
                        itemHolder.getImage().setImageResource(R.drawable.poll_voted);
                    } else {
                        itemHolder.getImage().setImageResource(R.drawable.poll_unvoted);
                    }
                }

                itemHolder.getHostLabel().setText(item.getHostItemName());
            }
            return convertView;
        }
    };
    }
}
