package lib.watermark.wechat.bean;

import android.graphics.Bitmap;

/**
 * One watermark to add: its bitmap (or null to load it from path), its size on screen and type.
 */
public class WatermarkInfo {
    public Bitmap bitmap;
    public int width;
    public int height;
    public int type;
    public String path;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
