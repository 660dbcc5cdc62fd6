/*
 * Shows one theater's details from the TheaterEntity passed in the launching intent's extras: the
 * name becomes the title, and location and phone rows built by CityDetailsFactory are stacked into
 * the detail container. It then requests the theater's info through CityHttpUtils and, when the
 * response arrives, adds one clickable row per movie in MovieTheaterController's map for this
 * theater id; tapping a row opens MovieItemView for that movie. The progress container stays
 * visible while the request runs, and the details take its place on success, on error, or at once
 * when the theater has no id. Callback UI work is moved to the main thread with runOnUiThread.
 */
package com.selvibex.ogden.views.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;
import com.selvibex.core.city.utils.CityDetailsFactory;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.DetailItem;
import com.selvibex.core.city.utils.MovieTheaterController;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;
import com.selvibex.ogden.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TheaterItemView extends CommonView {

    /**
     * Holds the static rows first and the movie rows after them, because rows are only ever
     * appended, so display order is the order of addDetailItem calls.
     */
    private ViewGroup detailItemContainer;
    private ViewGroup theaterProgressContainer;
    private TextView  titleTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.theater_detail_layout;
    }

    @Override
    protected void init() {
        super.init();
        // initViews must run before bindData, since bindData writes into the views it looks up.
        initViews();
        bindData();
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.detail_title);
        detailItemContainer = (ViewGroup) findViewById(R.id.detail_items_container);
        theaterProgressContainer = (ViewGroup) findViewById(R.id.theater_progress_container);
    }

    private void bindData() {
        Bundle extras = getIntent().getExtras();
        // The entity is read under its class's canonical name, so the launching code must use that
        // same key; if nothing is stored there the result is null and the error dialog is shown.
        TheaterEntity item = (TheaterEntity) extras.get(TheaterEntity.class.getCanonicalName());
        if (item != null) {

            // Shows the progress container and hides the details while the movie request runs;
            // bindMovies swaps them back on every path.
            ViewUtils.switchViewsVisibility(theaterProgressContainer, detailItemContainer);

            // The title view is both the target and the view to toggle, so an empty name hides the
            // title entirely.
            setDataAndVisibility(item.getName(), titleTextView, titleTextView);

            List<DetailItem> detailItems = getDetailItems(item);
            for (DetailItem subItem : detailItems) {
                addDetailItem(subItem);
            }

            bindMovies(item);
        } else {
            ViewUtils.showErrorDialog(this, R.string.theater_incorrect_state);
        }
    }

    /**
     * Builds a callback whose success and error branches both end by showing the details again,
     * then sends the request only when the theater has an id.
     */
    private void bindMovies(final TheaterEntity item) {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                final List<BaseCityEntity> movies = new ArrayList<BaseCityEntity>();
                movies.addAll(CityJSONParser.getMovieItems(result));
                // The rows are added inside runOnUiThread because the callback's views may only be
                // changed on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keys are movie names and values the row's second text, so one row is
                        // added per key in the map's iteration order.
                        Map<String, String> linkedMap = MovieTheaterController.instance().getMoviesToTheaterMap(item.getId());
                        for (final String movieName : linkedMap.keySet()) {
                            // movieName is final so the tap handler can capture it; the movie
                            // itself is looked up only when the row is tapped.
                            DetailItem detail = new DetailItem(getApplicationContext(), movieName, linkedMap.get(movieName),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(getApplicationContext(), MovieItemView.class);
                                            BaseCityEntity movie = MovieTheaterController.instance().getMovieByName(movieName);
                                            intent.putExtra(MovieEntity.class.getCanonicalName(), movie);
                                            startActivity(intent);
                                        }
                                    });
                            addDetailItem(detail);
                        }
                        ViewUtils.switchViewsVisibility(detailItemContainer, theaterProgressContainer);
                    }
                });
            }

            @Override
            public void onError(String message, Throwable throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the static location and phone rows stay visible without movie
                        // rows.
                        ViewUtils.switchViewsVisibility(detailItemContainer, theaterProgressContainer);
                    }
                });
            }
        };
        // No request is sent for a theater without an id; its static rows are shown at once.
        if (item.getId() != null) {
            CityHttpUtils.getTheaterInfo(callback, item.getId());
        } else {
            ViewUtils.switchViewsVisibility(detailItemContainer, theaterProgressContainer);
        }
    }

    /**
     * A location row is added when the coordinate pair, the location name or the address is not
     * reported empty by ValidUtils; a phone row is added only for a non-empty phone. Example: a
     * theater with only an address and a phone yields two rows, location first, then phone.
     */
    private List<DetailItem> getDetailItems(TheaterEntity item) {
        List<DetailItem> detailItems = new ArrayList<DetailItem>();
        String latitude = item.getLatitude();
        String longitude = item.getLongitude();
        String locationName = item.getLocationName();
        String address = item.getAddress();
        if (!ValidUtils.checkTextFieldsOnEmpty(latitude, longitude)
                || !ValidUtils.checkTextFieldsOnEmpty(locationName)
                || !ValidUtils.checkTextFieldsOnEmpty(address)) {
            detailItems.add(CityDetailsFactory.getLocationItem(
                    getApplicationContext(), locationName, latitude, longitude, item.getStreet(),
                    item.getName(), item.getCity(), item.getState(), item.getZipcode(), address));
        }
        if (ValidUtils.isNotEmptyString(item.getPhone())) {
            detailItems.add(CityDetailsFactory.getPhoneItem(getApplicationContext(), item.getPhone()));
        }
        return detailItems;
    }

    /**
     * Sets the text with clickable links and shows viewToShow when data is non-empty; otherwise
     * hides viewToShow with GONE so it takes no space.
     */
    private void setDataAndVisibility(String data, TextView view, View viewToShow) {
        if (ValidUtils.isNotEmptyString(data)) {
            view.setText(ViewUtils.getTextWithClickableLinks(data));
            viewToShow.setVisibility(View.VISIBLE);
        } else {
            viewToShow.setVisibility(View.GONE);
        }
    }

    private void addDetailItem(DetailItem item) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Layout margins are in pixels, so this gap of 10 does not scale with screen density.
        lp.bottomMargin = 10;
        detailItemContainer.addView(item.getView(), lp);
    }

    @Override
    protected String getActivityName() {
        // Name this activity reports to CommonView.
        return "theater item";
    }
}
