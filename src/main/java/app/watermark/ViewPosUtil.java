package app.watermark;

import android.view.View;

/**
 * A watermark's position is its translation from where the layout put it.
 */
public class ViewPosUtil {

    public static float getViewX(View view) {
        return view.getTranslationX();
    }

    public static float getViewY(View view) {
        return view.getTranslationY();
    }

    public static void setViewX(View view, float x) {
        view.setTranslationX(x);
    }

    public static void setViewY(View view, float y) {
        view.setTranslationY(y);
    }
}
