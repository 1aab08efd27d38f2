package lib.watermark.wechat.bean;

/**
 * One of the business-card templates; id 0 to 5 picks its background.
 */
public class WatermarkTemplate {
    public int id;

    public WatermarkTemplate(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
