/*
 * A single no-argument method a lambda can supply; denial has no callback.
 */
package lib.feature.wechatwatermark.api;

public interface WechatWatermarkPermissionCallback {
    void onSuccess();
}
