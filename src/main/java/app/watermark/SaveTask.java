package app.watermark;

import com.raldator.solartimemark.ui.WaterPhotoActivity;

import java.io.IOException;

import app.watermark.common.util.AppUtil;

/**
 * Writes holder.bytes to the album off the UI thread, then posts the success step, or
 * SaveFailRunnable when the write fails.
 */
public class SaveTask implements Runnable {
    public final WaterPhotoActivity.SaveHolder holder;
    public final ActivityHost activityHost;

    public SaveTask(WaterPhotoActivity.SaveHolder holder, ActivityHost activityHost) {
        this.holder = holder;
        this.activityHost = activityHost;
    }

    @Override
    public void run() {
        try {
            holder.activity.savedPath = AppUtil.saveToAlbum(holder.bytes,
                holder.activity.saveName, holder.activity);
            // activityHost must be an ActivityHolder, or this throws ClassCastException.
            ActivityHolder ref = (ActivityHolder) activityHost;
            ref.activity.runOnUiThread(new SaveSuccessRunnable(ref));
        } catch (IOException e) {
            e.printStackTrace();
            holder.activity.runOnUiThread(new SaveFailRunnable(holder.activity));
        }
    }
}
