/*
 * Stand-in for the simple photo (watermark removal) module's permission API (not available here): the module asks the host for permissions through it.
 */
package lib.feature.simplephoto.api;

import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

public interface SimplePhotoPermissionRequester {
    void requestPermissions(BFYBaseActivity activity, String appKey, String pageName, String[] permission, SimplePhotoPermissionCallback callback);
}
