/*
 * Defers placement of a new watermark until layout has run. It then records the watermark view's
 * on-screen position as photoLocation and cachedLocation and calls placeWatermark once.
 */
package app.watermark;

import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.raldator.solartimemark.ui.WaterPhotoActivity;

import lib.watermark.wechat.bean.WatermarkInfo;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WaterPhotoActivity activity;
    public final ImageView view;
    public final WatermarkInfo item;

    public LayoutReadyListener(WaterPhotoActivity activity, ImageView view, WatermarkInfo item) {
        this.activity = activity;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onGlobalLayout() {
        Log.e("aasfasf", "6");
        // While there is no photo bitmap the listener stays registered and is called again on the
        // next layout pass.
        if (activity.photoBitmap == null) {
            return;
        }
        // Removing itself first makes placement happen once; otherwise every later layout would
        // call placeWatermark again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.photoLocation = new int[2];
        view.getLocationOnScreen(activity.photoLocation);
        activity.cachedLocation[0] = activity.photoLocation[0];
        activity.cachedLocation[1] = activity.photoLocation[1];
        activity.placeWatermark(view, item);
    }
}
