package com.raldator.monthtimemark.ui;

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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.raldator.wechat_watermark.ui.WechatPhotoActivity;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.watermark.ViewPosUtil;
import app.watermark.common.util.AppUtil;
import app.watermark2.ActivityRef;
import app.watermark2.AddWatermarkRunnable;
import app.watermark2.BitmapCache;
import app.watermark2.BitmapSaver;
import app.watermark2.MonthAdapter;
import app.watermark2.MonthItem;
import app.watermark2.SaveCompleteTask;
import app.watermark2.SaveFailedRunnable;
import lib.watermark.wechat.bean.WatermarkInfo;

/**
 * Month stamp editor. The base photo comes from the album picker; a month tapped in the list is
 * rendered from monthMarkLayout and added on the photo as a watermark.
 */
public class WaterPhotoActivity extends BFYBaseActivity {

    public ImageView screenView;
    public TextView closeView;
    public TextView saveView;
    public ConstraintLayout photoArea;
    public ConstraintLayout photoLayout;
    public ImageView photoImage;
    public ConstraintLayout watermarkContainer;
    public ImageView firstWatermarkView;
    public ImageView secondWatermarkView;
    public ConstraintLayout selectionFrame;
    public ImageView frameIconStart;
    public ImageView frameIconEnd;
    public ConstraintLayout bottomBar;
    public TextView[] styleTabs = new TextView[5];
    public RecyclerView monthRecycler;
    public ConstraintLayout monthMarkLayout;
    public ImageView monthImage;
    public TextView monthText;

    /**
     * Decoded base photo; nothing is added on the photo while it is null.
     */
    public Bitmap sourcePhoto;
    /**
     * 0–3 are image styles and 4 is English text, as in MonthAdapter.
     */
    public int monthStyle;
    public int selectedMonth;
    public List<MonthItem> monthItems = new ArrayList<>();

    /**
     * watermarkViews, watermarkPaths, translationXs and translationYs grow together and are never
     * shrunk, so a view's tag stays its index.
     */
    public List<ImageView> watermarkViews = new ArrayList<>();
    public List<String> watermarkPaths = new ArrayList<>();
    public List<Float> translationXs = new ArrayList<>();
    public List<Float> translationYs = new ArrayList<>();
    public int addedViewCount = 0;
    public int watermarkCount = 0;
    /**
     * 10000 means no watermark is selected.
     */
    public int selectedIndex = 10000;
    public int lastSelectedIndex;
    public boolean bitmapWatermark;
    public int[] areaSize = new int[2];
    public int[] savedAreaSize = new int[2];
    public int baseTranslationX;
    public int baseTranslationY;

    public TouchMode touchMode = TouchMode.NONE;
    public float downX;
    public float downY;
    /**
     * Starts at 1 so the pinch divisor is never zero before the first two-finger touch.
     */
    public float startDistance = 1f;
    public float startAngle;
    public float currentAngle;

    public String saveName;
    public String sharePath;

    @Override
    public int getBaseLayout() {
        return R.layout.activity_water_photo_month;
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
        photoArea = findViewById(R.id.cl_area);
        photoLayout = findViewById(R.id.cl_photo);
        photoImage = findViewById(R.id.iv_photo);
        watermarkContainer = findViewById(R.id.cl_watermark);
        firstWatermarkView = findViewById(R.id.iv_watermark_1);
        secondWatermarkView = findViewById(R.id.iv_watermark_2);
        selectionFrame = findViewById(R.id.cl_frame);
        frameIconStart = findViewById(R.id.iv_frame_start);
        frameIconEnd = findViewById(R.id.iv_frame_end);
        bottomBar = findViewById(R.id.cl_bottom);
        monthRecycler = findViewById(R.id.rv_month);
        monthMarkLayout = findViewById(R.id.cl_month_mark);
        monthImage = findViewById(R.id.iv_month);
        monthText = findViewById(R.id.tv_month_text);
        int[] tabIds = {R.id.tv_style_1, R.id.tv_style_2, R.id.tv_style_3, R.id.tv_style_4, R.id.tv_style_5};

        AppUtil.setScreenBackground(this, screenView);
        monthRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        for (int i = 0; i < 12; i++) {
            monthItems.add(new MonthItem(i));
        }
        for (int i = 0; i < 5; i++) {
            final int style = i;
            styleTabs[i] = findViewById(tabIds[i]);
            styleTabs[i].setOnClickListener(v -> showStyle(style));
        }
        showStyle(0);

        closeView.setOnClickListener(v -> finish());
        // 删除选中的水印; the view stays in watermarkViews so the other tags keep their index.
        frameIconStart.setOnClickListener(v -> {
            if (selectedIndex == 10000) return;
            watermarkContainer.removeView(watermarkViews.get(selectedIndex));
            if (selectedIndex < watermarkPaths.size()) {
                watermarkPaths.set(selectedIndex, "");
            }
            watermarkCount--;
            selectedIndex = 10000;
            selectionFrame.setVisibility(View.INVISIBLE);
        });
        frameIconEnd.setOnClickListener(v -> {
            selectedIndex = 10000;
            selectionFrame.setVisibility(View.INVISIBLE);
        });
        saveView.setOnClickListener(v -> {
            if (AppUtil.isFastClick()) {
                return;
            }
            // Deselected and frame hidden, so the frame stays out of the saved image.
            selectedIndex = 10000;
            selectionFrame.setVisibility(View.INVISIBLE);
            saveName = "month_" + System.currentTimeMillis() + ".png";
            AppUtil.showLoading(this, "图片生成中");
            new Thread(new BitmapSaver(this)).start();
        });

        Intent intent = new Intent(this, WechatPhotoActivity.class);
        intent.putExtra("type", "head");
        intent.putExtra("security", getIntent().getStringExtra("security"));
        startActivityForResult(intent, 1001);
    }

