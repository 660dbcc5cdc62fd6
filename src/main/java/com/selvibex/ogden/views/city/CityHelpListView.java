/*
 * Shows a list of city help entries fetched over HTTP and opens a single-item screen when one is
 * tapped. doSearch asks CityHttpUtils for entries matching the filter key and parses the JSON
 * reply into CityHelpEntity objects. On the UI thread it then replaces the progress bar with the
 * list and installs an adapter showing each entry's display name and phone. A tap stores the
 * chosen entity in the CityItemKeeper singleton before starting CityItemView; the intent carries
 * no extras, so the item is handed over only through that keeper.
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
import com.selvibex.core.city.entities.CityHelpEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.views.CityItemView;
import com.selvibex.core.city.views.CityListView;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.ogden.R;

import java.util.List;

public class CityHelpListView extends CityListView{
	@Override
	protected boolean isSearchStringUsed() {
		return false;
	}
	
	@Override  
	protected void plugListView() {
		// Rows give up focus so that taps reach the list's item click listener instead of a child
		// view.
		cityList.setItemsCanFocus(false);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				try {
					// Any exception from this cast, the keeper or the launch is caught below and
					// recorded as an error event, so a bad tap does not end the activity.
					CityHelpEntity item = (CityHelpEntity) cityList.getItemAtPosition(position);				
					// The item is stored before the activity starts so it is already in the keeper
					// when the next screen opens.
					CityItemKeeper.instance().setItem(item);
					Intent intent = new Intent(CityHelpListView.this.getApplicationContext(), CityItemView.class);
					registerCustomEvent(item.getDisplayName());
					startActivity(intent);
				} catch (Exception e) {
					String errorMessage = "Error while going to single city item" + ((e!=null)? e.getMessage() : " ");
					registerErrorEvent(errorMessage);
				}
			}
		});
	}
	
	@Override
	protected void doSearch (String searchKey, String filterKey) {
		super.doSearch(searchKey, filterKey);
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {				
				final List<CityHelpEntity> items = CityJSONParser.getCityHelpEntities(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// As in DetailView's use of this helper, the first view is shown and the
						// second is hidden, so the list replaces the progress bar.
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						cityList.setAdapter(getCustomAdapter(items));
					}
				});
			}

			@Override
			public void onError(final String message, Throwable throwable) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						ViewUtils.showShortToast(CityHelpListView.this, message);
					}
				});				
			}
		};
		CityHttpUtils.getCityHelpItems(callback, filterKey);	
	}	
	
	/**
	 * getCount and getItem read straight from the captured list, so the adapter always reflects
	 * that exact list object.
	 */
	private ArrayAdapter<CityHelpEntity> getCustomAdapter (final List<CityHelpEntity> items) {
		return new ArrayAdapter<CityHelpEntity> (getApplicationContext(), android.R.layout.simple_list_item_1, items) {
			 
			 private LayoutInflater mInflater = LayoutInflater.from(CityHelpListView.this);
			 
			 @Override
			 public int getCount() {
				 return items.size();
			 }
			 
			 @Override
			 public CityHelpEntity getItem(int position) {
				 return items.get(position);
			 }
			 
			 @Override
			 public View getView(int position, View convertView, ViewGroup parent) {
				 ViewHolder.CityListItem holder; 
				 // A new row is inflated once and its two labels are cached in a holder stored as
				 // the tag; a recycled row takes the holder back from its tag, which avoids
				 // repeated findViewById calls.
				 if (convertView == null) {
					 convertView = mInflater.inflate(R.layout.city_list_item, null);
					 holder = new ViewHolder.CityListItem();
					 holder.setUpperLabel((TextView) convertView.findViewById(R.id.city_upper_text));
					 holder.setLowerLabel((TextView) convertView.findViewById(R.id.city_lower_text));
					 convertView.setTag(holder);
			     } else {
			    	holder = (ViewHolder.CityListItem) convertView.getTag();
			     }
				 CityHelpEntity item = items.get(position);
				 // A null entry leaves a recycled row showing whatever text it held before.
				 if (item != null) {
				 	holder.getUpperLabel().setText(item.getDisplayName());
				 	holder.getLowerLabel().setText(item.getPhone());
				 }
				 return convertView;
			 }
		 };			 		
	}
	
	@Override
	protected String getActivityName() {
		return "city help list view";
	}
}
