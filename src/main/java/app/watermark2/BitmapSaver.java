/*
 * Does the PNG encoding inside run() and posts only the view work, closing the loading dialog and
 * passing the bitmap on, to the UI thread. The cache write happens before that post, so the bytes
 * are already set when handleCapturedBitmap runs.
 */
package app.watermark2;

import android.graphics.Bitmap;

import com.raldator.monthtimemark.ui.WaterPhotoActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.watermark.common.util.AppUtil;
import com.blankj.utilcode.util.ImageUtils;

/**
 * Takes the bitmap from ImageUtils.view2Bitmap(activity.photoLayout) and stores it as PNG bytes in BitmapCache. It
 * then hands the bitmap to the activity on the UI thread.
 */
public class BitmapSaver implements Runnable {
    public final WaterPhotoActivity activity;

    public BitmapSaver(WaterPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Bitmap bitmap = ImageUtils.view2Bitmap(activity.photoLayout);
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] bytes = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byteArrayOutputStream.flush();
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If encoding threw, bytes is still null, and the cache is set to null rather than keeping
        // an older image.
        BitmapCache.pngBytes = bytes;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.dismissLoading();
                // The activity receives the bitmap object itself, not the PNG bytes.
                WaterPhotoActivity.handleCapturedBitmap(activity, bitmap);
            }
        });
    }
}
