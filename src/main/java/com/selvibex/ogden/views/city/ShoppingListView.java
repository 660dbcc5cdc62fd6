/*
 * Lists shopping businesses for the selected type and subtype in a flat list built by the base
 * class's getAdapter. doSearch runs the base search, fetches shops through CityHttpUtils and
 * parses the result before posting the adapter update to the UI thread; errors post a toast
 * instead. Subtypes come from the shopping subtype request, and the search entry for all items is
 * labelled with ALL.
 */
package com.selvibex.ogden.views.city;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.BusinessEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.city.views.CityListView;
import com.selvibex.core.utils.ViewUtils;

import java.util.List;

/**
 * Shows shopping list view.
 */
public class ShoppingListView extends CityListView {

    private static final String ALL = " All shopping";

    @Override
    protected void doSearch(String type, String subType) {
        super.doSearch(type, subType);
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(final String result) {
                final List<BusinessEntity> cityEntities = CityJSONParser.getCityEntities(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        // Both paths call switchViewsVisibility on the list and progress bar
                        // before showing data or the toast.
                        cityList.setAdapter(getAdapter(cityEntities));
                    }
                });
            }

            @Override
            public void onError(final String error, Throwable thr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        ViewUtils.showShortToast(ShoppingListView.this, error);
                    }
                });
            }
        };
        CityHttpUtils.getShops(callback, type, subType);
    }

    @Override
    protected void loadSubtypes(AsyncCallback<String> callback) {
        CityHttpUtils.getShoppingsSubtypes(callback);
    }

    @Override
    protected String getActivityName() {
        return "Shopping list view";
    }

    @Override
    protected SearchItem getSearchItemAll() {
        // A new SearchItem is created on each call.
        return new SearchItem(ALL);
    }
}
