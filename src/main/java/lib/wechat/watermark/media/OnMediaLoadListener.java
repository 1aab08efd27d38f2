/*
 * Single-method callback that is handed the list of MediaSelectorFolder entries once they are
 * loaded.
 */
package lib.wechat.watermark.media;

import com.raldator.wechat_watermark.photoutil.MediaSelectorFolder;

import java.util.List;

public interface OnMediaLoadListener {
    void onLoaded(List<MediaSelectorFolder> list);
}
