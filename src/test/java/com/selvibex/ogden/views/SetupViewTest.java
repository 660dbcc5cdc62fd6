package com.selvibex.ogden.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.parse.PushService;
import com.selvibex.core.AppManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.ogden.navigation.BrandNavigationDelegate;
import com.selvibex.ogden.views.city.AlertsView;
import com.selvibex.ogden.views.city.CategoryListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupViewTest {

	@Before
	public void reset() {
		AppConfig.instance().setContext(null);
		AppManager.instance().setCategoryTabs(null);
	}

	@Test
	public void launcherStartOpensShoppingTab() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SetupView view = Robolectric.buildActivity(SetupView.class, launch).setup().get();

		assertEquals(BrandNavigationDelegate.class.getCanonicalName(), AppManager.instance().getNavigationDelegate());
		assertTrue(PushService.getSubscriptions(view).contains(""));
		assertEquals("Shopping", AppManager.instance().getCategoryTabs().get(0).getName());
		Intent next = shadowOf(view).getNextStartedActivity();
		assertEquals(CategoryListView.class.getName(), next.getComponent().getClassName());
		assertEquals("Shopping".hashCode(), next.getIntExtra("Category_Tab_Id", 0));
		assertTrue(view.isFinishing());
	}

	@Test
	public void pushTapOpensAlerts() {
		Intent push = new Intent(Intent.ACTION_MAIN).putExtra("com.parse.Data", "{}");
		SetupView view = Robolectric.buildActivity(SetupView.class, push).setup().get();

		Intent next = shadowOf(view).getNextStartedActivity();
		assertEquals(AlertsView.class.getName(), next.getComponent().getClassName());
	}
}
