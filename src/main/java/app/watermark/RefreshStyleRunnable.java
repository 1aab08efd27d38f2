package app.watermark;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.raldator.solartimemark.ui.WaterPhotoActivity;

import app.watermark.common.util.AppUtil;

/**
 * Renders the chosen stamp in previewImage to a PNG file and adds that file as a watermark
 * through WaterPhotoActivity.WatermarkTarget.
 */
public class RefreshStyleRunnable implements Runnable {
    public final WaterPhotoActivity activity;

    public RefreshStyleRunnable(WaterPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String path = AppUtil.saveBitmap(ImageUtils.view2Bitmap(activity.previewImage), activity);
        Glide.with(activity).asBitmap().load(path)
            .into(new WaterPhotoActivity.WatermarkTarget(activity, path));
    }
}
