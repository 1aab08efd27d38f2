package app.watermark2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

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
        Bitmap bitmap = Bitmap.createBitmap(activity.monthMarkLayout.getWidth(), activity.monthMarkLayout.getHeight(), Bitmap.Config.ARGB_8888);
        activity.monthMarkLayout.draw(new Canvas(bitmap));
        String path = AppUtil.saveBitmap(bitmap, activity);
        Glide.with(activity).asBitmap().load(path).into(new WaterPhotoActivity.WatermarkTarget(activity, path));
    }
}
