/*
 * Deals host screen that registers itself as the host view class, uses the deals layout without
 * radio selection, and opens CityHostSubMenu for a chosen item type.
 */
package com.selvibex.core.city.views;

import android.content.Intent;

import com.selvibex.core.R;
import com.selvibex.core.views.host.HostSubMenu;
import com.selvibex.core.views.host.HostView;

public class CityDealsView extends HostView {

    static {
        // Passes this class to setHostViewClass once, when the class is first loaded.
        setHostViewClass(CityDealsView.class);
    }

    @Override
    protected boolean shouldUseRadio() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.deals_layout;
    }

    protected void goToSubMenu(String itemType) {
        Intent intent = new Intent(getApplicationContext(), CityHostSubMenu.class);
        // The item type travels as an extra keyed by HostSubMenu's canonical class name.
        intent.putExtra(HostSubMenu.class.getCanonicalName(), itemType);
        startActivity(intent);
    };
}
