/*
 * Runs the Twitter OAuth sign-in in three steps. getRequestToken fetches a request token on a
 * worker thread and loads the authorize page. The WebView client catches the redirect to
 * CALLBACK_URL, and getAccessToken trades the verifier for an access token on a second worker
 * thread. storeAccessToken then saves the tokens on the UI thread and posts the user to the brand
 * server. The twitter and requestToken fields are shared across these steps. getAccessToken needs
 * both to be set, and the order of the page loads ensures that.
 */
package com.selvibex.core.views;

import android.app.ProgressDialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ViewUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

/**
 * Twitter sign-in: Twitter's authorize page is shown in the WebView and its redirect to
 * CALLBACK_URL is caught to get the access token. The tokens are stored, the user is flagged as
 * logged in to Twitter and the brand server is told. Result code 3 means the user is logged in.
 */
public class TwitterLoginView extends CommonView {

	/**
	 * The authorize page redirects here, and the WebView client matches urls by this prefix.
	 */
	private static final String CALLBACK_URL = "selvibex-twitter://callback";

	private Twitter twitter;
	private RequestToken requestToken;
	private WebView webView;
	private ProgressDialog progress;

	@Override
	protected int getLayoutId() {
		return R.layout.twitter_login_layout;
	}

	@Override
	protected void init() {
		super.init();
		progress = ViewUtils.getProgressDialog(this, R.string.authentication);
		webView = (WebView) findViewById(R.id.twitter_oauth_internal_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the callback url itself. Any other
				// url returns false and loads in the WebView as usual.
				if (url.startsWith(CALLBACK_URL)) {
					// A denied sign-in comes back without a verifier.
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					if (verifier == null) {
						// The screen closes without a result code.
						finish();
					} else {
						getAccessToken(verifier);
					}
					return true;
				}
				return false;
			}
		});
		getRequestToken();
	}

	@Override
	protected String getActivityName() {
		return "twitter login";
	}

	private void getRequestToken() {
		// Shown before the thread starts; it is dismissed on the UI thread whichever way the
		// request ends.
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on the worker thread because getting the request token is a network
					// call.
					twitter = new TwitterFactory().getInstance();
					twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							// The authorize url loads only after requestToken is set, so the
							// callback, and with it getAccessToken, cannot come first.
							webView.loadUrl(requestToken.getAuthorizationURL());
						}
					});
				} catch (TwitterException e) {
					// This catch runs on the worker thread; fail itself moves the work to the UI
					// thread.
					fail(R.string.twitter_login_error);
				}
			}
		}).start();
	}

	private void getAccessToken(final String verifier) {
		// Stays shown through the brand server call and is dismissed in that call's callback or in
		// fail.
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses the twitter instance and requestToken left by getRequestToken.
					final AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							storeAccessToken(accessToken);
						}
					});
				} catch (TwitterException e) {
					fail(R.string.twitter_authentication_error);
				}
			}
		}).start();
	}

	/**
	 * Keeps the tokens and tells the brand server; the screen closes once the server has answered.
	 */
	private void storeAccessToken(AccessToken accessToken) {
		UserDataManager user = AppManager.instance().user();
		// The numeric Twitter user id is stored as its decimal string.
		user.setTwitterData(String.valueOf(accessToken.getUserId()), accessToken.getToken(), accessToken.getTokenSecret());
		user.setLoggedInTwitter(true);
		// Set before the server call, so the result is 3 even if the server fails; by then the
		// tokens are already stored locally.
		setResult(3);
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				UserItem userItem = JSONParserUtils.instance().getUserData(result);
				// A null parse leaves the stored user as it was, and the screen still closes.
				if (userItem != null) {
					AppManager.instance().user().storeUserData(userItem);
				}
				progress.dismiss();
				finish();
			}

			@Override
			public void onError(String message, Throwable throwable) {
				progress.dismiss();
				ViewUtils.showShortToast(TwitterLoginView.this, R.string.server_error);
				finish();
			}
		};
		// Sends the stored email, password and name back together with the Twitter values. The
		// Facebook values are null and so are not sent.
		AppHttpUtils.updateUserInfo(callback, user.getUserCredentials(), user.getEmail(), user.getPassword(),
				user.getName(), null, null, user.getTwitterUID(), user.getTwitterOauthToken(), user.getTwitterOauthSecret());
	}

	/**
	 * Called from worker threads, so it posts to the UI thread before it touches the dialog or
	 * shows a toast.
	 */
	private void fail(final int messageId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress.dismiss();
				ViewUtils.showShortToast(TwitterLoginView.this, messageId);
				finish();
			}
		});
	}
}
