/*
 * Lists city attractions that match a search key and filter key under a single section header, and
 * opens a detail screen for a tapped attraction. doSearch lets the base class run first, then asks
 * CityHttpUtils for attractions. The callback parses the JSON reply and posts to the UI thread to
 * hide the progress bar and install a SeparatedListAdapter. Errors follow the same path but show
 * the message as a short toast instead. The tapped entity reaches CityItemView through the
 * CityItemKeeper singleton, so it has to be stored there before the activity starts.
 */
package com.selvibex.ogden.views.city;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.AttractionEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.city.utils.SeparatedListAdapter;
import com.selvibex.core.city.views.CityItemView;
import com.selvibex.core.city.views.CityListView;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.ogden.R;

import java.util.List;

public class AttractionListView extends CityListView {

    /**
     * Used both as the header when no search key is given and as the label of the catch-all search
     * item; it keeps its leading space in both places.
     */
    private static final String ALL = " All attractions";

    @Override
    protected void doSearch(final String searchKey, String filterKey) {
        super.doSearch(searchKey, filterKey);
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                // Parsing happens in the callback itself; only the view changes are posted with
                // runOnUiThread, since Android views must be touched on the UI thread.
                final List<AttractionEntity> attractionsEntities = CityJSONParser.getAttractions(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        setDataToListView(attractionsEntities, searchKey);
                    }
                });
            }

            @Override
            public void onError(final String message, Throwable exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        ViewUtils.showShortToast(AttractionListView.this, message);
                    }
                });
            }
        };
        CityHttpUtils.getAttractions(callback, searchKey, filterKey);
    }

    @Override
    protected void loadSubtypes(AsyncCallback<String> callback) {
        // The filter's subtypes come from the service, delivered to the callback the base class
        // supplies.
        CityHttpUtils.getAttractionsSubtypes(callback);
    }

    @Override
    protected void plugListView() {
        cityList.setItemsCanFocus(false);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                try {
                    // Any exception here, such as a ClassCastException when the position does not
                    // hold an AttractionEntity, is caught and reported as an error event, and
                    // nothing opens.
                    AttractionEntity item = (AttractionEntity) cityList.getItemAtPosition(index);
                    // Stored before startActivity because the intent below carries no extras, so
                    // the keeper is the only way the item reaches CityItemView.
                    CityItemKeeper.instance().setItem(item);

                    registerCustomEvent(item.getDisplayName());

                    Intent i = new Intent(getApplicationContext(), CityItemView.class);
                    startActivity(i);
                } catch (Exception e) {
                    String errorMessage = "Error while going to single city item" + (e != null ? e.getMessage() : " ");
                    registerErrorEvent(errorMessage);
                }
            }
        });
    }

    private void setDataToListView(List<AttractionEntity> entities, String key) {
        // A null key means the unfiltered search and the header becomes ALL; otherwise the key
        // itself titles the one section.
        String header = key == null ? ALL : key;
        SeparatedListAdapter adapter = new SeparatedListAdapter(this);
        adapter.addSection(header, getCustomAdapter(entities));
        cityList.setAdapter(adapter);
    }

    /**
     * Rows read the given list directly for count and items; each recycled row reuses the holder
     * in its tag and shows the display name above the street.
     */
    private ArrayAdapter<AttractionEntity> getCustomAdapter(final List<AttractionEntity> items) {
        ArrayAdapter<AttractionEntity> listAdapter = new ArrayAdapter<AttractionEntity>(getApplicationContext(),
                android.R.layout.simple_list_item_1, items) {
            private LayoutInflater mInflater = LayoutInflater.from(AttractionListView.this);

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public AttractionEntity getItem(int position) {
                return items.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder.CityListItem holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.city_list_item, null);

                    holder = new ViewHolder.CityListItem();
                    holder.setUpperLabel((TextView) convertView.findViewById(R.id.city_upper_text));
                    holder.setLowerLabel((TextView) convertView.findViewById(R.id.city_lower_text));

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder.CityListItem) convertView.getTag();
                }

                final AttractionEntity item = items.get(position);

                if (item != null) {
                    holder.getUpperLabel().setText(item.getDisplayName());

                    holder.getLowerLabel().setText(item.getStreet());
                }
                return convertView;
            }
        };
        return listAdapter;
    }

    @Override
    protected String getActivityName() {
        return "attraction list view";
    }

    @Override
    protected SearchItem getSearchItemAll() {
        return new SearchItem(ALL);
    }

}
