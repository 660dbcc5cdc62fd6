/*
 * List screen that shows calendar events grouped under date headers and filtered by a spinner
 * choice of all events or the next 7, 14 or 30 days. loadSubtypes fills the spinner.
 * setDataToListView turns the chosen label into a day count, drops events outside the window and
 * builds one SeparatedListAdapter section per month and day. Tapping an event stores it in
 * CityItemKeeper and opens CityItemView, which reads it back from there.
 */
package com.selvibex.core.city.views;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.CalendarEntity;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.city.utils.SeparatedListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityCalendarView extends CityListView {

    protected static List<CalendarEntity> events;
    private static final String NEXT_30_DAYS = "Next 30 days";
    private static final String NEXT_14_DAYS = "Next 14 days";
    private static final String NEXT_7_DAYS = "Next  7 days";
    private static final String ALL = "All";

    protected void setDataToListView(List<CalendarEntity> items, String searchKey) {
	// Gives -1 for All or any unknown label; that turns filtering off and leaves the cutoff equal
	// to now.
	int countOfDays = getCountOfDays(searchKey);

	Date currentDate = new Date(System.currentTimeMillis());
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(currentDate);
	if (countOfDays > 0) {
	    calendar.add(Calendar.DAY_OF_YEAR, countOfDays);
	}
	Date cutOffDate = calendar.getTime();
	SeparatedListAdapter adapter = new SeparatedListAdapter(this);
	Map<String, ArrayList<CalendarEntity>> linkingMap = new LinkedHashMap<String, ArrayList<CalendarEntity>>();
	for (CalendarEntity event : items) {
	    Log.v("DISPLAYRSSCALENDAR", "Add Item: " + event.getTitle() + "\n\t" + event.getDescription() + "\n\t"
		    + event.getLocationName() + "\n\t" + event.getStartDate());
	    Date startDate = event.getStartDate();
	    if (startDate != null) {
		// With a day count, events that start before now, or after now plus that many days, are
		// skipped. Under Next 7 days, an event three days ahead is kept and one eight days ahead
		// is dropped. Events with no start date never get a section.
		if (countOfDays > 0 && (startDate.before(currentDate) || (!cutOffDate.equals(currentDate) && startDate.after(cutOffDate)))) {
		    continue;
		}
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d");
		// Sections are keyed by month and day only, so events on the same day of different years
		// share one section. The LinkedHashMap orders sections by the first event of each in
		// items.
		String section = dateFormatter.format(startDate);
		if (linkingMap.containsKey(section)) {
		    ArrayList<CalendarEntity> listOfEvents = linkingMap.get(section);
		    listOfEvents.add(event);
		    linkingMap.put(section, listOfEvents);
		} else {
		    ArrayList<CalendarEntity> tempList = new ArrayList<CalendarEntity>();
		    tempList.add(event);
		    linkingMap.put(section, tempList);
		}
	    }
	}
	for (String key : linkingMap.keySet()) {
	    adapter.addSection(key, getCustomAdapter(linkingMap.get(key)));
	}
	cityList.setAdapter(adapter);
    }

    /**
     * Register listener to the list view
     */
    protected void plugListView() {
	cityList.setItemsCanFocus(false);
	cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		try {
		    // SeparatedListAdapter disables header rows, so the clicked row is expected to be an
		    // event. A failed cast or any other exception goes to registerErrorEvent, and the
		    // detail screen is not opened.
		    CalendarEntity item = (CalendarEntity) cityList.getItemAtPosition(index);
		    CityItemKeeper.instance().setItem(item);
		    registerCustomEvent(item.getTitle());
		    Intent intent = new Intent(getApplicationContext(), CityItemView.class);
		    startActivity(intent);
		} catch (Exception e) {
		    String errorMessage = "Error while going to single city item" + (e != null ? e.getMessage() : " ");
		    registerErrorEvent(errorMessage);
		}
	    }
	});
    }

    private ArrayAdapter<CalendarEntity> getCustomAdapter(final List<CalendarEntity> items) {
	return new ArrayAdapter<CalendarEntity>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {

	    private LayoutInflater mInflater = LayoutInflater.from(CityCalendarView.this);

	    public int getCount() {
		return items.size();
	    }

	    public CalendarEntity getItem(int position) {
		return items.get(position);
	    }

	    // Reuses the holder kept in a recycled view's tag, which avoids repeated findViewById
	    // calls. The lower label shows the start time as hh:mm a, or stays empty when there is no
	    // date.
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

		CalendarEntity item = items.get(position);

		if (item != null) {
		    holder.getUpperLabel().setText(items.get(position).getTitle());
		    Date date = items.get(position).getStartDate();
		    SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
		    holder.getLowerLabel().setText(date == null ? "" : displayFormat.format(date));
		}
		return convertView;
	    }
	};
    }

    @Override
    protected String getActivityName() {
	return "calendar list view";
    }

    @Override
    protected void loadSubtypes(AsyncCallback<String> callback) {
	// The callback is invoked right away because the choices are fixed and need no network call.
	callback.onResult();
	List<SearchItem> searchList = new ArrayList<SearchItem>();
	searchList.add(new SearchItem(ALL));
	searchList.add(new SearchItem(NEXT_7_DAYS));
	searchList.add(new SearchItem(NEXT_14_DAYS));
	searchList.add(new SearchItem(NEXT_30_DAYS));
	plugSpinnerView(searchList);

    }

    /**
     * Maps a spinner label to its window length in days.
     */
    private int getCountOfDays(String key) {
	if (NEXT_7_DAYS.equals(key)) {
	    return 7;
	} else if (NEXT_14_DAYS.equals(key)) {
	    return 14;
	} else if (NEXT_30_DAYS.equals(key)) {
	    return 30;
	}
	return -1;
    }
}
