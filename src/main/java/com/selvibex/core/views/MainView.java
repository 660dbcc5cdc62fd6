/*
 * Entry activity that starts AppService, requests brand settings when they are not yet stored, and
 * then opens the next screen and finishes, so it never stays on the back stack. The settings
 * request is not awaited. Its reply is saved whenever it arrives, and on error the flag stays
 * false, so a later launch asks again.
 */
package com.selvibex.core.views;

import android.content.Intent;

import com.selvibex.core.AppManager;
import com.selvibex.core.AppService;
import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.utils.AppHttpUtils;

import java.util.Map;

public class MainView extends CommonView {

	@Override
	protected int getLayoutId() {
		return R.layout.main;
	}

	@Override
	protected void init() {
		super.init();

		Intent intent = new Intent(this, AppService.class);
		this.startService(intent);

		AppManager app = AppManager.instance();
		if (!app.isBrandInitialized()) {
			this.initBrand();
		}

		this.goToTwitterView();
	}

	/**
	 * Same start-up as init(), but opens the given activity class instead of TwitterView.
	 */
	protected void init(Class<?> cls) {
		super.init();

		Intent intent = new Intent(this, AppService.class);
		this.startService(intent);

		AppManager app = AppManager.instance();
		if (!app.isBrandInitialized()) {
			this.initBrand();
		}

		this.goToCustomView(cls);
	}

	protected void goToCustomView(Class<?> cls) {
		Intent intent = new Intent(this.getApplicationContext(), cls);
		this.startActivity(intent);
		// Finishing removes the entry screen, so back does not return to it.
		this.finish();
	}

	@Override
	protected String getActivityName() {
		return "entry point";
	}

	private void goToTwitterView() {
		Intent intent = new Intent(this.getApplicationContext(), TwitterView.class);
		this.startActivity(intent);
		this.finish();
	}

	private void initBrand() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {
				Map<String, String> settings = JSONParserUtils.instance().getSettings(result);
				AppManager app = AppManager.instance();
				app.saveSettings(settings);
				// Set only after the settings are saved, so a throw while parsing or saving leaves
				// it unset.
				app.setBrandInitialized(true);
			}

			@Override
			public void onError(String message, Throwable throwable) {
				// do nothing
			}
		};

		AppHttpUtils.brandInitialize(callback, AppConfig.instance().getBrandName());
	}
}
