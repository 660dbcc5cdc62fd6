/*
 * Shows the details of one recreation entity. init caches every view, then binds the entity that
 * the list screen stored in the CityItemKeeper singleton, plus a type label passed as an intent
 * extra under TYPE. Each text field is filled and shown together with its container, or the
 * container is hidden when the value is empty. After the fields, action rows for location, phone,
 * date, website and email are built through CityDetailsFactory and appended in that order to the
 * detail items container.
 */
package com.selvibex.ogden.views.city;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.CalendarEntity;
import com.selvibex.core.city.entities.RecreationEntity;
import com.selvibex.core.city.utils.CityDetailsFactory;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.DetailItem;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;
import com.selvibex.ogden.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Recreation item displayer.
 */
public class RecreationItemView extends CommonView {

    /**
     * Intent extra key for the type label; RecreationListView puts its lastSearchString under this
     * key before starting this screen.
     */
    public static final String TYPE = "type";

    private TextView titleTextView;
    private TextView typeTextView;
    private TextView descriptionTextView;
    private TextView surfaceTypeTextView;
    private TextView usageTypeTextView;
    private TextView elevationTextView;
    private TextView difficultyTextView;
    private TextView lengthTextView;

    /**
     * Row containers are shown or hidden together with their text views, so a missing value
     * removes its label as well as its text.
     */
    private View typeContainer;
    private View surfaceContainer;
    private View usageTypeContainer;
    private View elevationContainer;
    private View difficultyContainer;
    private View lengthContainer;

    /**
     * Receives the action rows built by getDetailItems, appended below one another.
     */
    private ViewGroup detailItemContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.recreation_item_layout;
    }

    @Override
    protected void init() {
        super.init();
        // initViews must run before bindData, which writes into the view fields that initViews
        // fills.
        initViews();
        bindData();
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.detail_title);
        typeTextView = (TextView) findViewById(R.id.detail_type);
        descriptionTextView = (TextView) findViewById(R.id.detail_description);
        surfaceTypeTextView = (TextView) findViewById(R.id.detail_surface_type);
        usageTypeTextView = (TextView) findViewById(R.id.detail_usage_type);
        elevationTextView = (TextView) findViewById(R.id.detail_elevation);
        difficultyTextView = (TextView) findViewById(R.id.detail_difficulty);
        lengthTextView = (TextView) findViewById(R.id.detail_length);

        detailItemContainer = (ViewGroup) findViewById(R.id.detail_items_container);

        typeContainer = findViewById(R.id.detail_type_container);
        surfaceContainer = findViewById(R.id.detail_surface_container);
        usageTypeContainer = findViewById(R.id.detail_usage_type_container);
        elevationContainer = findViewById(R.id.detail_elevation_container);
        difficultyContainer = findViewById(R.id.detail_difficulty_container);
        lengthContainer = findViewById(R.id.detail_length_container);
    }

    private void bindData() {
        // The entity comes from shared singleton state rather than from the intent. A stored item
        // of another type fails this cast, and a null item aborts the screen.
        RecreationEntity item = (RecreationEntity) CityItemKeeper.instance().getItem();
        if (item == null) {
            throw new RuntimeException("detail item mustn't be null!");
        }

        // Title and description pass their own text view as the container, so they hide themselves
        // when empty.
        setDataAndVisibility(item.getName(), titleTextView, titleTextView);
        // The type row shows the extra from the launching intent, not a field of the entity.
        String type = getIntent().getStringExtra(TYPE);
        setDataAndVisibility(type, typeTextView, typeContainer);
        setDataAndVisibility(item.getDescription(), descriptionTextView, descriptionTextView);
        setDataAndVisibility(item.getSurface(), surfaceTypeTextView, surfaceContainer);
        setDataAndVisibility(item.getUsageType(), usageTypeTextView, usageTypeContainer);
        setDataAndVisibility(item.getElevation(), elevationTextView, elevationContainer);
        setDataAndVisibility(item.getLevel(), difficultyTextView, difficultyContainer);
        setDataAndVisibility(item.getLength(), lengthTextView, lengthContainer);

        List<DetailItem> detailItems = getDetailItems(item);
        for (DetailItem detailItem : detailItems) {
            addDetailItem(detailItem);
        }
    }

    /**
     * Builds the action rows in a fixed order, each only when its source data is present. An
     * entity with no location, phone, date, website or email yields an empty list and no rows.
     */
    private List<DetailItem> getDetailItems(BaseCityEntity item) {
        List<DetailItem> detailItems = new ArrayList<DetailItem>();

        String latitude = item.getLatitude();
        String longitude = item.getLongitude();
        String businessName = item.getLocationName();
        // The location row is skipped only when checkTextFieldsOnEmpty returns true both for the
        // coordinate pair and for the location name; a false result for either adds it.
        if (!ValidUtils.checkTextFieldsOnEmpty(latitude, longitude) ||
                !ValidUtils.checkTextFieldsOnEmpty(businessName)) {
            DetailItem locationDetailItem = CityDetailsFactory.getLocationItem(getApplicationContext(), businessName,
                    latitude, longitude, item.getStreet(), item.getName(), item.getCity(), item.getState(),
                    item.getZipcode(), null);
            detailItems.add(locationDetailItem);
        }
        if (ValidUtils.isNotEmptyString(item.getPhone())) {
            DetailItem phoneDetailItem = CityDetailsFactory.getPhoneItem(getApplicationContext(), item.getPhone());
            detailItems.add(phoneDetailItem);
        }
        // Only calendar entities with a start date get a date row; plain recreation entities skip
        // it.
        if (item instanceof CalendarEntity) {
            if (item.getStartDate() != null) {
                DetailItem dateDetailItem = CityDetailsFactory.getDateItem(getApplicationContext(), (CalendarEntity) item);
                detailItems.add(dateDetailItem);
            }
        }
        if (ValidUtils.isNotEmptyString(item.getWebsite())) {
            DetailItem webDetailItem = CityDetailsFactory.getWebsiteItem(getApplicationContext(), item.getWebsite());
            detailItems.add(webDetailItem);
        }
        if (ValidUtils.isNotEmptyString(item.getEmail())) {
            // Unlike the other rows, the email row is built with this activity rather than the
            // application context.
            DetailItem emailDetailItem = CityDetailsFactory.getEmailItem(this, item.getEmail());
            detailItems.add(emailDetailItem);
        }

        return detailItems;
    }

    /**
     * Fills textField and shows toShow when data is non-empty; otherwise it hides toShow and
     * leaves the text untouched. For example, an empty surface hides surfaceContainer along with
     * its label.
     */
    private void setDataAndVisibility(String data, TextView textField, View toShow) {
        if (ValidUtils.isNotEmptyString(data)) {
            textField.setText(ViewUtils.getTextWithClickableLinks(data));
            toShow.setVisibility(View.VISIBLE);
        } else {
            toShow.setVisibility(View.GONE);
        }
    }

    private void addDetailItem(DetailItem item) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is set in raw pixels, so the gap between rows is 10 px whatever the screen
        // density.
        params.bottomMargin = 10;
        detailItemContainer.addView(item.getView(), params);
    }

    @Override
    protected String getActivityName() {
        return "city item";
    }
}
