/*
 * Adds one watermark by working directly on the activity's shared state. The first two additions
 * reuse the activity's two preset views, and later ones create an ImageView inside
 * watermarkContainer. The parallel lists watermarkViews, watermarkPaths, translationXs and
 * translationYs each gain one entry, so selectedIndex addresses the same watermark in all of them.
 * How placement happens depends on how far layout has got: a saved area size is reused, an already
 * laid-out photo yields a freshly computed area, and otherwise placement waits for a global layout
 * callback. The touch listener is attached last, so drag, pinch and tap work on the new view.
 */
package app.watermark2;

import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.raldator.monthtimemark.ui.WaterPhotoActivity;

import app.watermark.common.util.AppUtil;
import lib.watermark.wechat.bean.WatermarkInfo;

/**
 * Adds a watermark for owner.path at the given size. It picks or creates its view, grows the
 * parallel lists, selects it, sizes it and its frame, and places it.
 */
public class AddWatermarkRunnable implements Runnable {

    /**
     * owner supplies both the image path and the activity whose state is changed.
     */
    public final WaterPhotoActivity.WatermarkTarget owner;
    /**
     * size[0] is the width and size[1] the height in pixels; both end up in item and in the view's
     * layout params.
     */
    public final int[] size;

    public AddWatermarkRunnable(WaterPhotoActivity.WatermarkTarget owner, int[] size) {
        this.owner = owner;
        this.size = size;
    }

    @Override
    public void run() {
        // Returns without doing anything once the activity is finishing, because every step below
        // touches the activity's views and lists.
        if (this.owner.activity.isFinishing()) return;

        WatermarkInfo item = new WatermarkInfo();
        // bitmap is always null at this point, so the image is always loaded by path through Glide.
        item.bitmap = null;
        item.width = size[0];
        item.height = size[1];
        item.path = owner.path;

        // 添加水印到数组等
        if (owner.activity.sourcePhoto != null) {
            // addedViewCount counts additions, not live watermarks, because MonthClickListener
            // lowers only watermarkCount. So the preset views serve only the first two additions
            // ever made.
            if (owner.activity.addedViewCount == 0) {
                owner.activity.watermarkViews.add(owner.activity.firstWatermarkView);
            } else if (owner.activity.addedViewCount == 1) {
                owner.activity.watermarkViews.add(owner.activity.secondWatermarkView);
            } else {
                ImageView imageView = new ImageView(owner.activity);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                owner.activity.watermarkContainer.addView(imageView);//水印容器
                owner.activity.watermarkViews.add(imageView);
            }// imageview添加
            // A path is added for every new view. Removal in MonthClickListener blanks a slot to
            // "" instead of deleting it, which keeps indices aligned across all lists.
            owner.activity.watermarkPaths.add(item.path);
            owner.activity.addedViewCount++;
            owner.activity.watermarkCount++;
            owner.activity.translationXs.add(0f);
            owner.activity.translationYs.add(0f);
            // The new watermark becomes the selected one, and its index is the last slot of
            // watermarkViews.
            owner.activity.selectedIndex = owner.activity.watermarkViews.size() - 1;
            owner.activity.bitmapWatermark = false;
            if (item.bitmap != null) {//这个是空的
                owner.activity.watermarkViews.get(owner.activity.selectedIndex).setImageBitmap(item.bitmap);
                if (item.path.equals("-1") || item.path.equals("")) {
                    owner.activity.bitmapWatermark = true;
                }
            } else {
                Log.e("aasfasf", "3" + item.path);
                Glide.with(owner.activity).load(item.path).into(owner.activity.watermarkViews.get(owner.activity.selectedIndex));
            }
            // The tag stores the view's index. WatermarkTouchListener compares it with
            // selectedIndex to tell a touch on the selected watermark from one on another.
            owner.activity.watermarkViews.get(owner.activity.selectedIndex).setTag(owner.activity.selectedIndex);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) owner.activity.watermarkViews.get(owner.activity.selectedIndex).getLayoutParams();
            lp.width = item.width;
            lp.height = item.height;
            owner.activity.watermarkViews.get(owner.activity.selectedIndex).setLayoutParams(lp);

            // The frame is 26 dp larger in each dimension, which is 13 dp on every side. This
            // matches the 13 dp offset WatermarkTouchListener uses when it positions the frame.
            lp = (ConstraintLayout.LayoutParams) owner.activity.selectionFrame.getLayoutParams();
            lp.width = item.width + SizeUtils.dp2px(26);
            lp.height = item.height + SizeUtils.dp2px(26);
            if (owner.activity.selectionFrame != null) owner.activity.selectionFrame.setLayoutParams(lp);
            // 上面都是参数配置
            Log.e("aasfasf", "4");
            ImageView watermarkView = owner.activity.watermarkViews.get(owner.activity.selectedIndex);
            // A positive savedAreaSize[1] means an earlier addition already computed the area, so
            // every later watermark is placed within the same area.
            if (owner.activity.savedAreaSize[1] > 0) {// 已记录过区域尺寸
                Log.e("aasfasf", "7");
                owner.activity.areaSize[0] = owner.activity.savedAreaSize[0];
                owner.activity.areaSize[1] = owner.activity.savedAreaSize[1];
                owner.activity.placeWatermark(watermarkView, item);
            } else if (owner.activity.photoImage.getHeight() > 0) {// 已完成布局，按屏幕高度计算区域
                Log.e("aasfasf", "5");
                // The area width is the photo area's current width.
                owner.activity.areaSize[0] = owner.activity.photoArea.getWidth();
                int displayHeight = 0;
                // Screen height is queried once and cached in AppUtil.
                if (AppUtil.screenHeight == 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    owner.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    displayHeight = dm.heightPixels;
                    AppUtil.screenHeight = displayHeight;
                }// 记录屏幕高度
                // Example: screenHeight 2340, photoLayout 1500 and bottomBar 200 leave 640 minus
                // SizeUtils.dp2px(106).
                displayHeight = AppUtil.screenHeight - owner.activity.photoLayout.getHeight() - SizeUtils.dp2px(106) - owner.activity.bottomBar.getHeight();
                owner.activity.areaSize[1] = displayHeight;
                // Saving the area here makes the next addition take the first branch instead of
                // measuring again.
                owner.activity.savedAreaSize[0] = owner.activity.areaSize[0];
                owner.activity.savedAreaSize[1] = owner.activity.areaSize[1];
                owner.activity.placeWatermark(watermarkView, item);
            } else {
                // Before layout, the heights are still 0, so placement is handed to
                // WatermarkLayoutListener along with the same view and item.
                watermarkView.getViewTreeObserver().addOnGlobalLayoutListener(new WatermarkLayoutListener(owner.activity, watermarkView, item));// 布局完成后回调
            }
            // The listener keeps item, whose width it uses when bounding the selection frame's
            // scale.
            watermarkView.setOnTouchListener(new WatermarkTouchListener(owner.activity, watermarkView, item));
        }
    }
}