    /**
     * A tab sets the style and shows the twelve months in it. A new adapter each time, since
     * MonthAdapter leaves style 4's text visible in the holders it has bound.
     */
    public final void showStyle(int style) {
        monthStyle = style;
        for (int i = 0; i < 5; i++) {
            styleTabs[i].setSelected(i == style);
        }
        monthRecycler.setAdapter(new MonthAdapter(monthItems, this, style, new MonthSelectCallback(this)));
        monthRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001) return;
        // The picker answers 121 with the path; no photo picked closes the editor.
        if (resultCode == 121 && data != null) {
            loadSourcePhoto(data.getStringExtra("path"));
        } else {
            finish();
        }
    }

    /**
     * Decodes the photo off the main thread, sizes photoLayout to its aspect ratio and shows it.
     */
    public final void loadSourcePhoto(String path) {
        new Thread(() -> {
            Bitmap bitmap = ImageUtils.getBitmap(path);
            runOnUiThread(() -> {
                if (isFinishing() || bitmap == null) {
                    return;
                }
                sourcePhoto = bitmap;
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) photoLayout.getLayoutParams();
                layoutParams.dimensionRatio = bitmap.getWidth() + ":" + bitmap.getHeight();
                photoLayout.setLayoutParams(layoutParams);
                Glide.with(this).load(path).into(photoImage);
            });
        }).start();
    }

    /**
     * Centres a new watermark on the photo and puts the selection frame around it.
     */
    public final void placeWatermark(ImageView watermarkView, WatermarkInfo item) {
        // When nothing is selected, placement falls back to the last added view.
        if (selectedIndex == 10000) {
            selectedIndex = watermarkViews.size() - 1;
            if (selectedIndex == -1) {
                return;
            }
        }
        baseTranslationX = areaSize[0] + watermarkView.getWidth() / 2;
        baseTranslationY = areaSize[1] + watermarkView.getHeight() / 2;

        ViewPosUtil.setViewX(watermarkView, (photoLayout.getWidth() - item.width) / 2f);
        ViewPosUtil.setViewY(watermarkView, (photoLayout.getHeight() - item.height) / 2f);
        translationXs.set(selectedIndex, baseTranslationX + watermarkView.getTranslationX());
        translationYs.set(selectedIndex, baseTranslationY + watermarkView.getTranslationY());

        ViewPosUtil.setViewX(selectionFrame, ViewPosUtil.getViewX(watermarkView) - SizeUtils.dp2px(13));
        ViewPosUtil.setViewY(selectionFrame, ViewPosUtil.getViewY(watermarkView) - SizeUtils.dp2px(13));
        selectionFrame.setVisibility(View.VISIBLE);
        selectionFrame.setScaleX(watermarkView.getScaleX());
        selectionFrame.setScaleY(watermarkView.getScaleY());
        selectionFrame.setRotation(watermarkView.getRotation());
        lastSelectedIndex = selectedIndex;
    }

    /**
     * Needs two pointers; the distance between pointer 0 and pointer 1.
     */
    public static float getPointerDistance(WaterPhotoActivity activity, MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Needs two pointers; degrees (-180 to 180) of the line from pointer 1 to pointer 0.
     */
    public static float getPointerAngle(WaterPhotoActivity activity, MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Runs on the main thread after BitmapSaver: the PNG in BitmapCache goes to the album off the
     * main thread; without one the save has failed.
     */
    public static void handleCapturedBitmap(WaterPhotoActivity activity, Bitmap bitmap) {
        if (BitmapCache.pngBytes == null) {
            activity.runOnUiThread(new SaveFailedRunnable(activity));
            return;
        }
        AppUtil.showLoading(activity, "保存中");
        new Thread(new SaveTask(activity, BitmapCache.pngBytes)).start();
    }

    /**
     * NONE means no gesture, DOWN is a one-finger drag of the selected watermark, and MOVE is a
     * two-finger rotate and pinch.
     */
    public enum TouchMode {
        NONE, DOWN, MOVE
    }

    /**
     * Glide target for a rendered month stamp at path: sizes it, then adds it on the main
     * thread.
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
     * The month list's callback; MonthClickListener reaches the activity through it.
     */
    public static class MonthSelectCallback implements MonthAdapter.AdapterCallback {
        public final WaterPhotoActivity activity;

        public MonthSelectCallback(WaterPhotoActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Writes source to the album through SaveCompleteTask, with an ActivityRef for the result.
     */
    public static class SaveTask implements Runnable {
        public final WaterPhotoActivity activity;
        public final byte[] source;

        public SaveTask(WaterPhotoActivity activity, byte[] source) {
            this.activity = activity;
            this.source = source;
        }

        @Override
        public void run() {
            new SaveCompleteTask(this, new ActivityRef(activity)).run();
        }
    }
}
