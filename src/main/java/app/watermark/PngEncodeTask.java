/*
 * Runs once per encode. The bitmap made off the UI thread is shared with the posted UI runnable.
 * ImageCache.pngBytes is written before that runnable is posted, so setPhotoBitmap runs after the
 * bytes are in place.
 */
package app.watermark;

import android.graphics.Bitmap;

import com.raldator.solartimemark.ui.WaterPhotoActivity;

import com.blankj.utilcode.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.watermark.common.util.AppUtil;

/**
 * Worker-thread task. It encodes the bitmap from ImageUtils.view2Bitmap(activity.sourceView) as PNG into
 * ImageCache, then updates the UI.
 */
public class PngEncodeTask implements Runnable {
    public final WaterPhotoActivity activity;

    public PngEncodeTask(WaterPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bitmap bitmap = ImageUtils.view2Bitmap(activity.sourceView);
        ByteArrayOutputStream stream = null;
        byte[] bytes = null;
        try {
            stream = new ByteArrayOutputStream();
            // Quality 100 is ignored for lossless PNG; the stream is in memory, and the catch
            // exists because flush and close declare IOException.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            bytes = stream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If encoding failed, bytes is still null and that null is stored; the UI step runs either
        // way.
        ImageCache.pngBytes = bytes;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.dismissLoading();
                WaterPhotoActivity.setPhotoBitmap(activity, bitmap);
            }
        });
    }
}
