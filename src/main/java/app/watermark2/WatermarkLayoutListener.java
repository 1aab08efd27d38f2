/*
 * Waits until a watermark view has been laid out while a base photo is loaded. It then records the
 * view's screen position in the activity's areaSize and savedAreaSize and passes the view and its
 * info to placeWatermark, which centres it and frames it.
 */
package app.watermark2;

import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.raldator.monthtimemark.ui.WaterPhotoActivity;

import lib.watermark.wechat.bean.WatermarkInfo;

public class WatermarkLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WaterPhotoActivity activity;
    public final ImageView view;
    public final WatermarkInfo item;

    public WatermarkLayoutListener(WaterPhotoActivity activity, ImageView view, WatermarkInfo item) {
        this.activity = activity;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onGlobalLayout() {
        Log.e("aasfasf", "6");
        // While sourcePhoto is null, the listener stays registered and retries on the next layout.
        if (activity.sourcePhoto == null) {
            return;
        }
        // Removed only once the photo is present, so placement runs once for this view.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // A fresh array receives the view's top-left screen coordinates, x then y.
        activity.areaSize = new int[2];
        view.getLocationOnScreen(activity.areaSize);
        // Saved so later watermarks don't wait for layout.
        activity.savedAreaSize[0] = activity.areaSize[0];
        activity.savedAreaSize[1] = activity.areaSize[1];
        activity.placeWatermark(view, item);
    }
}
