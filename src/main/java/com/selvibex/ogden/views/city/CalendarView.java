/*
 * Loads calendar events for a section from the city service and shows them through the list
 * handling inherited from CityCalendarView. The callback parses the reply into the inherited
 * events field and posts only the view changes to the UI thread. On error it hides the progress
 * bar and shows the message as a toast.
 */
package com.selvibex.ogden.views.city;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.views.CityCalendarView;
import com.selvibex.core.utils.ViewUtils;

public class CalendarView extends CityCalendarView {

    @Override
    protected void doSearch(final String searchKey, String section) {
        super.doSearch(searchKey, section);
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                events = CityJSONParser.getCalendarItems(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        setDataToListView(events, searchKey);
                    }
                });
            }

            @Override
            public void onError(final String message, Throwable exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchViewsVisibility(cityList, listProgressBar);
                        ViewUtils.showShortToast(CalendarView.this, message);
                    }
                });
            }
        };
        // Only section goes into the request; searchKey is used just as the header when results
        // are shown.
        CityHttpUtils.getCalendarItems(callback, section);
    }
}
