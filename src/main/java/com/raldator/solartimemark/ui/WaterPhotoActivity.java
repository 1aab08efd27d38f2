package com.raldator.solartimemark.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.raldator.wechat_watermark.ui.WechatPhotoActivity;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.watermark.ActivityHolder;
import app.watermark.AddWatermarkRunnable;
import app.watermark.ImageCache;
import app.watermark.PngEncodeTask;
import app.watermark.SaveFailRunnable;
import app.watermark.SaveTask;
import app.watermark.StyleItem;
import app.watermark.ViewPosUtil;
import app.watermark.WatermarkStyleAdapter;
import app.watermark.common.util.AppUtil;
import lib.watermark.wechat.bean.WatermarkInfo;

/**
 * Solar-term stamp editor: the base photo comes from the album picker, each chosen term is added
 * on it as a watermark, and save writes the result to the album.
 */
public class WaterPhotoActivity extends BFYBaseActivity {

    public ImageView screenView;
    public TextView closeView;
    public TextView saveView;
    public ConstraintLayout photoLayout;
    public View contentView;
    public ConstraintLayout sourceView;
    public ImageView photoView;
    public ConstraintLayout container;
    public ImageView firstView;
    public ImageView secondView;
    public ConstraintLayout selectionFrame;
    public ImageView frameIconStart;
    public ImageView frameIconEnd;
    public ConstraintLayout footerView;
    public RecyclerView styleRecycler;
    public ImageView previewImage;

    /**
     * The decoded base photo; no watermark is added or placed while it is null.
     */
    public Bitmap photoBitmap;
    /**
     * watermarkViews, watermarkPaths, offsetX and offsetY grow together; a view's tag is its index.
     */
    public List<ImageView> watermarkViews = new ArrayList<>();
    public List<String> watermarkPaths = new ArrayList<>();
    public List<Float> offsetX = new ArrayList<>();
    public List<Float> offsetY = new ArrayList<>();
    public int addedCount = 0;
    public int watermarkCount = 0;
    /**
     * 10000 means no watermark is selected.
     */
    public int selectedIndex = 10000;
    public int previousIndex = -1;
    public boolean isEmptySlot;
    public int[] photoLocation = new int[2];
    public int[] cachedLocation = new int[2];
    public int baseX;
    public int baseY;

    public TouchState touchState = TouchState.NONE;
    public float downViewX;
    public float downViewY;
    public float startDistance = 1f;
    public float startAngle;
    public float currentAngle = 0f;

    public List<StyleItem> styleItems = new ArrayList<>();
    public WatermarkStyleAdapter styleAdapter;
    public int styleType = 0;
    public int selectedStyleId;

    public String saveName;
    public String savedPath;

    @Override
    public int getBaseLayout() {
        return R.layout.activity_water_photo_solar;
    }

    @Override
    public void onPrepareCreate() {
    }

    @Override
    public void initAnylayerShow() {
    }

