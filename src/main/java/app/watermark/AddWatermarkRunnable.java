/*
 * Adds one watermark image to the photo screen on the UI thread. It uses sizes[0] and sizes[1] as
 * the width and height and holder.path as the image source. It picks or creates an ImageView,
 * appends it to the activity's parallel lists, makes it the selected watermark, and sizes both it
 * and the selection frame. Placement goes through placeWatermark, either at once from a cached or
 * computed location or after the next layout pass via LayoutReadyListener. A
 * WatermarkTouchListener is then attached for selecting, dragging and pinching.
 */
package app.watermark;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.raldator.solartimemark.ui.WaterPhotoActivity.WatermarkTarget;
import com.bumptech.glide.Glide;

import com.blankj.utilcode.util.SizeUtils;

import app.watermark.common.util.AppUtil;
import lib.watermark.wechat.bean.WatermarkInfo;

public class AddWatermarkRunnable implements Runnable {
    public final WatermarkTarget holder;
    public final int[] sizes;

    public AddWatermarkRunnable(WatermarkTarget holder, int[] sizes) {
        this.holder = holder;
        this.sizes = sizes;
    }

    @Override
    public void run() {
        // A finishing activity is left untouched, so a late post adds no views to a closing
        // screen.
        if (holder.activity.isFinishing()) {
            return;
        }

        WatermarkInfo item = new WatermarkInfo();
        item.bitmap = null;
        item.width = sizes[0];
        item.height = sizes[1];
        item.path = holder.path;

        // Nothing is added until the photo bitmap exists; without it the runnable does nothing.
        if (holder.activity.photoBitmap != null) {
            // addedCount, not watermarkCount, picks the view: the first two watermarks reuse
            // firstView and secondView, and later ones get a new ImageView added to container.
            // StyleClickListener lowers only watermarkCount, so replacing a watermark does not
            // hand firstView or secondView out again.
            if (holder.activity.addedCount == 0) {
                holder.activity.watermarkViews.add(holder.activity.firstView);
            } else if (holder.activity.addedCount == 1) {
                holder.activity.watermarkViews.add(holder.activity.secondView);
            } else {
                // WRAP_CONTENT ConstraintLayout params are set because the cast further down needs
                // ConstraintLayout.LayoutParams on every watermark view.
                ImageView imageView = new ImageView(holder.activity);
                imageView.setLayoutParams(
                    new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                );
                holder.activity.container.addView(imageView);
                holder.activity.watermarkViews.add(imageView);
            }
            // watermarkViews, watermarkPaths, offsetX and offsetY are appended together, so one
            // index refers to the same watermark in all four.
            holder.activity.watermarkPaths.add(item.path);
            holder.activity.addedCount++;
            holder.activity.watermarkCount++;
            holder.activity.offsetX.add(0f);
            holder.activity.offsetY.add(0f);
            // The new watermark becomes the selected one; its index is the last position of the
            // lists just appended to.
            holder.activity.selectedIndex = holder.activity.watermarkViews.size() - 1;
            holder.activity.isEmptySlot = false;

            if (item.bitmap != null) {
                holder.activity.watermarkViews.get(holder.activity.selectedIndex)
                    .setImageBitmap(item.bitmap);
                if (item.path.equals("-1") || item.path.equals("")) {
                    holder.activity.isEmptySlot = true;
                }
            } else {
                Log.e("aasfasf", "3" + item.path);
                Glide.with(holder.activity)
                    .load(item.path)
                    .into(holder.activity.watermarkViews.get(holder.activity.selectedIndex));
            }

            // The tag holds the list index; WatermarkTouchListener compares it with selectedIndex
            // and uses it to index watermarkViews.
            holder.activity.watermarkViews.get(holder.activity.selectedIndex)
                .setTag(holder.activity.selectedIndex);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                holder.activity.watermarkViews.get(holder.activity.selectedIndex).getLayoutParams();
            layoutParams.width = item.width;
            layoutParams.height = item.height;
            holder.activity.watermarkViews.get(holder.activity.selectedIndex)
                .setLayoutParams(layoutParams);

            // The frame is 26 dp wider and taller than the watermark, leaving 13 dp on each side,
            // the offset the touch code keeps when moving it.
            ConstraintLayout.LayoutParams frameParams =
                (ConstraintLayout.LayoutParams) holder.activity.selectionFrame.getLayoutParams();
            frameParams.width = item.width + SizeUtils.dp2px(26.0F);
            frameParams.height = item.height + SizeUtils.dp2px(26.0F);
            if (holder.activity.selectionFrame != null) {
                holder.activity.selectionFrame.setLayoutParams(frameParams);
            }
            Log.e("aasfasf", "4");
            ImageView currentView = holder.activity.watermarkViews.get(holder.activity.selectedIndex);

            // The placement origin comes one of three ways: reuse cachedLocation once its y is
            // positive, compute it when photoLayout already has a height, or else wait for layout.
            if (holder.activity.cachedLocation[1] > 0) {
                Log.e("aasfasf", "7");
                holder.activity.photoLocation[0] = holder.activity.cachedLocation[0];
                holder.activity.photoLocation[1] = holder.activity.cachedLocation[1];
                holder.activity.placeWatermark(currentView, item);
            } else if (holder.activity.photoLayout.getHeight() > 0) {
                Log.e("aasfasf", "5");
                holder.activity.photoLocation[0] = holder.activity.contentView.getWidth();
                // Screen height is read once and cached in AppUtil.
                if (AppUtil.screenHeight == 0) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    holder.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    AppUtil.screenHeight = metrics.heightPixels;
                }
                // Example: with screen 2400, sourceView 1500 and footer 200, this is 700 minus
                // SizeUtils.dp2px(106).
                holder.activity.photoLocation[1] =
                    AppUtil.screenHeight - holder.activity.sourceView.getHeight()
                        - SizeUtils.dp2px(106.0F) - holder.activity.footerView.getHeight();
                // Caching the computed value lets the next watermark take the first branch.
                holder.activity.cachedLocation[0] = holder.activity.photoLocation[0];
                holder.activity.cachedLocation[1] = holder.activity.photoLocation[1];
                holder.activity.placeWatermark(currentView, item);
            } else {
                // Nothing is laid out yet, so LayoutReadyListener reads the real screen location
                // and calls placeWatermark once layout completes.
                ViewTreeObserver observer = currentView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(
                    new LayoutReadyListener(holder.activity, currentView, item)
                );
            }

            // The touch listener is attached in all three cases, even while placement still waits
            // for layout.
            currentView.setOnTouchListener(
                new WatermarkTouchListener(holder.activity, currentView, item)
            );
        }
    }
}
