/*
 * Shows one thumbnail per template and hands the tapped template to the listener given at
 * construction. The list is held as passed, so a caller that changes it must notify the adapter.
 */
package lib.watermark.wechat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldator.wechat_watermark.R;

import java.util.List;

import lib.watermark.wechat.bean.WatermarkTemplate;

/**
 * Row of template thumbnails; a tap passes the template on.
 */
public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(WatermarkTemplate item);
    }

    public List<WatermarkTemplate> items;
    public OnItemClickListener listener;

    public WatermarkAdapter(List<WatermarkTemplate> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watermark_we, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WatermarkTemplate item = items.get(position);
        // The drawable is found by adding the template id to ic_wechat_watermark_1, so the
        // thumbnails' resource ids must follow it in order: id 0 gives ic_wechat_watermark_1
        // itself, id 2 the id two past it.
        holder.thumbView.setImageResource(R.mipmap.ic_wechat_watermark_1 + item.getId());
        // A recycled holder gets a fresh listener bound to its new item, so a tap reports the
        // template that is shown.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_watermark);
        }
    }
}
