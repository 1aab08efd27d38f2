/*
 * Static holder for the PNG bytes PngEncodeTask encodes from sourceView.
 */
package app.watermark;

public class ImageCache {
    public static byte[] pngBytes;
}
