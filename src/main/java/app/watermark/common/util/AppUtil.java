package app.watermark.common.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers shared by the watermark screens: loading dialog, toasts, click guard, screen strip and
 * album writes.
 */
public class AppUtil {
    /**
     * Screen height in pixels, read once by the first screen that needs it.
     */
    public static int screenHeight;
    public static ProgressDialog loadingDialog;
    public static long lastClickTime;

    public static void showLoading(Activity activity, String message) {
        dismissLoading();
        loadingDialog = ProgressDialog.show(activity, null, message);
    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for a tap within 500 ms of the last accepted one; such a tap is dropped.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void applyPressEffect(View view) {
        ClickUtils.applyPressedViewScale(view);
    }

    /**
     * The top strip of a screen takes the status bar's height, so the screen's own bar sits below
     * it.
     */
    public static void setScreenBackground(Activity activity, View screenView) {
        ViewGroup.LayoutParams layoutParams = screenView.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        screenView.setLayoutParams(layoutParams);
    }

    /**
     * Writes the image into the album under name, has the media scanner list it and returns the
     * file's path.
     */
    public static String saveToAlbum(byte[] bytes, String name, Context context) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    /**
     * The app's own folder on external storage; the share image lives in its waterCamera folder.
     */
    public static String getSaveDir() {
        return Utils.getApp().getExternalFilesDir(null).getAbsolutePath();
    }

    public static void saveToFile(Bitmap bitmap, String name, Context context) throws IOException {
        File dir = new File(getSaveDir(), "waterCamera");
        dir.mkdirs();
        writePng(bitmap, new File(dir, name));
    }

    /**
     * Writes the bitmap as a PNG into the album (see saveToAlbum).
     */
    public static void writeToFile(Bitmap bitmap, String name, Context context) throws IOException {
        saveToAlbum(ImageUtils.bitmap2Bytes(bitmap), name, context);
    }

    /**
     * Writes the bitmap as a PNG file in the cache folder and returns the file's path, or null
     * when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, Context context) {
        File file = new File(context.getCacheDir(), "watermark_" + System.currentTimeMillis() + ".png");
        try {
            writePng(bitmap, file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void preloadImage(String url) {
        Glide.with(Utils.getApp()).load(url).preload();
    }

    /**
     * A watermark's size on screen: the bitmap scaled to fit a 200 dp square, keeping its ratio.
     */
    public static int[] getScaledSize(Bitmap bitmap) {
        float scale = SizeUtils.dp2px(200f) / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return new int[]{Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale)};
    }

    /**
     * Mirrors the bitmap: top to bottom when vertical, else left to right.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(vertical ? 1 : -1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void applyTextStyle(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }
}
