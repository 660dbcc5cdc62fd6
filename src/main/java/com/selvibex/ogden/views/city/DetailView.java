/*
 * Loads a listing's detail page into a WebView and sends any other link to an external viewer.
 * init runs the base setup, looks up the views and then binds the data. bindData takes the
 * ListingEntity from the intent extras and builds the detail URL from AppConfig's listing URL, the
 * item id and the API key. It shows the progress bar and starts the load. The WebViewClient brings
 * the content back when a page finishes, lets only the exact detail URL load inside the view and
 * toasts on load errors.
 */
package com.selvibex.ogden.views.city;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.city.entities.ListingEntity;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;
import com.selvibex.ogden.R;

public class DetailView extends CommonView{
	
	private WebView webContainer;
	private ViewGroup listProgressBar;
	private ViewGroup detailContainer;
	
	@Override
	protected String getActivityName() {
		return "Detail View";
	}

    @Override
    protected void init() {
        super.init();
        // The views must be looked up before bindData uses them; reversing these two calls would
        // leave webContainer null.
        initViews();
        bindData();
    }
	
	@Override
	protected int getLayoutId() {
		return R.layout.detail_layout;
	}
	
	private void initViews() {
		webContainer = (WebView) findViewById(R.id.detail_web_container);
		listProgressBar = (ViewGroup) findViewById(R.id.list_progress_bar);
		detailContainer = (ViewGroup) findViewById(R.id.detail_container);
	}
	
	private void bindData() {
		Bundle bundle = getIntent().getExtras();		
		// The extra is keyed by the entity's canonical class name. If no entity is present,
		// nothing is loaded and the layout stays as inflated.
		final ListingEntity item = (ListingEntity) bundle.get(ListingEntity.class.getCanonicalName());
		if (item != null) {
			String listingUrl = AppConfig.instance().getListingUrl();
            String apiKey = AppConfig.instance().getListingApiKey();
            // With listing URL L, id 42 and key K, the result is L/api/id/42?api_key=K.
            final String detailUrl = listingUrl + "/api/id/" + item.getId() + "?api_key=" + apiKey;
            WebSettings settings = webContainer.getSettings();
            settings.setJavaScriptEnabled(true);
            // The progress bar is shown and the content hidden until onPageFinished swaps them
            // back.
            ViewUtils.switchViewsVisibility(listProgressBar, detailContainer);
            webContainer.setWebViewClient(new WebViewClient() {
            	@Override
            	public void onPageFinished(WebView view, String url) {
	            	super.onPageFinished(view, url);
	            	ViewUtils.switchViewsVisibility(detailContainer, listProgressBar);
            	}            	
            	
            	@Override
            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            		boolean result = false;
            		// The comparison is an exact string match, so any other URL (for example a
            		// link tapped in the page) opens in an external viewer. Returning true stops
            		// the WebView from loading that URL itself.
            		if (url != null && !url.equals(detailUrl)) {
            			goToWebsite(url);
            			result = true;
            		} else {
            			result = super.shouldOverrideUrlLoading(view, url);
            		}
            		return result;
            	}
            	
            	@Override
            	 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    ViewUtils.showShortToast(getApplicationContext(), R.string.error_loading_detailed_listing);
                }
            });
            webContainer.loadUrl(detailUrl);
		}
	}
	
	private void goToWebsite(String websiteUrl) {
        final Intent intent = new Intent (Intent.ACTION_VIEW);
        intent.setData(Uri.parse(websiteUrl));
        // NEW_TASK starts the viewer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
        startActivity(intent);
    }
}
