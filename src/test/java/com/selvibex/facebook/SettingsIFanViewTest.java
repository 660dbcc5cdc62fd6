/*
 * Runs every inherited test against the core's SettingsIFanView, passing the host name those tests
 * take.
 */
package com.selvibex.facebook;

/**
 * The core's hidden settings, through the tests of the app's copy of the screen.
 */
public class SettingsIFanViewTest extends com.selvibex.ogden.views.settings.SettingsIFanViewTest {

	public SettingsIFanViewTest() {
		super(SettingsIFanView.class, "rails2.backend.example");
	}
}
