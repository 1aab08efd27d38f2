/*
 * Binds month items into rows, each showing one month watermark in the style chosen by styleType
 * and a label that joins the style name with the month. Styles 0 to 3 each choose an image family
 * and a background, while style 4 shows English month text instead. Clicks go to
 * MonthClickListener with the row position, and that listener reads items and listener back from
 * this adapter.
 */
package app.watermark2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldator.monthtimemark.ui.R;

import java.util.List;

public class MonthAdapter extends RecyclerView.Adapter {

    /**
     * Each item's month is expected to be 0 to 11. It is used both as an image ID offset and as
     * the label switch key.
     */
    public List<MonthItem> items;
    /**
     * Stored so that MonthClickListener can read it and cast it to
     * WaterPhotoActivity.MonthSelectCallback.
     */
    public AdapterCallback listener;
    /**
     * 0 to 3 pick an image family and background, and 4 picks English month text. It is set once
     * in the constructor.
     */
    public int styleType;
    /**
     * Written by the style switch during each bind and read right after by the label switch, so it
     * acts as per-bind scratch state.
     */
    public String styleName;

    public MonthAdapter(List<MonthItem> items, Activity activity, int styleType, AdapterCallback listener) {
        this.items = items;
        this.listener = listener;
        this.styleType = styleType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final int month = items.get(position).month;
        switch (styleType) {
            case 0:
                styleName = "可爱";
                // The image ID is found by adding month to the first image's ID. The twelve images
                // of each style therefore need consecutive resource IDs in month order, and month
                // 0 gives ic_month_1_1 itself.
                itemViewHolder.watermarkImage.setImageResource(
                        R.mipmap.ic_month_1_1 + month
                );
                itemViewHolder.watermarkImage.setBackgroundResource(R.drawable.bg_mark_month);
                break;
            case 1:
                styleName = "古风";
                itemViewHolder.watermarkImage.setImageResource(
                        R.mipmap.ic_month_2_1 + month
                );
                itemViewHolder.watermarkImage.setBackgroundResource(R.drawable.bg_mark_month_2);
                break;
            case 2:
                styleName = "白云飞鸟";
                itemViewHolder.watermarkImage.setImageResource(
                        R.mipmap.ic_month_3_1 + month
                );
                itemViewHolder.watermarkImage.setBackgroundResource(R.drawable.bg_mark_month_3);
                break;
            case 3:
                styleName = "国潮";
                itemViewHolder.watermarkImage.setImageResource(
                        R.mipmap.ic_month_4_1 + month
                );
                itemViewHolder.watermarkImage.setBackgroundResource(R.drawable.bg_mark_month_4);
                break;
            case 4:
                styleName = "英文";
                // Style 4 makes monthText visible but sets no image; the English name comes from
                // the month switch below.
                itemViewHolder.monthText.setVisibility(View.VISIBLE);
                break;
        }

        // The label joins styleName with the Chinese month name, so style 1 and month 2 give
        // 古风-三月. monthText gets the English name for every style, though only style 4 makes it
        // visible here.
        switch (month) {
            case 0:
                itemViewHolder.nameText.setText(styleName + "-一月");
                itemViewHolder.monthText.setText("January");
                break;
            case 1:
                itemViewHolder.nameText.setText(styleName + "-二月");
                itemViewHolder.monthText.setText("February");
                break;
            case 2:
                itemViewHolder.nameText.setText(styleName + "-三月");
                itemViewHolder.monthText.setText("March");
                break;
            case 3:
                itemViewHolder.nameText.setText(styleName + "-四月");
                itemViewHolder.monthText.setText("April");
                break;
            case 4:
                itemViewHolder.nameText.setText(styleName + "-五月");
                itemViewHolder.monthText.setText("May");
                break;
            case 5:
                itemViewHolder.nameText.setText(styleName + "-六月");
                itemViewHolder.monthText.setText("June");
                break;
            case 6:
                itemViewHolder.nameText.setText(styleName + "-七月");
                itemViewHolder.monthText.setText("July");
                break;
            case 7:
                itemViewHolder.nameText.setText(styleName + "-八月");
                itemViewHolder.monthText.setText("August");
                break;
            case 8:
                itemViewHolder.nameText.setText(styleName + "-九月");
                itemViewHolder.monthText.setText("September");
                break;
            case 9:
                itemViewHolder.nameText.setText(styleName + "-十月");
                itemViewHolder.monthText.setText("October");
                break;
            case 10:
                itemViewHolder.nameText.setText(styleName + "-十一月");
                itemViewHolder.monthText.setText("November");
                // Style 2 uses a shorter label prefix for November and December only.
                if (styleType == 2) {
                    itemViewHolder.nameText.setText("白云-十一月");
                }
                break;
            case 11:
                itemViewHolder.nameText.setText(styleName + "-十二月");
                itemViewHolder.monthText.setText("December");
                if (styleType == 2) {
                    itemViewHolder.nameText.setText("白云-十二月");
                }
                break;
        }
        // A new listener is created on every bind, so it captures the position this row holds now.
        itemViewHolder.itemView.setOnClickListener(new MonthClickListener(this, position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wechat_watermark_small_month, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Has no methods; the code casts it to WaterPhotoActivity.MonthSelectCallback to reach the
     * activity.
     */
    public interface AdapterCallback {
    }

    /**
     * Looks up a row's three views once, so binding reuses them without calling findViewById
     * again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView watermarkImage;
        public TextView nameText;
        public TextView monthText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            watermarkImage = itemView.findViewById(R.id.iv_watermark);
            nameText = itemView.findViewById(R.id.tv_name);
            monthText = itemView.findViewById(R.id.tv_month);
        }
    }
}
