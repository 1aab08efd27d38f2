/*
 * Stand-in for the anti-watermark module's permission API (not available here): the module asks the host for permissions through it.
 */
package lib.feature.antiwatermark.api;

import android.app.Activity;

public interface AntiWatermarkPermissionRequester {
    void requestPermissions(Activity activity, String appkey, String pageName, String[] permission, AntiWatermarkPermissionCallback callback);
}
