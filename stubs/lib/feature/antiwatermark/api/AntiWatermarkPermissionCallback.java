/*
 * Stand-in for the anti-watermark module's permission API (not available here): the host calls onSuccess() when all are granted.
 */
package lib.feature.antiwatermark.api;

public interface AntiWatermarkPermissionCallback {
    void onSuccess();
}
