/*
 * Static slot shared between classes for the PNG bytes that BitmapSaver produces from the photo
 * layout.
 */
package app.watermark2;

public class BitmapCache {
    public static byte[] pngBytes;
}
