/*
 * Stand-in for the simple photo (watermark removal) module's permission API (not available here): the host calls onSuccess() when all are granted.
 */
package lib.feature.simplephoto.api;

public interface SimplePhotoPermissionCallback {
    void onSuccess();
}
