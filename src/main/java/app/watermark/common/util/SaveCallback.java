package app.watermark.common.util;

/**
 * Told when an image has been written.
 */
public interface SaveCallback {
    void onSaved();
}
