package lib.wechat.watermark.media;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.raldator.wechat_watermark.photoutil.MediaSelectorFile;
import com.raldator.wechat_watermark.photoutil.MediaSelectorFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the images of the media store, newest first. Folder 0 holds all of them, then one folder
 * per directory. No images give an empty list.
 */
public class MediaLoader {
    public Activity activity;

    public MediaLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * cameraSlot puts an entry without a path first in folder 0, where the camera tile goes;
     * without showGif, GIF images are left out. Runs on the caller's thread.
     */
    public void loadMedia(boolean cameraSlot, boolean showGif, OnMediaLoadListener listener) {
        MediaSelectorFolder all = new MediaSelectorFolder();
        all.name = "所有照片";
        if (cameraSlot) {
            all.files.add(new MediaSelectorFile());
        }
        Map<String, MediaSelectorFolder> folders = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?", showGif ? null : new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                MediaSelectorFile file = new MediaSelectorFile();
                file.path = cursor.getString(0);
                file.mimeType = cursor.getString(1);
                File parent = new File(file.path).getParentFile();
                file.name = new File(file.path).getName();
                MediaSelectorFolder folder = folders.get(parent.getAbsolutePath());
                if (folder == null) {
                    folder = new MediaSelectorFolder();
                    folder.name = parent.getName();
                    folder.path = parent.getAbsolutePath();
                    folders.put(folder.path, folder);
                }
                folder.files.add(file);
                all.files.add(file);
            }
        }
        List<MediaSelectorFolder> list = new ArrayList<>();
        if (!folders.isEmpty()) {
            list.add(all);
            list.addAll(folders.values());
        }
        listener.onLoaded(list);
    }
}
