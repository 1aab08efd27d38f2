/*
 * Stand-in for the field watermark module's permission API (not available here): the host calls onSuccess() when all are granted.
 */
package lib.feature.fieldwatermark.core.api;

public interface FieldWatermarkPermissionCallback {
    void onSuccess();
}
