/*
 * Wraps a WaterPhotoActivity as a ResultCallback so that save code can cast back to it and reach
 * the activity.
 */
package app.watermark2;

import com.raldator.monthtimemark.ui.WaterPhotoActivity;

public class ActivityRef implements ResultCallback {
    public final WaterPhotoActivity activity;

    public ActivityRef(WaterPhotoActivity activity) {
        this.activity = activity;
    }
}
