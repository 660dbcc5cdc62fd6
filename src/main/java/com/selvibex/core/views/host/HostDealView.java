/*
 * Shows one deal's target page in an embedded WebView and lets the skip button close the screen.
 * The deal arrives as an intent extra keyed by the DealItem class's canonical name, and init
 * throws if it is missing. While each page loads, the WebViewClient swaps the progress view and
 * the web view. Links whose host is the deal host or one of its subdomains leave the WebView and
 * open in the external browser, with the current user's credentials appended when there are any;
 * all other links load in place.
 */
package com.selvibex.core.views.host;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.entities.DealItem;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

public class HostDealView extends CommonView {

    // ***** Components ******//
    private ViewGroup hostProgressBar;
    private Button skipButton;
    private WebView hostWebView;
    // ***** / Components ******//

    // ***** Data ******//
    private DealItem dealItem;
    // ***** / Data ******//

    @Override
    protected int getLayoutId() {
        return R.layout.host_deal_layout;
    }

    /**
     * Views and the WebViewClient are set up before bindData, and bindData runs before loading,
     * because loadUrl reads dealItem.
     */
    @Override
    protected void init() {
        super.init();
        initViews();
        initListeners();

        bindData();

        // On first load getUrl is null, so the deal's target URL is opened; a WebView that already
        // shows a page is only reloaded and stays on its current page.
        if (hostWebView.getUrl() == null) {
            hostWebView.loadUrl(dealItem.getTargetUrl());
        } else {
            hostWebView.reload();
        }

    }

    private void initViews() {
        hostProgressBar = (ViewGroup) findViewById(R.id.host_content_progress_bar);
        skipButton = (Button) findViewById(R.id.skip_button);
        hostWebView = (WebView) findViewById(R.id.host_content_web_view);
        hostWebView.setWebViewClient(createWebViewClient());
    }

    private void initListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private WebViewClient createWebViewClient() {
        WebViewClient webViewClient = new WebViewClient() {

            // Start and finish pass the same two views in opposite order, so each page load
            // toggles once between the progress view and the web view.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ViewUtils.switchViewsVisibility(hostProgressBar, hostWebView);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ViewUtils.switchViewsVisibility(hostWebView, hostProgressBar);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Own links open in the external browser, with the user's credentials added to
                // the query, encoded
                if (isOwnLink(url)) {
                    UserDataManager user = AppManager.instance().user();
                    if (user.getUserCredentials() != null) {
                        url = Uri.parse(url).buildUpon().appendQueryParameter("user_credentials", user.getUserCredentials()).toString();
                    }
                    ViewUtils.openLinkInBrowser(getApplicationContext(), url);
                    // Returning true marks the URL as handled, so the WebView does not also load
                    // it.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };
        return webViewClient;
    }

    /**
     * The host is lowercased before matching. For example, "Shop.Deals.Example" matches through
     * the subdomain rule, while "mydeals.example" does not, because the suffix test needs the
     * leading dot. A null URL or a URL without a host, such as a mailto link, is not treated as an
     * own link.
     */
    private static boolean isOwnLink(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.US);
        return host.equals("deals.example") || host.endsWith(".deals.example");
    }

    @Override
    protected String getActivityName() {
        return "Host deal";
    }

    /**
     * The extras bundle must exist too, since params is used without a null check.
     */
    private void bindData() {
        Bundle params = getIntent().getExtras();
        dealItem = (DealItem) params.get(DealItem.class.getCanonicalName());

        if (dealItem == null) {
            throw new RuntimeException("deal item mustn't be null!");
        }

    }
}
