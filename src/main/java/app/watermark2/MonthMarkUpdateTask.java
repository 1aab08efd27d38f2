package app.watermark2;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.raldator.monthtimemark.ui.WaterPhotoActivity;

import app.watermark.common.util.AppUtil;

/**
 * Renders monthMarkLayout to a PNG file and loads that file as a new watermark.
 */
public class MonthMarkUpdateTask implements Runnable {
    public final WaterPhotoActivity activity;

    public MonthMarkUpdateTask(WaterPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String path = AppUtil.saveBitmap(ImageUtils.view2Bitmap(activity.monthMarkLayout), activity);
        Glide.with(activity).asBitmap().load(path).into(new WaterPhotoActivity.WatermarkTarget(activity, path));
    }
}
