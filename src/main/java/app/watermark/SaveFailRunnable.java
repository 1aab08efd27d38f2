/*
 * UI-thread step posted by SaveTask when the album write throws: it hides the loading indicator
 * and shows a failure toast.
 */
package app.watermark;

import com.raldator.solartimemark.ui.WaterPhotoActivity;

import app.watermark.common.util.AppUtil;

public class SaveFailRunnable implements Runnable {
    public final WaterPhotoActivity activity;

    public SaveFailRunnable(WaterPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtil.dismissLoading();
        AppUtil.showToast(activity, "存入相册失败");
    }
}
