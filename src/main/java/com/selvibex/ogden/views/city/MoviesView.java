/*
 * Offers a two-way list of Movies or Theatres, with no HTTP call to load the filter choices.
 * onStart asks MovieTheaterController to request its data each time the screen starts. doSearch
 * uses the search key to choose the endpoint, the JSON parser and the controller store. The
 * results are shown under a single section headed by that key. A tap puts the entity both in
 * CityItemKeeper and in an intent extra keyed by its canonical class name, records a group event
 * and opens MovieItemView or TheaterItemView depending on the entity's type.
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
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.MovieTheaterController;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.city.utils.SeparatedListAdapter;
import com.selvibex.core.city.views.CityListView;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.ogden.R;

import java.util.ArrayList;
import java.util.List;

public class MoviesView extends CityListView{
	/**
	 * These two strings label the spinner items and are also compared with searchKey and itemType
	 * below. Changing one changes both the label and the dispatch.
	 */
	private final static String MOVIES = "Movies";
	private final static String THEATRES = "Theatres";
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen requests the data again.
		MovieTheaterController.instance().requestData();
	}
	
	@Override
	protected String getActivityName() {
		return "movies view";
	}	
	
	@Override
	protected void loadSubtypes(final AsyncCallback<String> callback) {
		callback.onResult(); //don't actually perform http call		
		// The filter list is fixed at two entries, Movies first.
		List<SearchItem> filters = new ArrayList<SearchItem>();
		filters.add(new SearchItem(MOVIES));
		filters.add(new SearchItem(THEATRES));
		plugSpinnerView(filters);		
	}
	
	@Override  
	protected void plugListView() {
		cityList.setItemsCanFocus(false);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				try {
					// Any exception from this cast or the launch is caught below and recorded as
					// an error event instead of propagating.
					BaseCityEntity item = (BaseCityEntity) cityList.getItemAtPosition(position);
                    CityItemKeeper.instance().setItem(item);
                    Intent intent = null;
					// The runtime type picks the target screen and the event parameter. For
					// example, a movie opens MovieItemView and records "movies view feed" with the
					// value "movies".
					if (item instanceof MovieEntity) {
                        intent = new Intent(MoviesView.this.getApplicationContext(), MovieItemView.class);
						intent.putExtra(MovieEntity.class.getCanonicalName(), item);
						registerCustomGroupEvent(getActivityName() + " feed", getActivityName() + " feed param", "movies");
					} else if (item instanceof TheaterEntity) {
						intent = new Intent(MoviesView.this.getApplicationContext(), TheaterItemView.class);
						intent.putExtra(TheaterEntity.class.getCanonicalName(), item);
						registerCustomGroupEvent(getActivityName() + " feed", getActivityName() + " feed param", "theaters");
					}
                    startActivity(intent);
				} catch (Exception e) {
					String errorMessage = "Error while going to single city item" + ((e!=null)? e.getMessage() : " ");
					registerErrorEvent(errorMessage);
				}
			}
		});
	}
	
	@Override
	protected void doSearch (final String searchKey, String filterKey) {
		// searchKey is final because the callback reads it to choose the parser and the section
		// title.
		super.doSearch(searchKey, filterKey);
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {				
				// The list stays empty for any key other than the two constants, but such a key
				// also sends no request below.
				final List<BaseCityEntity> entities = new ArrayList<BaseCityEntity>();
				if (MOVIES.equals(searchKey)) {
					entities.addAll(CityJSONParser.getMovieItems(result));
					// Parsed entities are also saved in the controller, which the detail screens
					// query by id or name.
					MovieTheaterController.instance().saveMovies(entities);
				} else if (THEATRES.equals(searchKey)) {
					entities.addAll(CityJSONParser.getTheaterItems(result));
					MovieTheaterController.instance().saveTheaters(entities);
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						setDataToListView(entities, searchKey);
					}
				});
			}

			@Override
			public void onError(final String message, Throwable throwable) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						ViewUtils.showShortToast(MoviesView.this, message);						
					}
				});				
			}
		};
		// The search key chooses the endpoint, and the filter key is passed through. Any other key
		// sends no request at all.
		if (MOVIES.equals(searchKey)) {
			CityHttpUtils.getMovies(callback, filterKey);
		} else if (THEATRES.equals(searchKey)) {
			CityHttpUtils.getTheaters(callback, filterKey);
		}		
	}	
	
	/**
	 * A new separated adapter is built each time with one section titled by the key, so "Movies"
	 * appears as a single header above all the movies.
	 */
	private void setDataToListView(List<BaseCityEntity> items, String searchKey) {
		SeparatedListAdapter separatedAdapter = new SeparatedListAdapter(MoviesView.this);
    	separatedAdapter.addSection(searchKey, getCustomAdapter(items, searchKey));
        cityList.setAdapter(separatedAdapter);
	}
	
	private ArrayAdapter<BaseCityEntity> getCustomAdapter (final List<BaseCityEntity> items, final String itemType) {
		return new ArrayAdapter<BaseCityEntity> (getApplicationContext(), android.R.layout.simple_list_item_1, items) {
			 
			 private LayoutInflater mInflater = LayoutInflater.from(MoviesView.this);
			 
			 @Override
			 public int getCount() {
				 return items.size();
			 }
			 
			 @Override
			 public BaseCityEntity getItem(int position) {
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
				 BaseCityEntity item = items.get(position);
				 if (item != null) {					 
					 // itemType picks which fields fill the two labels: title and rating for
					 // movies, name and address for theaters. The casts hold because the list was
					 // parsed by the parser chosen for that same key.
					 if (MOVIES.equals(itemType)) {
						 holder.getUpperLabel().setText(((MovieEntity)items.get(position)).getTitle());
						 holder.getLowerLabel().setText(((MovieEntity)items.get(position)).getMpaaRating());
					 } else if (THEATRES.equals(itemType)) {
						 holder.getUpperLabel().setText(((TheaterEntity)items.get(position)).getName());
						 holder.getLowerLabel().setText(((TheaterEntity)items.get(position)).getAddress());
					 }
				 }
				 return convertView;
			 }
		 };			 		
	}
}
