package lib.wechat.watermark.bean;

/**
 * One photo in the picker's grid; selectState 1 marks the chosen one.
 */
public class PhotoItem {
    public String path;
    public int selectState;

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }
}
