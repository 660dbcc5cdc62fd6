/*
 * Checks the parameters CityHttpUtils passes to the HTTP layer, without any network. Before each
 * test, AppHttpUtils is given a stub HttpUtils that records one string per request. For a GET it
 * records the full URL, and for a POST it records the value sent under CityHttpUtils.QUERY.
 */
package com.selvibex.core.city.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvibex.core.TestSupport;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The requests the city screens' searches send, as HttpUtils is handed them.
 */
@RunWith(RobolectricTestRunner.class)
public class CityHttpUtilsTest {

	/**
	 * One entry per request, in call order, filled by the stub installed in reset; it starts empty
	 * for each test because JUnit makes a new instance per test.
	 */
	private final List<String> sent = new ArrayList<String>();

	@Before
	public void reset() {
		TestSupport.freshStart();
		AppHttpUtils.setHttp(new HttpUtils() {
			@Override
			public void executeGetRequestAsync(String url, String[] names, String[] values, AsyncCallback<?> callback) {
				sent.add(url);
			}

			@Override
			public void executePostRequestAsync(String url, String[] names, String[] values, AsyncCallback<?> callback) {
				// Records only the query value, found by the position of QUERY in names; indexOf
				// gives -1 if the name is missing, so such a request would fail the test with an
				// exception.
				sent.add(values[Arrays.asList(names).indexOf(CityHttpUtils.QUERY)]);
			}
		});
	}

	@Test
	public void listingQueryLeavesOutTheTermsNotGiven() {
		// With "" and null as terms, only "Pools" reaches the query; the shorter overload's single
		// "open" term comes out as "(open)".
		CityHttpUtils.getCategoryData(new AsyncCallback<String>() {}, "key", "", "Pools", null);
		CityHttpUtils.getCategoryData(new AsyncCallback<String>() {}, "key", "", "open");
		assertEquals(Arrays.asList("category: Pools", "(open)"), sent);
	}

	@Test
	public void searchTextIsEncoded() {
		CityHttpUtils.getShops(new AsyncCallback<String>() {}, null, "fish & chips");
		// The space becomes "+" and the ampersand "%26", so the search text cannot split into a
		// second URL parameter.
		assertTrue(sent.get(0), sent.get(0).endsWith("&search=fish+%26+chips"));
	}
}
