package com.selvibex.core.utils;

import android.os.Handler;
import android.util.Log;

import com.selvibex.core.api.AsyncCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Service able to be used to initiate async http get and post requests.
 * Results are passed to {@link AsyncCallback} through the handler of the thread that created the instance.
 */
public class HttpUtils {

	/**
	 * Thread count used only by the no-argument constructor.
	 */
	private static final int THREAD_POOL_SIZE = 10;
	private static final int DEFAULT_BUFFER_SIZE = 64 * 1024; // 64 KiB
	//Logs tag
	private static final String TAG = "HttpUtils";

	private ExecutorService executors = null;
	private Handler handler = null;

	/**
	 * Constructor with passing of executors
	 * @param executors
	 */
	public HttpUtils(ExecutorService executors) {
		// The Handler binds to the constructing thread's Looper, so the constructor must run on a
		// thread with a Looper, and every callback runs on that thread.
		handler = new Handler();
		this.executors = executors;
	}

	/**
	 * Default constructor (without parameters)
	 */
	public HttpUtils() {
		this(Executors.newFixedThreadPool(THREAD_POOL_SIZE));
	}

	/**
	 * Stops the executor service immediately
	 */
	public synchronized void stop() {
		try {
			executors.shutdownNow();
		} catch (RuntimeException e) {
			Log.e(TAG, "Can't shutdown service executor", e);
		}
	}

	/**
	 * Load http method to send request to server.
	 * @param url - server address
	 * @param paramsNames - ignored
	 * @param paramsValues - ignored
	 * @param callback - callback for getting response through it.
	 */
	public void executeGetRequestAsync(String url, String[] paramsNames, String[] paramsValues,
					AsyncCallback<?> callback) {
		// Names and values are replaced with null, so this always sends a GET even when parameters
		// are supplied.
		executeRequestAsync(url, null, null, callback);
	}

	/**
	 * Load http method to send request to server.
	 * @param url - server address
	 * @param paramsNames - params names sent as form data. GET is used if no params specified.
	 * @param paramsValues - params values sent as form data. GET is used if no params specified.
	 * @param callback - callback for getting response through it.
	 */
	public void executePostRequestAsync(String url, String[] paramsNames, String[] paramsValues,
					AsyncCallback<?> callback) {
		// If either array is null or empty, this still goes out as a GET.
		executeRequestAsync(url, paramsNames, paramsValues, callback);
	}

