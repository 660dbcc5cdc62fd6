/*
 * Top-level host screen showing at most two category rows, one for deals and one for polls. Each
 * row appears only when HostModel holds items of that kind, and a message appears when neither
 * does. On init it starts UserEditOperation for users who are not authenticated, and it requests
 * recurring content when credentials exist. When that reply is parsed into HostModel, the rows are
 * rebuilt. Tapping a category opens HostSubMenu with that category's type. The class to use as the
 * host screen can be swapped through a static setter and defaults to this class.
 */
package com.selvibex.core.views.host;

import android.content.Intent;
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
import com.selvibex.core.UserDataManager;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.HostItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.operations.UserEditOperation;
import com.selvibex.core.views.CommonView;

import java.util.ArrayList;
import java.util.List;

public class HostView extends CommonView {

    // ***** Components ******//
    private ListView hostList;
    // ***** / Components ******//

    // ***** Data ******//
    protected List<HostItem> items = new ArrayList<HostItem>();
    private String loadedItemType = "Unknown";
    /**
     * Static, so one value is shared by all callers. It stays null until set or first read, and
     * the first read falls back to HostView.
     */
    private static Class hostViewClass;
    // ***** / Data ******//

    @Override
    protected int getLayoutId() {
        return R.layout.host_layout;
    }

    /**
     * initViews must run before bindData, which sets the adapter on hostList.
     * checkDealsAvailability must run after bindData, which fills items.
     */
    @Override
    protected void init() {
        super.init();
        initViews();

        checkAuthentication();
        checkRecurring();
        bindData();
        checkDealsAvailability();
    }

    public static void setHostViewClass(Class viewClass) {
        hostViewClass = viewClass;
    }

    public static Class getHostViewClass() {
        if (hostViewClass == null) {
            hostViewClass = HostView.class;
        }
        return hostViewClass;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loadedItemType.equals("Unknown")) {
            goToSubMenu(loadedItemType);
        }
    }

    private void checkAuthentication() {
        if (isUserNotAuthenticated()) {
            new UserEditOperation(this).perform();
        }
    }

    /**
     * items holds only category rows, so the message shows when there are neither deals nor polls,
     * not just when deals are missing.
     */
    private void checkDealsAvailability() {
        if (items.size() == 0) {
            findViewById(R.id.no_deal_textview).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_deal_textview).setVisibility(View.GONE);
        }
    }

    /**
     * callRecurring runs on every init, but the recurring request is only sent when the user has
     * credentials. Its reply adds both deals and polls to HostModel, then rebuilds the rows and
     * the empty-state message on top of what init already drew.
     */
    private void checkRecurring() {
        AppManager.instance().callRecurring();
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(final String result) {
                List<PollItem> polls = JSONParserUtils.instance().getPolls(result);
                List<DealItem> deals = JSONParserUtils.instance().getDeals(result);
                HostModel.instance().addDeals(deals);
                HostModel.instance().addPolls(polls);
                bindData();
                checkDealsAvailability();
            }
        };

        UserDataManager user = AppManager.instance().user();
        if (user.getUserCredentials() != null) {
            AppHttpUtils.getRecurring(callback, user.getUserCredentials(), AppConfig.instance().getBrandName(), null, null, null, null, null);
        }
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
                HostItem item = (HostItem) hostList.getItemAtPosition(i);
                if (item != null) {
                    // id -1 marks a category entry (deals or polls)
                    if (item.getId() == -1) {
                        goToSubMenu(item.getType());
                    }
                }
            }
        });
    }

    protected void goToSubMenu(String itemType) {
        Intent intent = new Intent(getApplicationContext(), HostSubMenu.class);
        intent.putExtra(HostSubMenu.class.getCanonicalName(), itemType);
        startActivity(intent);
    }

    private boolean isUserNotAuthenticated() {
        return !AppManager.instance().user().isAuthenticated();
    }

    /**
     * Rebuilds the category rows from the model each time. For example, with 3 deals and 0 polls
     * only the "Deals" row is added, and with both lists empty items stays empty.
     */
    private void bindData() {
        List<DealItem> deals = HostModel.instance().getDeals();
        List<PollItem> polls = HostModel.instance().getPolls();

        items.clear();
        loadedItemType = "Unknown";

        if (!deals.isEmpty()) {
            // The id of -1 is what both the click listener and getView test to recognise a
            // category row; getType supplies the string passed on to HostSubMenu.
            HostItem dealsType = new HostItem(-1, "Deals", "Deals");
            items.add(dealsType);
        }

        if (!polls.isEmpty()) {
            HostItem pollsType = new HostItem(-1, "Polls", "Polls");
            items.add(pollsType);
        }

        hostList.setAdapter(getAdapter(items));
    }

    @Override
    protected String getActivityName() {
        return "host";
    }

    /**
     * Same wrapping and recycling scheme as HostSubMenu's adapter, but it draws only category
     * rows.
     */
    private ArrayAdapter<HostItem> getAdapter(final List<HostItem> items) {
        return new ArrayAdapter<HostItem>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {
        private LayoutInflater mInflater = LayoutInflater.from(HostView.this);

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
            return items.get(i).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder.HostListItem itemHolder;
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
                // Only category rows are drawn. Any category whose type is not "Deals" gets the
                // unvoted poll icon.
                if (item.getId() == -1) {
                    if (item.getType().equals("Deals")) {
                        itemHolder.getImage().setImageResource(R.drawable.deal);
                    } else {
                        itemHolder.getImage().setImageResource(R.drawable.poll_unvoted);
                    }

                    itemHolder.getHostLabel().setText(item.getHostItemName());
                }
            }
            return convertView;
        }
    };
    }

}
