/*
 * Keeps one selection across a list the caller owns: a tap sets every item's selectState to 0, the
 * tapped one to 1, redraws the whole grid and then reports the path. The highlight in
 * onBindViewHolder reads only selectState, so grid and list stay in step.
 */
package lib.wechat.watermark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raldator.wechat_watermark.R;

import java.util.List;

import lib.wechat.watermark.bean.PhotoItem;

/**
 * Grid of album photos. A tap marks that photo as the only chosen one and reports its path.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    public interface OnPhotoSelectListener {
        void onPhotoSelected(String path);
    }

    public Context context;
    public List<PhotoItem> items;
    public OnPhotoSelectListener listener;

    public PhotoAdapter(Context context, List<PhotoItem> items, OnPhotoSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_we, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        // Glide ties the load to this holder's view, so recycling replaces the earlier request.
        Glide.with(context).load(item.path).into(holder.photoView);
        // Resource 0 removes the background, so a recycled cell loses an earlier highlight.
        holder.itemView.setBackgroundResource(item.selectState == 1 ? R.color.color_photo_selected_we : 0);
        holder.itemView.setOnClickListener(v -> {
            for (PhotoItem photoItem : items) {
                photoItem.setSelectState(0);
            }
            item.setSelectState(1);
            // The whole grid is redrawn because the cell selected before could be anywhere in it.
            notifyDataSetChanged();
            // The listener runs after the states change, so it already sees the new selection.
            listener.onPhotoSelected(item.path);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_photo);
        }
    }
}
