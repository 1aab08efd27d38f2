package app.watermark2;

/**
 * One entry of the month list; month is 0-based, so 0 is January.
 */
public class MonthItem {
    public int month;

    public MonthItem(int month) {
        this.month = month;
    }
}
