/*
 * Entry screen that, on init, fetches brand settings once per AppManager lifetime: if the brand
 * flag is unset, it requests settings for the configured brand name, parses the JSON reply into a
 * map, saves it and sets the flag so later inits skip the request.
 */
package com.selvibex.core.city.views;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.views.CommonView;

import java.util.Map;

public class CityMainView extends CommonView {

	@Override
	protected int getLayoutId() {
		return R.layout.main;
	}
	
	@Override
	protected void init() {
		try {
			super.init();
			AppManager app = AppManager.instance();
			if (!app.isBrandInitialized()) initBrand();
		} catch (Exception e) {
			// Any exception during setup, including from super.init, shows the load error message
			// instead of failing.
			showLoadErrorMessage();
		}
	}
	
	@Override
	protected String getActivityName() {
		return "entry point";
	}
	
	private void initBrand() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {
				Map<String, String> settings = JSONParserUtils.instance().getSettings(result);
				AppManager app = AppManager.instance();
				app.saveSettings(settings);
				app.setBrandInitialized(true);
			}

			@Override
			public void onError(String message, Throwable e) {}
			
		};
		AppHttpUtils.brandInitialize(callback, AppConfig.instance().getBrandName());
	}
}
