/*
 * City variant of the host sub-menu that turns off radio selection.
 */
package com.selvibex.core.city.views;

import com.selvibex.core.views.host.HostSubMenu;

public class CityHostSubMenu extends HostSubMenu {

    @Override
    protected boolean shouldUseRadio() {
	return false;
    }

}
