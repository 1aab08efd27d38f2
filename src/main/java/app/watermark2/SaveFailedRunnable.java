/*
 * Runs on the UI thread after an album save fails, closing the loading dialog and showing a
 * failure toast.
 */
package app.watermark2;

import com.raldator.monthtimemark.ui.WaterPhotoActivity;

import app.watermark.common.util.AppUtil;

public class SaveFailedRunnable implements Runnable {
    public final WaterPhotoActivity activity;

    public SaveFailedRunnable(WaterPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtil.dismissLoading();
        AppUtil.showToast(activity, "存入相册失败");
    }
}
