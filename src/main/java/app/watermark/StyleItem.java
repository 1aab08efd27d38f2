package app.watermark;

/**
 * One solar term in the style list; id 0-23 picks its icon and label.
 */
public class StyleItem {
    public int id;

    public StyleItem(int id) {
        this.id = id;
    }
}
