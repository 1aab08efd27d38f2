package com.vr9.cv62.tvl;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy Bitmap gives back a mutable source itself from createBitmap(src), where
 * Android returns a copy; ImageUtils.view2Bitmap would then return the drawing cache it recycles.
 */
@Implements(Bitmap.class)
public class CopyingBitmapShadow extends ShadowLegacyBitmap {
    @Implementation
    protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        if (src.isMutable() && x == 0 && y == 0 && width == src.getWidth() && height == src.getHeight()
            && (matrix == null || matrix.isIdentity())) {
            return src.copy(src.getConfig(), false);
        }
        return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, matrix, filter);
    }
}
