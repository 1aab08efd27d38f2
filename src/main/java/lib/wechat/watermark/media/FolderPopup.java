/*
 * Builds the list once from the folders' names, in their order, so the position reported on a tap
 * is the folder's index in the list passed in. The listener must be set before any tap; a tap
 * calls it first and then closes the popup.
 */
package lib.wechat.watermark.media;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.raldator.wechat_watermark.R;
import com.raldator.wechat_watermark.photoutil.MediaSelectorFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the album folders by name. Choosing one tells the listener
 * and closes the list.
 */
public class FolderPopup {

    public interface OnFolderSelectListener {
        void onFolderSelected(@NonNull View view, int position);
    }

    public PopupWindow popupWindow;
    public OnFolderSelectListener listener;

    public FolderPopup(Activity activity, List<MediaSelectorFolder> folders) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_folder_we, null);
        ListView listView = content.findViewById(R.id.lv_folder);
        List<String> names = new ArrayList<>();
        // The picker hands null while the album is empty: a popup with no folders.
        if (folders != null) {
            for (MediaSelectorFolder folder : folders) {
                // Only names are kept; the caller maps the position back to its folder.
                names.add(folder.name);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.item_folder_we, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            listener.onFolderSelected(view, position);
            dismiss();
        });
        // Full width, with the height fitting the list; the final true makes the window focusable.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void show(View anchor) {
        // Opens just below the anchor view, aligned to its left edge.
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        // Also called after each tap; showing the popup again reuses the same list.
        popupWindow.dismiss();
    }
}
