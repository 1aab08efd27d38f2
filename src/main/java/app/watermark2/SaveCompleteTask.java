/*
 * Saves owner.source to the album under the activity's saveName and stores the returned path in
 * sharePath. It then posts the success or failure handler to the UI thread. Success uses the
 * callback's activity, and failure uses owner's activity.
 */
package app.watermark2;

import com.raldator.monthtimemark.ui.WaterPhotoActivity;

import java.io.IOException;

import app.watermark.common.util.AppUtil;

public class SaveCompleteTask implements Runnable {
    public final WaterPhotoActivity.SaveTask owner;
    public final ResultCallback callback;

    public SaveCompleteTask(WaterPhotoActivity.SaveTask owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // sharePath must be set before the post, because SaveSuccessRunnable reads it.
            owner.activity.sharePath = AppUtil.saveToAlbum(owner.source, owner.activity.saveName, owner.activity);

            // Any other ResultCallback type throws ClassCastException here, and the IOException
            // catch does not handle it.
            ActivityRef ref = (ActivityRef) this.callback;
            ref.activity.runOnUiThread(new SaveSuccessRunnable(ref));
        } catch (IOException e) {
            e.printStackTrace();
            owner.activity.runOnUiThread(new SaveFailedRunnable(owner.activity));
        }
    }
}
