/*
 * Runs when a month row is clicked and works on the activity reached through the adapter's
 * listener. It shares the watermark lists, counters and selection with AddWatermarkRunnable and
 * WatermarkTouchListener. The month mark shown through monthImage or monthText is separate from
 * the list-based watermarks. A click replaces the selected list watermark, hides the month picker
 * and shows the chosen month. The final step is posted, so it runs after this handler returns.
 */
package app.watermark2;

import android.view.View;

import com.raldator.monthtimemark.ui.R;
import com.raldator.monthtimemark.ui.WaterPhotoActivity;

import app.watermark.common.util.AppUtil;

/**
 * Handles a click on a month. It first removes the selected watermark, if any, then shows the chosen
 * month in the activity's current style.
 */
public class MonthClickListener implements View.OnClickListener {
    public final MonthAdapter adapter;
    /**
     * Fixed when the row is bound; it indexes adapter.items.
     */
    public final int position;


    public MonthClickListener(MonthAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks that AppUtil.isFastClick flags as too quick are ignored.
        if (AppUtil.isFastClick()) {
            return;
        }


        // Throws ClassCastException if the adapter was built with a different AdapterCallback.
        WaterPhotoActivity.MonthSelectCallback listener = (WaterPhotoActivity.MonthSelectCallback) (adapter.listener);
        final MonthItem item = adapter.items.get(position);


        //先判断是否需要删除当前选中的view
        // 10000 表示没有选中的水印: the new month is then added beside the others.
        if (listener.activity.watermarkCount >= 1 && listener.activity.selectedIndex != 10000) {
            // Only the view leaves the container. watermarkViews keeps the entry, so existing
            // indices and view tags stay valid.
            listener.activity.watermarkContainer.removeView(listener.activity.watermarkViews.get(listener.activity.selectedIndex));
            // The bounds check stops set() from throwing when the paths list has no slot at this
            // index. The slot is blanked, not removed.
            if (listener.activity.selectedIndex < listener.activity.watermarkPaths.size()) {
                listener.activity.watermarkPaths.set(listener.activity.selectedIndex, "");
            }
            // Only watermarkCount goes down. addedViewCount stays the same, so the next addition
            // still creates a fresh view.
            listener.activity.watermarkCount--;
            // The selection is reset to the same sentinel that WatermarkTouchListener checks, and
            // the frame is hidden to match.
            listener.activity.selectedIndex = 10000;
            listener.activity.selectionFrame.setVisibility(View.INVISIBLE);
        }


        listener.activity.selectedMonth = item.month;
        listener.activity.monthRecycler.setVisibility(View.INVISIBLE);
        // Uses the same offset rule as MonthAdapter: the style's first image ID plus
        // selectedMonth, which is 0 to 11.
        switch (listener.activity.monthStyle) {
            case 0:
                listener.activity.monthImage.setVisibility(View.VISIBLE);
                listener.activity.monthText.setVisibility(View.GONE);
                listener.activity.monthImage.setImageResource(R.mipmap.ic_month_1_1 + listener.activity.selectedMonth);
                break;
            case 1:
                listener.activity.monthImage.setVisibility(View.VISIBLE);
                listener.activity.monthText.setVisibility(View.GONE);
                listener.activity.monthImage.setImageResource(R.mipmap.ic_month_2_1 + listener.activity.selectedMonth);
                break;
            case 2:
                listener.activity.monthImage.setVisibility(View.VISIBLE);
                listener.activity.monthText.setVisibility(View.GONE);
                listener.activity.monthImage.setImageResource(R.mipmap.ic_month_3_1 + listener.activity.selectedMonth);
                break;
            case 3:
                listener.activity.monthImage.setVisibility(View.VISIBLE);
                listener.activity.monthText.setVisibility(View.GONE);
                listener.activity.monthImage.setImageResource(R.mipmap.ic_month_4_1 + listener.activity.selectedMonth);
                break;
            // Style 4 hides the image and shows the English month name instead.
            case 4:
                listener.activity.monthImage.setVisibility(View.GONE);
                listener.activity.monthText.setVisibility(View.VISIBLE);
                switch (listener.activity.selectedMonth) {
                    case 0:
                        listener.activity.monthText.setText("January");
                        break;
                    case 1:
                        listener.activity.monthText.setText("February");
                        break;
                    case 2:
                        listener.activity.monthText.setText("March");
                        break;
                    case 3:
                        listener.activity.monthText.setText("April");
                        break;
                    case 4:
                        listener.activity.monthText.setText("May");
                        break;
                    case 5:
                        listener.activity.monthText.setText("June");
                        break;
                    case 6:
                        listener.activity.monthText.setText("July");
                        break;
                    case 7:
                        listener.activity.monthText.setText("August");
                        break;
                    case 8:
                        listener.activity.monthText.setText("September");
                        break;
                    case 9:
                        listener.activity.monthText.setText("October");
                        break;
                    case 10:
                        listener.activity.monthText.setText("November");
                        break;
                    case 11:
                        listener.activity.monthText.setText("December");
                        break;
                }
                break;
        }
        // MonthMarkUpdateTask runs later on the UI thread, after this click handler has returned
        // and the changes above have been made.
        listener.activity.monthMarkLayout.post(new MonthMarkUpdateTask(listener.activity));


    }
}
