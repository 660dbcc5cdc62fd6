/*
 * Lists recreation entities grouped into sections and opens the detail screen for a tapped row.
 * doSearch calls the base search, then fetches recreations through CityHttpUtils. Its callback
 * parses the result and posts the list update back with runOnUiThread. setDataToListView groups
 * entities by section header, one ArrayAdapter per header, inside a SeparatedListAdapter. A row
 * click stores the entity in CityItemKeeper and starts RecreationItemView with the last search
 * string as its type extra.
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
import com.selvibex.core.city.entities.RecreationEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.SeparatedListAdapter;
import com.selvibex.core.city.views.CityListView;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.ogden.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows recreation list view.
 */
public class RecreationListView extends CityListView {
    @Override
    protected void doSearch(String type, String subType) {
        // The base search runs first. Both callbacks then call switchViewsVisibility on the list
        // and progress bar before showing data or an error toast.
        super.doSearch(type, subType);
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(final String result) {
                // Parsing happens on the callback's thread before the post, so only the adapter
                // work runs on the UI thread.
                final List<RecreationEntity> cityEntities = CityJSONParser.getRecreationEntities(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        setDataToListView(cityEntities);
                    }
                });
            }

            @Override
            public void onError(final String error, Throwable thr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        ViewUtils.showShortToast(RecreationListView.this, error);
                    }
                });
            }
        };
        CityHttpUtils.getRecreations(callback, type, subType);
    }

    /**
     * Groups entities by section header. For example, three entities headed Parks, Trails and
     * Parks give two sections, with two rows and one row. Section order follows HashMap key
     * iteration, which is unspecified, not the order of the response.
     */
    private void setDataToListView(List<RecreationEntity> cityEntities) {
        SeparatedListAdapter adapters = new SeparatedListAdapter(this);
        Map<String, ArrayList<RecreationEntity>> map = new HashMap<String, ArrayList<RecreationEntity>>();
        for (RecreationEntity entity : cityEntities) {
            String sectionHeader = entity.getSectionHeader();
            // Entities whose header counts as empty share a single section keyed by the empty
            // string.
            if (ValidUtils.isEmptyString(sectionHeader)) {
                sectionHeader = "";
            }
            ArrayList<RecreationEntity> list;
            if (!map.containsKey(sectionHeader)) {
                list = new ArrayList<RecreationEntity>();
            } else {
                list = map.get(sectionHeader);
            }
            list.add(entity);
            // Putting the same list object back is harmless for an existing key and registers the
            // new list for a new key.
            map.put(sectionHeader, list);
        }
        for (String header : map.keySet()) {
            ArrayAdapter<RecreationEntity> eventsAdapter = getCustomAdapter(map.get(header));
            adapters.addSection(header, eventsAdapter);
        }
        cityList.setAdapter(adapters);
    }

    @Override
    protected void loadSubtypes(AsyncCallback<String> callback) {
        CityHttpUtils.getRecreationSubtypes(callback);
    }

    @Override
    protected void plugListView() {
        // Children of the rows do not take focus, which leaves selection to the list.
        cityList.setItemsCanFocus(false);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // The keeper must be set before startActivity, because RecreationItemView
                    // reads it in init and throws when it is null. Any failure here, including a
                    // failed cast for the tapped position, is logged through registerErrorEvent
                    // instead of crashing.
                    RecreationEntity cityEntity = (RecreationEntity) cityList.getItemAtPosition(position);
                    CityItemKeeper.instance().setItem(cityEntity);
                    Intent intent = new Intent(getApplicationContext(), RecreationItemView.class);
                    intent.putExtra(RecreationItemView.TYPE, lastSearchString);
                    startActivity(intent);
                } catch (Exception e) {
                    String errorMessage = "Error while going to single city item" + (e != null ? e.getMessage() : " ");
                    registerErrorEvent(errorMessage);
                }
            }
        });
    }

    /**
     * Builds an adapter whose count and items come straight from the given list; each row shows
     * the entity name above its length.
     */
    private ArrayAdapter<RecreationEntity> getCustomAdapter(final List<RecreationEntity> list) {
        return new ArrayAdapter<RecreationEntity>(getApplicationContext(), android.R.layout.simple_list_item_1, list) {

            private LayoutInflater mInflater = LayoutInflater.from(RecreationListView.this);

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public RecreationEntity getItem(int position) {
                return list.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder.CityListItem cli;
                // Recycles rows: a new row is inflated once and its labels are cached in a
                // ViewHolder tag, so reused rows skip findViewById.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.city_list_item, null);
                    cli = new ViewHolder.CityListItem();
                    cli.setUpperLabel((TextView) convertView.findViewById(R.id.city_upper_text));
                    cli.setLowerLabel((TextView) convertView.findViewById(R.id.city_lower_text));
                    convertView.setTag(cli);
                } else {
                    cli = (ViewHolder.CityListItem) convertView.getTag();
                }
                RecreationEntity cityEntity = list.get(position);
                if (cityEntity != null) {
                    cli.getUpperLabel().setText(cityEntity.getName());
                    String text = cityEntity.getLength();
                    // Visibility is set in both branches because a recycled row may still have its
                    // lower label hidden from an earlier entity with no length.
                    if (ValidUtils.isEmptyString(text)) {
                        cli.getLowerLabel().setVisibility(View.GONE);
                    } else {
                        cli.getLowerLabel().setText(text);
                        cli.getLowerLabel().setVisibility(View.VISIBLE);
                    }
                }
                return convertView;
            }
        };
    }

    @Override
    protected String getActivityName() {
        return "recreation list view";
    }
}
