/*
 * Shows a list of city businesses with an optional spinner of subtypes and a filter button, and
 * opens a detail screen for a tapped row. When the spinner is used, loadSubtypes hands a JSON
 * string to a callback that parses it into sorted SearchItems, optionally headed by an "All" item,
 * and plugs them into the spinner. Spinner selections, init and the return from FilterView all
 * call doSearch with lastSearchString and the filter words FilterKeeper holds under
 * getFilterViewName. The base doSearch only logs the query and shows the list progress bar, and
 * getAdapter builds row views for a list of BusinessEntity.
 */
package com.selvibex.core.city.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.BusinessEntity;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.FilterKeeper;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base list screen for city businesses. Subclasses load the subtypes through loadSubtypes, may
 * add a leading item from getSearchItemAll, and fill the list in doSearch.
 */
public abstract class CityListView extends CommonView {
	/**
	 * Used as the request code when starting FilterView and as the result code that
	 * onActivityResult checks for.
	 */
	public static int FILTER_REQUEST = 1;
	protected ListView cityList;
	private Spinner spinner; 
	private ImageButton filterButton;
	protected ViewGroup listProgressBar;
	private ViewGroup spinnerProgressBar;
	/**
	 * Null means no subtype key, which doSearch logs as "All"; set by spinner selection and reused
	 * on init and on return from the filter screen.
	 */
	protected String lastSearchString = null;
	//first sipnner call should not start search
	private boolean isFirstSpinnerCall = true;
	@Override
	protected int getLayoutId() {
		return R.layout.city_list_layout;
	}
	@Override
	protected void init() {
		super.init();
		// Views must be found before initListeners, which attaches to filterButton.
		initViews();
		initListeners();
		if(isSearchStringUsed()){
			spinner.setVisibility(View.VISIBLE);
			refreshSearchStrings();
			// A spinner filled at once has already searched its first item, so the same key is
			// searched again; one filled later has none yet, which searches "All".
			doSearch(lastSearchString, FilterKeeper.instance().getFilterWords(getFilterViewName()));
		} else {
			spinner.setVisibility(View.GONE);
			doSearch(null, FilterKeeper.instance().getFilterWords(getFilterViewName()));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshFilterState();
	}
	
	/**
	 * The subclass's full class name gives each screen type its own FilterKeeper entry; override
	 * to share one.
	 */
	protected String getFilterViewName() {
		return this.getClass().getName();
	}
	protected void doSearch(String searchKey, String filterKey) {
		// For example, a key of "  " trims to empty and is logged as "All", while "Cafe" is logged
		// as is.
		String paramValue = "All";
		if (searchKey != null && searchKey.trim().length() > 0) paramValue = searchKey;
		this.registerCustomGroupEvent(getActivityName() + " feed", getActivityName() + " feed param", paramValue);
		// Shows listProgressBar and hides cityList while results load.
		ViewUtils.switchViewsVisibility(listProgressBar, cityList);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This compares resultCode, not requestCode, so any result code of 1 reruns the search
		// with the current key and filter words.
		if (resultCode == FILTER_REQUEST) {
			doSearch(lastSearchString, FilterKeeper.instance().getFilterWords(getFilterViewName()));
		}
	}
	
	private void initViews() {
		cityList = (ListView) findViewById(R.id.city_list_view);	
		spinner = (Spinner) findViewById(R.id.city_selector_button);
		spinnerProgressBar = (ViewGroup) findViewById(R.id.spinner_progress_bar);
		listProgressBar = (ViewGroup) findViewById(R.id.list_progress_bar);
		filterButton = (ImageButton) findViewById(R.id.city_filter_btn);
		// Called only after cityList is found, so overrides of plugListView can use it.
		plugListView();
	}
	
	private void initListeners() {
		filterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), FilterView.class);
				intent.putExtra(FilterView.VIEW_NAME_EXTRA, getFilterViewName());
				// The result comes back through onActivityResult.
				startActivityForResult(intent, FILTER_REQUEST);
			}
		});
	}
	
	/**
	 * Runs on every resume, so the icon reflects filter changes made on the filter screen once the
	 * user returns.
	 */
	private void refreshFilterState() {
		// INVISIBLE keeps the button's space in the layout, and nothing here makes it visible
		// again.
		if (!isFilterUsed()) filterButton.setVisibility(View.INVISIBLE);
		if (FilterKeeper.instance().isActive(getFilterViewName())) {
			filterButton.setBackgroundResource(R.drawable.btn_filter_active);
		} else {
			filterButton.setBackgroundResource(R.drawable.btn_filter);
		}
	}
	
	public void plugSpinnerView(final List<SearchItem> searchList) {
		// Sorts the caller's list in place by SearchItem's natural order.
		Collections.sort(searchList);
		ArrayAdapter<SearchItem> adapter = new ArrayAdapter<SearchItem>(this, R.layout.selector_spinner_style, searchList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					// Setting the adapter triggers a selection callback for the first item, and
					// the block after the listener already searches for it.
					if (isFirstSpinnerCall) {
						isFirstSpinnerCall = false;
						return;
					} else {
						// Example: with an All item and items [All, Bars, Cafes], position 0
						// searches with a null key and position 2 with "Cafes"; without an All
						// item, position 0 searches its own name.
						if (position == 0 && getSearchItemAll() != null) {
							lastSearchString = null;
							doSearch(null, FilterKeeper.instance().getFilterWords(getFilterViewName()));
						} else {
							SearchItem item = searchList.get(position);
							lastSearchString = item.getName();
							doSearch(lastSearchString, FilterKeeper.instance().getFilterWords(getFilterViewName()));
						}
					}
				} catch (Exception e) {
					// Failures are logged as error events instead of propagating out of the
					// listener.
					String errorMessage = "Error on item selection" + (e != null ? e.getMessage() :" ");
					CityListView.this.registerErrorEvent(errorMessage);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		// An empty list starts no search here; otherwise the first entry is searched, as null for
		// All or by its name.
		if (searchList != null && searchList.size() > 0)  {
			if (getSearchItemAll() != null) doSearch(null, FilterKeeper.instance().getFilterWords(getFilterViewName()));
			else {
				lastSearchString =  searchList.get(0).getName();
				doSearch(lastSearchString, FilterKeeper.instance().getFilterWords(getFilterViewName()));
			}
		}
	}
	
	private void refreshSearchStrings() {
		// The spinner stays hidden behind its progress bar until one of the three callback methods
		// swaps them back.
		ViewUtils.switchViewsVisibility(spinnerProgressBar, spinner);
		AsyncCallback<String> callback = new  AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				ViewUtils.switchViewsVisibility(spinner, spinnerProgressBar);
				// An empty result leaves the spinner without an adapter and starts no search from
				// here.
				if (!ValidUtils.isEmptyString(result)) {
					List<SearchItem> searchList = new ArrayList<SearchItem>();
					SearchItem searchItemAll =  getSearchItemAll();
					if (searchItemAll != null) searchList.add(searchItemAll);
					searchList.addAll(CityJSONParser.getSearchItems(result));
					plugSpinnerView(searchList);
				}
			}
			
			@Override
			public void onError(String message, Throwable e) {
				ViewUtils.switchViewsVisibility(spinner, spinnerProgressBar);
				ViewUtils.showShortToast(CityListView.this, message);
			}
			
			@Override
			public void onResult() {
				ViewUtils.switchViewsVisibility(spinner, spinnerProgressBar);
			}
		};
		// The base loadSubtypes never calls back, so the spinner progress bar stays shown unless a
		// subclass overrides it.
		this.loadSubtypes(callback);
	}
	
	/**
	 * Returning a non-null item puts it at the head of the spinner list, and selecting position 0
	 * then searches with a null key.
	 */
	protected SearchItem getSearchItemAll() {
		return null;
	}
	
	protected boolean isFilterUsed() {
		return true;
	}
	
	protected boolean isSearchStringUsed() {
		return true;
	}
	
	
	protected void loadSubtypes(AsyncCallback<String> callback) {}
	
	protected void plugListView() {
		// Rows not taking focus lets taps reach the list's item click listener.
		cityList.setItemsCanFocus(false);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				try {
					BusinessEntity item = (BusinessEntity) cityList.getItemAtPosition(position);
					// The tapped entity is passed to CityItemView through the CityItemKeeper
					// singleton rather than as an intent extra.
					CityItemKeeper.instance().setItem(item);
					Intent intent = new Intent(getApplicationContext(), CityItemView.class);
					startActivity(intent);
				} catch (Exception ex) {
					String errorMessage = "Error while going to single city item" + (ex != null ? ex.getMessage() : " ");
					CityListView.this.registerErrorEvent(errorMessage);
				}
			}
		});
	}
	
	protected ArrayAdapter<BusinessEntity> getAdapter(final List<BusinessEntity> items) {
		return new ArrayAdapter<BusinessEntity>(getApplicationContext(), android.R.layout.simple_list_item_1,
				items) {
			
			private LayoutInflater mInflater = LayoutInflater.from(CityListView.this);
			
			// Count and items come straight from the given list rather than from the adapter's own
			// storage.
			public int getCount() {
				return items.size();
			}
			
			public BusinessEntity getItem(int position) {
				return items.get(position);
			}
			
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder.CityListItem holder;
				// Inflates a row and caches its two labels in a ViewHolder tag only for new views;
				// recycled views reuse the cached labels.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.city_list_item, null);
					holder = new ViewHolder.CityListItem();
					holder.setUpperLabel((TextView) convertView.findViewById(R.id.city_upper_text));
					holder.setLowerLabel((TextView) convertView.findViewById(R.id.city_lower_text));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder.CityListItem) convertView.getTag();
				}
				BusinessEntity item = items.get(position);
				// A null item leaves a recycled row showing its previous texts.
				if (item != null) {
					holder.getUpperLabel().setText(items.get(position).getDisplayName());
					holder.getLowerLabel().setText(items.get(position).getStreet());
				}
				return convertView;
			}
		};
	}

}
