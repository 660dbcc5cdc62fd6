/*
 * Runs every inherited test against the core's settings screens, passing the feedback address
 * those tests take.
 */
package com.selvibex.facebook;

/**
 * The core's account settings, through the tests of the app's copy of the screen.
 */
public class SettingsViewTest extends com.selvibex.ogden.views.settings.SettingsViewTest {

	public SettingsViewTest() {
		super(SettingsView.class, SettingsIFanView.class, "feedback@company.example");
	}
}
