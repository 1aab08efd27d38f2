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
 * Adds a watermark for owner.val$d at the given size. It picks or creates its view, grows the
 * parallel lists, selects it, sizes it and its frame, and places it.
 */
public class AddWatermarkRunnable implements Runnable {

    public final WaterPhotoActivity.WatermarkTarget owner;
    /**
     * size[0] is the width and size[1] the height.
     */
    public final int[] size;

    public AddWatermarkRunnable(WaterPhotoActivity.WatermarkTarget owner, int[] size) {
        this.owner = owner;
        this.size = size;
    }

    @Override
    public void run() {
        if (this.owner.this$0.isFinishing()) return;

        WatermarkInfo item = new WatermarkInfo();
        // bitmap is always null at this point, so the image is always loaded by path through b.a.
        item.bitmap = null;
        item.width = size[0];
        item.height = size[1];
        item.path = owner.val$d;

        // 添加水印到数组等
        if (owner.this$0.sourcePhoto != null) {
            // The first two watermarks reuse the activity's views. Later ones get a new ImageView
            // added to the container.
            if (owner.this$0.addedViewCount == 0) {
                owner.this$0.watermarkViews.add(owner.this$0.firstWatermarkView);
            } else if (owner.this$0.addedViewCount == 1) {
                owner.this$0.watermarkViews.add(owner.this$0.secondWatermarkView);
            } else {
                ImageView imageView = new ImageView(owner.this$0);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                owner.this$0.watermarkContainer.addView(imageView);//水印容器
                owner.this$0.watermarkViews.add(imageView);
            }// imageview添加
            // watermarkViews, watermarkPaths, translationXs and translationYs grow together, so an
            // index means the same watermark in each.
            owner.this$0.watermarkPaths.add(item.path);
            owner.this$0.addedViewCount++;
            owner.this$0.watermarkCount++;
            owner.this$0.translationXs.add(0f);
            owner.this$0.translationYs.add(0f);
            // The new watermark becomes the selected one.
            owner.this$0.selectedIndex = owner.this$0.watermarkViews.size() - 1;
            owner.this$0.bitmapWatermark = false;
            if (item.bitmap != null) {//这个是空的
                owner.this$0.watermarkViews.get(owner.this$0.selectedIndex).setImageBitmap(item.bitmap);
                if (item.path.equals("-1") || item.path.equals("")) {
                    owner.this$0.bitmapWatermark = true;
                }
            } else {
                Log.e("aasfasf", "3" + item.path);
                Glide.with(owner.this$0).load(item.path).into(owner.this$0.watermarkViews.get(owner.this$0.selectedIndex));
            }
            // The tag is the index that WatermarkTouchListener reads back.
            owner.this$0.watermarkViews.get(owner.this$0.selectedIndex).setTag(owner.this$0.selectedIndex);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) owner.this$0.watermarkViews.get(owner.this$0.selectedIndex).getLayoutParams();
            lp.width = item.width;
            lp.height = item.height;
            owner.this$0.watermarkViews.get(owner.this$0.selectedIndex).setLayoutParams(lp);

            lp = (ConstraintLayout.LayoutParams) owner.this$0.selectionFrame.getLayoutParams();
            lp.width = item.width + SizeUtils.dp2px(26);
            lp.height = item.height + SizeUtils.dp2px(26);
            if (owner.this$0.selectionFrame != null) owner.this$0.selectionFrame.setLayoutParams(lp);
            // 上面都是参数配置
            Log.e("aasfasf", "4");
            ImageView imageView2 = owner.this$0.watermarkViews.get(owner.this$0.selectedIndex);
            // The area size is worked out once and reused for later watermarks.
            if (owner.this$0.savedAreaSize[1] > 0) {// 已记录过区域尺寸
                Log.e("aasfasf", "7");
                owner.this$0.areaSize[0] = owner.this$0.savedAreaSize[0];
                owner.this$0.areaSize[1] = owner.this$0.savedAreaSize[1];
                owner.this$0.placeWatermark(imageView2, item);
            } else if (owner.this$0.photoImage.getHeight() > 0) {// 已完成布局，按屏幕高度计算区域
                Log.e("aasfasf", "5");
                owner.this$0.areaSize[0] = owner.this$0.photoArea.getWidth();
                int displayHeight = 0;
                // Screen height is queried once and cached in AppUtils.
                if (AppUtil.screenHeight == 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    owner.this$0.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    displayHeight = dm.heightPixels;
                    AppUtil.screenHeight = displayHeight;
                }// 记录屏幕高度
                // Example: screenHeight 2340, photoLayout 1500 and bottomBar 200 leave 640 minus
                // SizeUtils.dp2px(106).
                displayHeight = AppUtil.screenHeight - owner.this$0.photoLayout.getHeight() - SizeUtils.dp2px(106) - owner.this$0.bottomBar.getHeight();
                owner.this$0.areaSize[1] = displayHeight;
                owner.this$0.savedAreaSize[0] = owner.this$0.areaSize[0];
                owner.this$0.savedAreaSize[1] = owner.this$0.areaSize[1];
                owner.this$0.placeWatermark(imageView2, item);
            } else {
                // Layout has not happened yet, so placement waits for the global layout callback.
                imageView2.getViewTreeObserver().addOnGlobalLayoutListener(new WatermarkLayoutListener(owner.this$0, imageView2, item));// 布局完成后回调
            }
            imageView2.setOnTouchListener(new WatermarkTouchListener(owner.this$0, imageView2, item));
        }
    }
}