	/**
	 * Pass result back to callback with passing of HTTP request result response as String
	 * @param callback - nothing is done if callback is null
	 * @param result - http request result response as String
	 */
	private void passResult(final AsyncCallback<?> callback, final String result) {
		// Posting moves delivery back to the creator thread; the null check runs there, so a
		// result for a null callback is discarded.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(callback != null) {
					callback.onResult(result);
				}
			}
			
		});
	}
	
	/**
	 * Pass error message back to callback with passing of string error message and error exception if here it is
	 * @param callback - nothing is done if callback is null
	 * @param errorMessage - string error message
	 * @param error - exception
	 */
	private void passError(final AsyncCallback<?> callback, final String errorMessage,
					final Throwable error) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(callback != null) {
					callback.onError(errorMessage, error);
				}
			}
			
		});
	}

	/**
	 * Runs executeRequest in defined ExecutorService unless it is shut down
	 * @param url - server address
	 * @param paramsNames - params names sent as form data. should be null if no params specified.
	 * @param paramsValues - params values sent as form data. should be null if no params specified.
	 * @param callback - callback for getting response through it.
	 */
	private synchronized void executeRequestAsync(final String url, final String[] paramsNames,
					final String[] paramsValues, final AsyncCallback<?> callback) {
		// Both this and stop() are synchronized, so shutdown cannot slip in between this check and
		// execute(), which would otherwise throw a rejection.
		boolean unableToExecuteRequest = executors.isShutdown() || executors.isTerminated();

		if (!unableToExecuteRequest) {
			Runnable asyncRequest = new Runnable() {
				public void run() {
					executeRequest(url, paramsNames, paramsValues, callback);
				}
			};

			executors.execute(asyncRequest);
		}
	}

	/**
	 * Executes http request and passes response to callback function as string
	 * @param baseUrl - server address
	 * @param paramsNames - params names sent as form data. should be null if no params specified.
	 * @param paramsValues - params values sent as form data. should be null if no params specified.
	 * @param callback - callback for getting response through it.
	 */
	private void executeRequest(String baseUrl, String[] paramsNames, String[] paramsValues,
					AsyncCallback<?> callback) {
		// Only spaces are escaped, e.g. "a b" becomes "a%20b"; other characters pass through
		// unchanged.
		final String url = replaceBadSymbols(baseUrl);
		try {
			// choose post request type
			final boolean isPostRequest = paramsNames != null && paramsValues != null
					&& paramsNames.length > 0 && paramsValues.length > 0;

			Log.d(TAG, String.format("request URI: %s", url));
			
			HttpResponse response = null;

			if (isPostRequest) { // method POST
				response = executePostHttpRequest(url, paramsNames, paramsValues);
			} else {
				response = executeGetHttpRequest(url);
			}

			final String responseString = responseToString(response);
			
			Log.d(TAG, String.format("response dump: %s", responseString));

			passResult(callback, responseString);
		} catch (IOException e) {
			Log.d(TAG, String.format("IOException: %s", (e != null) ? e.toString()
					: "Couldn't connect to server. Check your internet connection"));
			passError(callback, "Couldn't connect to server. Check your internet connection", e);
		} catch (Throwable e) {
			Log.d(TAG, String.format("Throwable: %s", (e != null) ? e.toString() : "Couldn't connect to server"));
			passError(callback, "Couldn't connect to server", e);
		}
	}

	/**
	 * Replaces spaces in passed String with %20
	 * @param url
	 * @return
	 */
	private String replaceBadSymbols(String url) {
		return url.replace(" ", "%20");
	}

	/**
	 * Executes post request to server
	 * @param url - server address
	 * @param paramsNames - params names sent as form data. should be null if no params specified.
	 * @param paramsValues - params values sent as form data. should be null if no params specified.
	 * @return HttpResponse - response generated by HttpClient
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private static HttpResponse executePostHttpRequest(String url, String[] paramsNames, String[] paramsValues)
					throws ClientProtocolException, IOException {
		HttpClient httpClient = newHttpClientInstance();
		HttpPost httpPost = new HttpPost(url);
		// The loop runs over the values length, so paramsNames must have at least as many entries
		// as paramsValues.
		boolean isPostRequest = paramsNames != null && paramsValues != null;

		if (isPostRequest) {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							paramsValues.length);

			for (int i = 0; i < paramsValues.length; i++) {
				nameValuePairs.add(new BasicNameValuePair(paramsNames[i], paramsValues[i]));
			}

			boolean isConvertionSuccessful = true;
			// UTF-8 is tried first; if it is unsupported, the entity falls back to
			// UrlEncodedFormEntity's default encoding.
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				isConvertionSuccessful = false;
			}

			if (!isConvertionSuccessful) {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
		}

		// The header is added even when no form entity was set.
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

		return httpClient.execute(httpPost);
	}
	
	/**
	 * Each request gets a fresh client with a 15 s connect timeout and a 30 s socket read timeout.
	 */
	private static HttpClient newHttpClientInstance() {
		HttpParams httpParameters = new BasicHttpParams();
		final int timeoutConnection = 15000; 
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		final int timeoutSocket = 30000; 
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpProtocolParams.setContentCharset(httpClient.getParams(),
						"UTF-8");

		return httpClient;
	}
	
	/**
	 * Executes get request to server
	 * @param url - server address
	 * @return HttpResponse - response generated by HttpClient
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private static HttpResponse executeGetHttpRequest(String url)
					throws ClientProtocolException, IOException {
		HttpClient httpClient = newHttpClientInstance();
		HttpUriRequest httpGet = new HttpGet(url);

		return httpClient.execute(httpGet);
	}
	
	/**
	 * Function transforms passed HttpResponse to string representation
	 * @param response - response generated by HttpClient
	 * @return
	 * @throws IOException
	 */
	private static final String responseToString(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		InputStream stream = entity.getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream), DEFAULT_BUFFER_SIZE);
		StringBuilder sb = new StringBuilder();
		// Closing the reader closes the entity's stream, which releases the connection.
		try {
			String line = reader.readLine();
			
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
		} finally {
			reader.close();
		}
		
		return sb.toString();
	}
}
