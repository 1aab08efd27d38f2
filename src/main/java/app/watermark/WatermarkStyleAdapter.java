/*
 * RecyclerView adapter for the watermark style picker. Each row shows an icon and a label built
 * from the adapter's style (0 to 4) and the item's id (0 to 23). Each row also gets a
 * StyleClickListener bound to its position, which reads the adapter's items and listener when
 * tapped.
 */
package app.watermark;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldator.solartimemark.ui.R;

import java.util.List;

/**
 * 水印 类型
 */
public class WatermarkStyleAdapter extends RecyclerView.Adapter {
    public List<StyleItem> items;
    /**
     * StyleClickListener casts this to WaterPhotoActivity.StyleChosenListener to reach the
     * activity.
     */
    public StyleCallback listener;
    /**
     * Selects the icon set, background and label prefix for every row; values other than 0 to 4
     * set none of them.
     */
    public int style;
    /**
     * Label prefix written during each bind and read right after. Because it is a field, a style
     * outside 0 to 4 keeps the text of an earlier bind, or null before any.
     */
    public String msg;

    public WatermarkStyleAdapter(List<StyleItem> items, Activity activity, int style,
                                 StyleCallback listener) {
        this.items = items;
        this.listener = listener;
        this.style = style;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        WatermarkStyleAdapter.StyleViewHolder holder = (WatermarkStyleAdapter.StyleViewHolder) viewHolder;
        StyleItem item = this.items.get(i);
        // position is the item's id, not the adapter position i. It offsets the style's first
        // mipmap id, so icons rely on consecutive resource ids; style 2 with id 4 gives
        // R.mipmap.ic_solar_3_10 + 4 on bg_mark_solar_3.
        int position = item.id;
        switch (style) {
            case 0:
                msg = "印章";
                holder.icon.setImageResource(R.mipmap.ic_solar_1_10 + position);
                holder.icon.setBackgroundResource(R.drawable.bg_mark_solar);
                break;
            case 1:
                msg = "古风";
                holder.icon.setImageResource(R.mipmap.ic_solar_2_10 + position);
                holder.icon.setBackgroundResource(R.drawable.bg_mark_solar);
                break;
            case 2:
                // Style 2 is the only style drawn on bg_mark_solar_3.
                msg = "方框";
                holder.icon.setImageResource(R.mipmap.ic_solar_3_10 + position);
                holder.icon.setBackgroundResource(R.drawable.bg_mark_solar_3);
                break;
            case 3:
                msg = "水墨";
                holder.icon.setImageResource(R.mipmap.ic_solar_4_10 + position);
                holder.icon.setBackgroundResource(R.drawable.bg_mark_solar);
                break;
            case 4:
                msg = "奢华";
                holder.icon.setImageResource(R.mipmap.ic_solar_5_10 + position);
                holder.icon.setBackgroundResource(R.drawable.bg_mark_solar);
                break;
        }

        // Ids 0 to 23 map in order to the 24 term names, from 立春 to 大寒, so style 1 with id 3 gives
        // "古风-春分". Any other id leaves the label as it was, which on a recycled row is the
        // previous item's text.
        switch (position) {
            case 0:
                holder.label.setText(msg + "-立春");
                break;
            case 1:
                holder.label.setText(msg + "-雨水");
                break;
            case 2:
                holder.label.setText(msg + "-惊蛰");
                break;
            case 3:
                holder.label.setText(msg + "-春分");
                break;
            case 4:
                holder.label.setText(msg + "-清明");
                break;
            case 5:
                holder.label.setText(msg + "-谷雨");
                break;
            case 6:
                holder.label.setText(msg + "-立夏");
                break;
            case 7:
                holder.label.setText(msg + "-小满");
                break;
            case 8:
                holder.label.setText(msg + "-芒种");
                break;
            case 9:
                holder.label.setText(msg + "-夏至");
                break;
            case 10:
                holder.label.setText(msg + "-小暑");
                break;
            case 11:
                holder.label.setText(msg + "-大暑");
                break;
            case 12:
                holder.label.setText(msg + "-立秋");
                break;
            case 13:
                holder.label.setText(msg + "-处暑");
                break;
            case 14:
                holder.label.setText(msg + "-白露");
                break;
            case 15:
                holder.label.setText(msg + "-秋分");
                break;
            case 16:
                holder.label.setText(msg + "-寒露");
                break;
            case 17:
                holder.label.setText(msg + "-霜降");
                break;
            case 18:
                holder.label.setText(msg + "-立冬");
                break;
            case 19:
                holder.label.setText(msg + "-小雪");
                break;
            case 20:
                holder.label.setText(msg + "-大雪");
                break;
            case 21:
                holder.label.setText(msg + "-冬至");
                break;
            case 22:
                holder.label.setText(msg + "-小寒");
                break;
            case 23:
                holder.label.setText(msg + "-大寒");
                break;
        }

        // A new listener is made on each bind so it carries the current adapter position i.
        holder.itemView.setOnClickListener(new StyleClickListener(this, i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false lets the row's layout params
        // resolve while RecyclerView does the attaching.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                .item_wechat_watermark_small_solar, viewGroup, false);
        WatermarkStyleAdapter.StyleViewHolder holder = new WatermarkStyleAdapter.StyleViewHolder(view);
        return holder;
    }

    /**
     * Looks up the icon and label once per created row so binding does not search the hierarchy.
     */
    public class StyleViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView label;

        public StyleViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.iv_watermark);
            this.label = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Empty callback type; the click handler casts it to the activity's concrete listener.
     */
    public interface StyleCallback {
    }
}