    @Override
    public void initBaseView(Bundle savedInstanceState) {
        screenView = findViewById(R.id.iv_screen);
        closeView = findViewById(R.id.tv_close);
        saveView = findViewById(R.id.tv_save);
        photoLayout = findViewById(R.id.cl_photo);
        contentView = findViewById(R.id.v_left);
        sourceView = findViewById(R.id.cl_source);
        photoView = findViewById(R.id.iv_photo);
        container = findViewById(R.id.cl_container);
        firstView = findViewById(R.id.iv_first);
        secondView = findViewById(R.id.iv_second);
        selectionFrame = findViewById(R.id.cl_frame);
        frameIconStart = findViewById(R.id.iv_main);
        frameIconEnd = findViewById(R.id.iv_secondary);
        footerView = findViewById(R.id.cl_bottom);
        styleRecycler = findViewById(R.id.rv_style);
        previewImage = findViewById(R.id.iv_preview);

        AppUtil.setScreenBackground(this, screenView);
        AppUtil.applyPressEffect(saveView);

        // ids 0-23 are the 24 solar terms, starting at 立春
        for (int i = 0; i < 24; i++) {
            styleItems.add(new StyleItem(i));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleRecycler.setLayoutManager(layoutManager);
        styleAdapter = new WatermarkStyleAdapter(styleItems, this, styleType, new StyleChosenListener(this));
        styleRecycler.setAdapter(styleAdapter);

        // The five tabs are 印章, 古风, 方框, 水墨 and 奢华, in the adapter's style order.
        int[] tabIds = {R.id.tv_style_1, R.id.tv_style_2, R.id.tv_style_3, R.id.tv_style_4, R.id.tv_style_5};
        for (int i = 0; i < tabIds.length; i++) {
            final int type = i;
            findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    styleType = type;
                    styleAdapter.style = type;
                    styleAdapter.notifyDataSetChanged();
                    styleRecycler.setVisibility(View.VISIBLE);
                }
            });
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                // The frame is hidden first so it stays out of the saved image.
                selectedIndex = 10000;
                selectionFrame.setVisibility(View.INVISIBLE);
                AppUtil.showLoading(WaterPhotoActivity.this, "图片生成中");
                new Thread(new PngEncodeTask(WaterPhotoActivity.this)).start();
            }
        });

        //删除
        frameIconStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == 10000) return;
                container.removeView(watermarkViews.get(selectedIndex));
                // The view stays in the lists and its path is blanked, so the other tags stay valid.
                if (selectedIndex < watermarkPaths.size()) {
                    watermarkPaths.set(selectedIndex, "");
                }
                watermarkCount--;
                selectedIndex = 10000;
                selectionFrame.setVisibility(View.INVISIBLE);
            }
        });

        frameIconEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 10000;
                selectionFrame.setVisibility(View.INVISIBLE);
            }
        });

        // The base photo comes back from the picker with result code 121.
        Intent intent = new Intent(this, WechatPhotoActivity.class);
        intent.putExtra("type", "head");
        intent.putExtra("security", getIntent().getStringExtra("security"));
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // Without a photo there is nothing to stamp, so the editor closes.
            if (resultCode == 121 && data != null) {
                loadPhoto(data.getStringExtra("path"));
            } else {
                finish();
            }
        }
    }

    /**
     * Decodes the photo off the main thread for its aspect ratio, then shows it.
     */
    public final void loadPhoto(String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageUtils.getBitmap(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sourceView.getLayoutParams();
                            layoutParams.dimensionRatio = bitmap.getWidth() + ":" + bitmap.getHeight();
                            sourceView.setLayoutParams(layoutParams);
                        }
                        photoBitmap = bitmap;
                        Glide.with(WaterPhotoActivity.this)
                                .load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoView);
                    }
                });
            }
        }).start();
    }

    /**
     * Centres the watermark on the photo and puts the selection frame around it.
     */
    public final void placeWatermark(ImageView view, WatermarkInfo item) {
        if (photoBitmap == null) return;
        // When nothing is selected, placement falls back to the last added view.
        if (selectedIndex == 10000) {
            selectedIndex = watermarkViews.size() - 1;
            if (selectedIndex == -1) {
                return;
            }
        }

        baseX = photoLocation[0] + view.getWidth() / 2;
        baseY = photoLocation[1] + view.getHeight() / 2;

        ViewPosUtil.setViewX(view, (sourceView.getWidth() - item.width) / 2f);
        ViewPosUtil.setViewY(view, (sourceView.getHeight() - item.height) / 2f);

        offsetX.set(selectedIndex, (float) baseX + view.getTranslationX());
        offsetY.set(selectedIndex, (float) baseY + view.getTranslationY());

        ViewPosUtil.setViewX(selectionFrame, ViewPosUtil.getViewX(view) - SizeUtils.dp2px(13f));
        ViewPosUtil.setViewY(selectionFrame, ViewPosUtil.getViewY(view) - SizeUtils.dp2px(13f));
        selectionFrame.setVisibility(View.VISIBLE);
        selectionFrame.setScaleX(view.getScaleX());
        selectionFrame.setScaleY(view.getScaleY());
        selectionFrame.setRotation(view.getRotation());
        previousIndex = selectedIndex;
    }

    /**
     * Called on the UI thread by PngEncodeTask with the rendered photo; its PNG, in
     * ImageCache.pngBytes, is written to the album off the UI thread.
     */
    public static void setPhotoBitmap(WaterPhotoActivity activity, Bitmap bitmap) {
        activity.photoBitmap = bitmap;
        if (ImageCache.pngBytes == null) {
            activity.runOnUiThread(new SaveFailRunnable(activity));
            return;
        }
        AppUtil.showLoading(activity, "正在存入相册");
        activity.saveName = System.currentTimeMillis() + ".png";
        new Thread(new SaveTask(new SaveHolder(activity, ImageCache.pngBytes), new ActivityHolder(activity))).start();
    }

    /**
     * Distance between the first two pointers.
     */
    public static float spacing(WaterPhotoActivity activity, MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees (-180 to 180) of the line from pointer 1 to pointer 0.
     */
    public static float rotation(WaterPhotoActivity activity, MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * NONE: no gesture; DOWN: one-finger drag of the selected watermark; MOVE: two-finger pinch
     * and rotate.
     */
    public enum TouchState {
        NONE, DOWN, MOVE
    }

    /**
     * Gets the rendered stamp's file, sizes it and adds it as a watermark on the UI thread.
     */
    public static class WatermarkTarget extends SimpleTarget<Bitmap> {
        public final WaterPhotoActivity activity;
        public final String path;

        public WatermarkTarget(WaterPhotoActivity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            int[] size = AppUtil.getScaledSize(resource);
            activity.runOnUiThread(new AddWatermarkRunnable(this, size));
        }
    }

    /**
     * The PNG bytes SaveTask writes, and the activity they belong to.
     */
    public static class SaveHolder {
        public final WaterPhotoActivity activity;
        public final byte[] bytes;

        public SaveHolder(WaterPhotoActivity activity, byte[] bytes) {
            this.activity = activity;
            this.bytes = bytes;
        }
    }

    /**
     * The style list's callback; StyleClickListener reaches the activity through it.
     */
    public static class StyleChosenListener implements WatermarkStyleAdapter.StyleCallback {
        public final WaterPhotoActivity activity;

        public StyleChosenListener(WaterPhotoActivity activity) {
            this.activity = activity;
        }
    }
}
