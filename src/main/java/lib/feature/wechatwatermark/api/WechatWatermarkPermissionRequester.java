package lib.feature.wechatwatermark.api;

import android.app.Activity;

/**
 * Asks the host for permissions; the host calls callback.onSuccess() only when all are granted.
 */
public interface WechatWatermarkPermissionRequester {
    void requestPermissions(Activity activity, String appkey, String pageName, String[] permission, WechatWatermarkPermissionCallback callback);
}
