/*
 * Detail screen for one city entity, taken from CityItemKeeper where the list screens left it.
 * init finds the views and then binds the data. Each text field is shown only when it has content,
 * and today's opening hours come from the entity's weekday fields. Extra rows for location, phone,
 * date, website and email are built by CityDetailsFactory and appended to a container in that
 * order.
 */
package com.selvibex.core.city.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.CalendarEntity;
import com.selvibex.core.city.utils.CityDetailsFactory;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.DetailItem;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CityItemView extends CommonView {

    private TextView titleTextView;
    private TextView typeTextView;
    private TextView descriptionTextView;
    private TextView hoursTextView;
    private TextView contactTextView;
    private View hoursContainer;
    private ViewGroup detailItemContainer;

    protected int getLayoutId() {
	return R.layout.city_detail_layout;
    }

    @Override
    protected String getActivityName() {
	return "city item";
    }

    /**
     * initViews must run before bindData, because bindData writes into the fields that initViews
     * sets.
     */
    @Override
    protected void init() {
	super.init();
	initViews();
	bindData();
    }

    private void initViews() {
	titleTextView = (TextView) findViewById(R.id.detail_title);
	typeTextView = (TextView) findViewById(R.id.detail_type);
	descriptionTextView = (TextView) findViewById(R.id.detail_description);
	hoursTextView = (TextView) findViewById(R.id.detail_hour);
	contactTextView = (TextView) findViewById(R.id.detail_contact);
	hoursContainer = findViewById(R.id.detail_hours_container);
	detailItemContainer = (ViewGroup) findViewById(R.id.detail_items_container);
    }

    private void bindData() {
	BaseCityEntity item = CityItemKeeper.instance().getItem();
	// With no stored item there is nothing to show, so the screen shows an error toast and closes.
	if (item == null) {
	    ViewUtils.showShortToast(this, R.string.error_in_data_state);
	    finish();
	    return;
	}
	setDataAndVisibility(item.getDisplayName(), titleTextView, titleTextView);
	setDataAndVisibility(item.getSubtype(), typeTextView, typeTextView);
	setDataAndVisibility(item.getDescription(), descriptionTextView, descriptionTextView);
	setDataAndVisibility(getHours(item), hoursTextView, hoursContainer);
	// The Contact: prefix is added only for a non-empty contact, so an empty contact still hides
	// the view.
	String contact = ValidUtils.isNotEmptyString(item.getContact()) ? "Contact: " + item.getContact() : null;
	setDataAndVisibility(contact, contactTextView, contactTextView);
	List<DetailItem> detailItems = getDetailItems(item);
	for (DetailItem subItem : detailItems) {
	    addDetailItem(subItem);
	}
    }

    /**
     * Picks the open and close fields for the current weekday from the default Calendar; any other
     * value leaves null, which hides the hours.
     */
    private String getHours(BaseCityEntity item) {
	int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	String hours = null;
	switch (currentDay) {
	case Calendar.SUNDAY:
	    hours = joinHours(item.getSundayOpen(), item.getSundayClose());
	    break;
	case Calendar.MONDAY:
	    hours = joinHours(item.getMondayOpen(), item.getMondayClose());
	    break;
	case Calendar.TUESDAY:
	    hours = joinHours(item.getTuesdayOpen(), item.getTuesdayClose());
	    break;
	case Calendar.WEDNESDAY:
	    hours = joinHours(item.getWednesdayOpen(), item.getWednesdayClose());
	    break;
	case Calendar.THURSDAY:
	    hours = joinHours(item.getThursdayOpen(), item.getThursdayClose());
	    break;
	case Calendar.FRIDAY:
	    hours = joinHours(item.getFridayOpen(), item.getFridayClose());
	    break;
	case Calendar.SATURDAY:
	    hours = joinHours(item.getSaturdayOpen(), item.getSaturdayClose());
	    break;
	default:
	    break;
	}
	return hours;
    }

    /**
     * Both values must be non-empty. For 9:00 and 17:00 the result is " 9:00 - 17:00" with a
     * leading space; otherwise the result is null.
     */
    private String joinHours(String openHours, String closeHours) {
	return !ValidUtils.isEmptyString(openHours) && !ValidUtils.isEmptyString(closeHours) ? String.format(" %s - %s", openHours,
		closeHours) : null;
    }

    private List<DetailItem> getDetailItems(BaseCityEntity cityItem) {
	List<DetailItem> detailItems = new ArrayList<DetailItem>();

	String latitude = cityItem.getLatitude();
	String longitude = cityItem.getLongitude();
	String locName = cityItem.getLocationName();
	String street = cityItem.getStreet();
	String address = null;
	// The location row is added only when ValidUtils.checkTextFieldsOnFilled accepts latitude,
	// longitude, street and location name together; address is always passed as null.
	if (ValidUtils.checkTextFieldsOnFilled(latitude, longitude, street, locName)) {
	    DetailItem item = CityDetailsFactory.getLocationItem(getApplicationContext(), locName, latitude, longitude, street,
		    cityItem.getName(), cityItem.getCity(), cityItem.getState(), cityItem.getZipcode(), address);
	    detailItems.add(item);
	}

	if (ValidUtils.isNotEmptyString(cityItem.getPhone())) {
	    DetailItem item = CityDetailsFactory.getPhoneItem(getApplicationContext(), cityItem.getPhone());
	    detailItems.add(item);
	}

	// A date row exists only for calendar events that have a start date.
	if (cityItem instanceof CalendarEntity && cityItem.getStartDate() != null) {
	    DetailItem item = CityDetailsFactory.getDateItem(getApplicationContext(), (CalendarEntity) cityItem);
	    detailItems.add(item);
	}

	if (ValidUtils.isNotEmptyString(cityItem.getWebsite())) {
	    DetailItem item = CityDetailsFactory.getWebsiteItem(getApplicationContext(), cityItem.getWebsite());
	    detailItems.add(item);
	}

	if (ValidUtils.isNotEmptyString(cityItem.getEmail())) {
	    // The email item gets the activity as its context, while the other rows get the
	    // application context.
	    DetailItem item = CityDetailsFactory.getEmailItem(this, cityItem.getEmail());
	    detailItems.add(item);
	}

	return detailItems;
    }

    /**
     * When data is null or empty, hides viewToShow, which may be a wrapping container rather than
     * the text view itself. Otherwise, sets the text with clickable links.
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
	// Each row fills the container's width, wraps its content height and gets a 10-pixel bottom
	// margin.
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	lp.bottomMargin = 10;
	detailItemContainer.addView(item.getView(), lp);
    }
}
