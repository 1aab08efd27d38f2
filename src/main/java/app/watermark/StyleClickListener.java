/*
 * Handles a tap on one entry of the style picker. It ignores rapid repeat taps and removes the
 * currently selected watermark if there is one. It then stores the chosen style id, hides the
 * picker and shows the matching preview for the activity's styleType. Last, it posts
 * RefreshStyleRunnable to run afterwards on the picker's queue.
 */
package app.watermark;

import android.view.View;

import com.raldator.solartimemark.ui.R;
import com.raldator.solartimemark.ui.WaterPhotoActivity;

import app.watermark.common.util.AppUtil;

public class StyleClickListener implements View.OnClickListener {
    public final WatermarkStyleAdapter adapter;
    /**
     * Adapter position captured when the row was bound; onClick reads adapter.items at this index.
     */
    public final int position;

    public StyleClickListener(WatermarkStyleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (AppUtil.isFastClick()) {
            return;
        }

        // The adapter's callback must be a WaterPhotoActivity.StyleChosenListener; any other
        // StyleCallback fails the cast.
        WatermarkStyleAdapter.StyleCallback callback = adapter.listener;
        StyleItem item = adapter.items.get(position);
        WaterPhotoActivity.StyleChosenListener chosenListener = (WaterPhotoActivity.StyleChosenListener) callback;

        // The selected watermark is replaced. With none selected (10000), the new one is added
        // beside the others.
        if (chosenListener.activity.watermarkCount >= 1 && chosenListener.activity.selectedIndex != 10000) {
            // The view leaves the container but stays in watermarkViews, and its path becomes ""
            // rather than being removed, so every other watermark keeps its index in the parallel
            // lists.
            chosenListener.activity.container
                .removeView(chosenListener.activity.watermarkViews.get(
                    chosenListener.activity.selectedIndex));
            if (chosenListener.activity.selectedIndex < chosenListener.activity.watermarkPaths.size()) {
                chosenListener.activity.watermarkPaths.set(chosenListener.activity.selectedIndex, "");
            }
            chosenListener.activity.watermarkCount--;
            chosenListener.activity.selectedIndex = 10000;
            chosenListener.activity.selectionFrame.setVisibility(View.INVISIBLE);
        }

        chosenListener.activity.selectedStyleId = item.id;
        chosenListener.activity.styleRecycler.setVisibility(View.INVISIBLE);
        // The resource id is the style's first mipmap id plus selectedStyleId, so each style's
        // mipmaps need consecutive ids; styleType 2 with id 5 gives R.mipmap.ic_solar_3_10 + 5. A
        // styleType outside 0 to 4 leaves the preview unchanged.
        switch (chosenListener.activity.styleType) {
            case 0:
                chosenListener.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_1_10 + chosenListener.activity.selectedStyleId);
                break;
            case 1:
                chosenListener.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_2_10 + chosenListener.activity.selectedStyleId);
                break;
            case 2:
                chosenListener.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_3_10 + chosenListener.activity.selectedStyleId);
                break;
            case 3:
                chosenListener.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_4_10 + chosenListener.activity.selectedStyleId);
                break;
            case 4:
                chosenListener.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_5_10 + chosenListener.activity.selectedStyleId);
                break;
        }
        chosenListener.activity.styleRecycler.post(new RefreshStyleRunnable(chosenListener.activity));
    }
}
