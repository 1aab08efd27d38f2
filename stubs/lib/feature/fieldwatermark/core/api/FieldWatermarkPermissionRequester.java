/*
 * Stand-in for the field watermark module's permission API (not available here): the module asks the host for permissions through it.
 */
package lib.feature.fieldwatermark.core.api;

import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

public interface FieldWatermarkPermissionRequester {
    void requestPermissions(BFYBaseActivity activity, String appkey, String pageName, String[] permission, FieldWatermarkPermissionCallback callback);
}
