package com.vr9.cv62.tvl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers the feature tests share. */
public class TestSupport {

    /** Runs the main looper, 20 ms at a time, until done holds (Glide decodes on its own threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    public static File writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** FileProvider keeps its roots in a static map, and each test has other folders. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A touch event with pointer i at xy[2i], xy[2i+1]. */
    public static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Two fingers on the view's centre through the activity's window, as a device delivers them, so
     * the parent maps them into the view's turned and scaled frame: 100 px apart, then 150 px turned
     * 45 degrees, then 200 px turned 90 degrees, then lifted.
     */
    public static void pinchAndTurn(Activity activity, View view) {
        int[] parent = new int[2];
        ((View) view.getParent()).getLocationInWindow(parent);
        float x = parent[0] + view.getLeft() + view.getTranslationX() + view.getWidth() / 2f;
        float y = parent[1] + view.getTop() + view.getTranslationY() + view.getHeight() / 2f;
        float d = (float) (75 / Math.sqrt(2));
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x + 50, y));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | pointer1, x + 50, y, x - 50, y));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + d, y + d, x - d, y - d));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y + 100, x, y - 100));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | pointer1, x, y + 100, x, y - 100));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y + 100));
    }
}
