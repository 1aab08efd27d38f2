/*
 * Wraps a WaterPhotoActivity as an ActivityHost so SaveTask can cast back to reach the activity.
 */
package app.watermark;

import com.raldator.solartimemark.ui.WaterPhotoActivity;

public class ActivityHolder implements ActivityHost {
    public final WaterPhotoActivity activity;

    public ActivityHolder(WaterPhotoActivity activity) {
        this.activity = activity;
    }
}
