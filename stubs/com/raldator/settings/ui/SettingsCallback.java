/*
 * Stand-in for the callback type of the maker's settings library, which is not available here.
 * The host passes one to SettingsView.setup; this stand-in calls nothing on it.
 */
package com.raldator.settings.ui;

public interface SettingsCallback {
}
