package app.watermark;

import android.view.View;

import com.raldator.solartimemark.ui.R;
import com.raldator.solartimemark.ui.WaterPhotoActivity;

import app.watermark.common.util.AppUtil;

/**
 * Applies a chosen style item. If a watermark already exists, the selected one is replaced.
 */
public class StyleClickListener implements View.OnClickListener {
    public final WatermarkStyleAdapter adapter;
    public final int position;

    public StyleClickListener(WatermarkStyleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps.
        if (AppUtil.isFastClick()) {
            return;
        }

        WatermarkStyleAdapter.StyleCallback callback = adapter.listener;
        StyleItem item = adapter.items.get(position);
        // The callback must be a StyleChosenListener, or this throws ClassCastException.
        WaterPhotoActivity.StyleChosenListener holderClass = (WaterPhotoActivity.StyleChosenListener) callback;

        // The selected watermark is replaced. With none selected (10000), the new one is added
        // beside the others.
        if (holderClass.activity.watermarkCount >= 1 && holderClass.activity.selectedIndex != 10000) {
            holderClass.activity.container
                .removeView(holderClass.activity.watermarkViews.get(
                    holderClass.activity.selectedIndex));
            // The path is blanked, not removed, and the view stays in watermarkViews. This keeps
            // tag indices and the offset lists aligned.
            if (holderClass.activity.selectedIndex < holderClass.activity.photoPaths.size()) {
                holderClass.activity.photoPaths.set(holderClass.activity.selectedIndex, "");
            }
            holderClass.activity.watermarkCount--;
            holderClass.activity.selectedIndex = 10000;
            holderClass.activity.selectionFrame.setVisibility(View.INVISIBLE);
        }

        holderClass.activity.selectedStyleId = item.id;
        holderClass.activity.styleRecycler.setVisibility(View.INVISIBLE);
        switch (holderClass.activity.styleType) {
            case 0:
                // The id arithmetic assumes each style's icon ids are consecutive in item-id order
                // from its _10 base.
                holderClass.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_1_10 + holderClass.activity.selectedStyleId);
                break;
            case 1:
                holderClass.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_2_10 + holderClass.activity.selectedStyleId);
                break;
            case 2:
                holderClass.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_3_10 + holderClass.activity.selectedStyleId);
                break;
            case 3:
                holderClass.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_4_10 + holderClass.activity.selectedStyleId);
                break;
            case 4:
                holderClass.activity.previewImage.setImageResource(
                    R.mipmap.ic_solar_5_10 + holderClass.activity.selectedStyleId);
                break;
        }
        // Posted so it runs after this click finishes.
        holderClass.activity.styleRecycler.post(new RefreshStyleRunnable(holderClass.activity));
    }
}
