package lib.app.shared.core;

import com.raldator.settings.ui.SettingsCallback;

/**
 * What the Settings tab hands to its SettingsView.
 */
public class SettingsHelper {
    public static SettingsCallback settingsCallback = new SettingsCallback() {
    };
}
