/*
 * Shows one movie's title, rating and runtime, with one tappable row for each theater that lists
 * it; a tap opens TheaterItemView. Theater data comes from the MovieTheaterController singleton.
 * If that controller has no show times yet, init fetches them, saves them and then binds;
 * otherwise it binds at once. bindData reads the MovieEntity from the intent extras and hides any
 * field that is empty. For each theater name in the controller's map it adds a DetailItem built
 * from the name and its mapped text.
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
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.DetailItem;
import com.selvibex.core.city.utils.MovieTheaterController;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;
import com.selvibex.ogden.R;

import java.util.List;
import java.util.Map;

public class MovieItemView extends CommonView{
	
	private TextView titleTextView;
	private TextView ratedTextView;
	private TextView lengthTextView;
	private ViewGroup detailItemContainer;
	
	private View ratedContainer;
	private View lengthContainer;
	
	@Override
	protected String getActivityName() {
		return "city item";
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.movie_item_layout;
	}
	
	@Override
	protected void init() {		
		super.init();		
		initViews();
		// bindData reads the theater map from the controller, so show times must be saved there
		// before it runs.
		if (!MovieTheaterController.instance().isShowTimesLoaded()) {
			requestShowTimes();
		} else {
			bindData();
		}		
	}
	
	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.detail_title);
		ratedTextView = (TextView) findViewById(R.id.detail_rated);		
		lengthTextView = (TextView) findViewById(R.id.detail_length);		
		detailItemContainer = (ViewGroup) findViewById(R.id.detail_items_container);		
		ratedContainer = findViewById(R.id.detail_rated_container);
		lengthContainer = findViewById(R.id.detail_length_container);
	}
	
	private void bindData() {
		Bundle bundle = getIntent().getExtras();
		MovieEntity movieItem = (MovieEntity) bundle.get(MovieEntity.class.getCanonicalName());
		// A missing movie extra leads to an error dialog, and none of the views are filled.
		if (movieItem == null) {
			ViewUtils.showErrorDialog(this, R.string.movie_incorrect_state);
		} else {
			// The title passes itself as the visibility holder, so only the text view hides.
			// Rating and runtime hide their whole container, label included.
			setDataAndVisibility(movieItem.getTitle(), titleTextView, titleTextView);			
			setDataAndVisibility(movieItem.getMpaaRating(), ratedTextView, ratedContainer );				
			setDataAndVisibility(movieItem.getRuntime(), lengthTextView, lengthContainer);				
			Map<String, String> map = MovieTheaterController.instance().getTheatersToMovieMap(movieItem.getId());
			// One row is added per key, in the map's own key iteration order.
			for (final String theaterName :map.keySet()) {
				DetailItem item = new DetailItem(getApplicationContext(), theaterName, map.get(theaterName), new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MovieItemView.this.getApplicationContext(), TheaterItemView.class);
						// The theater is looked up by name when the row is tapped, not when it is
						// built.
						BaseCityEntity theater = MovieTheaterController.instance().getTheaterByName(theaterName);
						intent.putExtra(TheaterEntity.class.getCanonicalName(), theater);
						startActivity(intent);
					}				
				});
				addDetailItem(item);
			}
		}
	}
	
	private void requestShowTimes() {
		AsyncCallback<String> callback = new AsyncCallback<String>(){
			@Override
			public void onResult(String result){
				// Show times are saved before bindData runs so that its map lookup finds them.
				List<BaseCityEntity> showTimes = CityJSONParser.getShowTimes(result);
				MovieTheaterController.instance().saveShowTimes(showTimes);
				bindData();
			}
		};
		CityHttpUtils.getShowTimes(callback);
	}
	
	/**
	 * Empty data hides visibilityHolder and leaves the text unchanged; otherwise the text is set
	 * with its links made clickable and the holder is shown.
	 */
	private void setDataAndVisibility(String data, TextView dataHolder, View visibilityHolder) {
		if (ValidUtils.isNotEmptyString(data)) {
			dataHolder.setText(ViewUtils.getTextWithClickableLinks(data));
			visibilityHolder.setVisibility(View.VISIBLE);
		} else {
			visibilityHolder.setVisibility(View.GONE);
		}		
	}
	
	private void addDetailItem(DetailItem item) {		
		// Each row fills the container's width, wraps its height and has a 10-pixel bottom margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 10;
		detailItemContainer.addView(item.getView(), lp);		
	}	
}
