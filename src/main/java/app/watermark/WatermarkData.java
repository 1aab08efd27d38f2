package app.watermark;

/**
 * Plain holder for a watermark count and name.
 */
public class WatermarkData {
    public int count;//数量
    public String name;//名称
}
