/*
 * Lets the user place image watermarks over a background photo, then drag, rotate, scale and flip
 * them, and render the whole area to PNG bytes for a save screen. initBaseView finds the views,
 * reads the custom background path from preferences and wires the click handlers. Picking a
 * template or a local image starts another activity, and the returned path flows through
 * onActivityResult, loadWatermarkImage, addWatermark and placeWatermark. The lists watermarkViews,
 * xPositions, yPositions and watermarkPaths grow together and are indexed by selectedIndex. The
 * edit frame editLayout, with its four corner handles, tracks the selected watermark's position,
 * scale and rotation. EventBus registration in setMessageListener is undone in onDestroy.
 */
package com.raldator.wechat_watermark.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldator.wechat_watermark.R;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import lib.watermark.wechat.adapter.WatermarkAdapter;
import lib.watermark.wechat.bean.WatermarkInfo;
import lib.watermark.wechat.bean.WatermarkTemplate;
import app.watermark.ImageCache;
import app.watermark.ViewPosUtil;
import app.watermark.common.util.AppUtil;
import app.watermark.common.util.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaterPhotoActivity extends BFYBaseActivity {

    public ImageView screenView;
    public ImageView bgView;

    public ConstraintLayout rootLayout;
    public ConstraintLayout editLayout;
    public ConstraintLayout localLayout;
    public ConstraintLayout pictureLayout;

    public ImageView firstWatermarkView;
    public ImageView secondWatermarkView;

    public ConstraintLayout blackLeftLayout;
    public ImageView leftView;
    public ImageView rightView;
    public ImageView bottomLeftView;
    public ImageView bottomRightView;
    public ConstraintLayout blackBottomLayout;
    public ConstraintLayout bottomLayout;
    public ImageView closeView;
    public ImageView saveView;
    public ConstraintLayout cancelLayout;
    public TextView toastView;
    public RecyclerView recyclerView;

    /**
     * Index of the watermark placed or tapped last. placeWatermark reads it when followPrevious is
     * set, to offset the new watermark from that one and copy its transform.
     */
    public int previousIndex = -1; // 之前的index
    /**
     * Screen origin that placeWatermark adds half the watermark size to when it computes centerX
     * and centerY.
     */
    public int[] screenLocation = new int[2];  // 原图片位置
    /**
     * Once its y value is above zero, addWatermark copies it into screenLocation and does not
     * measure the layout again.
     */
    public int[] screenLocationCache = new int[2];  // 原图片位置
    /**
     * One entry per added watermark. Delete sets the entry to "" instead of removing it, so later
     * indices still line up with watermarkViews.
     */
    public List<String> watermarkPaths = new ArrayList<>();
    /**
     * Live number of watermarks: it goes up in addWatermark and down on delete. Both add entry
     * points refuse to open a picker once it exceeds 4.
     */
    public int watermarkCount = 0;

    /**
     * Receives the EventBus messages that onMessageEvent forwards.
     */
    public interface EventCallback {
        void onMessageEvent(EventMessage event);
    }

    public EventCallback messageListener;
    /**
     * Decoded only to read the photo's dimensions, then recycled. bgView gets its own copy through
     * Glide.
     */
    public Bitmap backgroundBitmap;
    public String customBgPath;
    /**
     * Read from the launching intent. A value of 90 swaps width and height when rootLayout's
     * aspect ratio is set.
     */
    public int degree = 0;
    public Handler handler = new Handler();
    /**
     * Posted with a delay after each toast. Callers remove any pending copy first, so only the
     * latest timer hides the text.
     */
    public Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            if (toastView != null) {
                toastView.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public int getBaseLayout() {
        return R.layout.activity_water_photo_we;
    }

    @Override
    public void onPrepareCreate() {
    }

    @Override
    public void initBaseView(Bundle savedInstanceState) {
        screenView = findViewById(R.id.iv_screen);
        bgView = findViewById(R.id.iv_bg);
        rootLayout = findViewById(R.id.flRoot);
        editLayout = findViewById(R.id.cl_edit);
        localLayout = findViewById(R.id.cl_water_local);
        pictureLayout = findViewById(R.id.cl_picture);

        firstWatermarkView = findViewById(R.id.ivUserTest);
        secondWatermarkView = findViewById(R.id.ivUserTest2);

        blackLeftLayout = findViewById(R.id.cl_black_left);
        leftView = findViewById(R.id.ivLeft);
        rightView = findViewById(R.id.ivRight);
        bottomLeftView = findViewById(R.id.ivBLeft);
        bottomRightView = findViewById(R.id.ivBRight);

        blackBottomLayout = findViewById(R.id.cl_black_bottom);
        bottomLayout = findViewById(R.id.cl_bottom);
        closeView = findViewById(R.id.iv_close);
        saveView = findViewById(R.id.iv_save);
        cancelLayout = findViewById(R.id.cl_cancel);


        toastView = findViewById(R.id.tv_toast);


        recyclerView = findViewById(R.id.rl_watermark);

        // Before AppUtil sets the screen background, every other view has been found, and the edit
        // handlers are wired just below.
        AppUtil.setScreenBackground(this, screenView);
        AppUtil.applyPressEffect(localLayout);
        AppUtil.applyPressEffect(saveView);

        // ImageCache.pngBytes is static. It is reset here, and saveImage fills it before
        // SaveActivity opens.
        ImageCache.pngBytes = null;

        if (getIntent() != null) {
            // Without the extra, degree stays 0 and the background ratio is used as width:height.
            degree = getIntent().getIntExtra("degree", 0);
        }
        // Used by placeWatermark to centre a new watermark horizontally.
        screenWidth = ScreenUtils.getScreenWidth();

        loadCustomBackground();

        setupScaleTouch();

        // Only the callback passed on the first registration is kept. An event of type 4 closes
        // this screen.
        setMessageListener(event -> {
            if (event.getType() == 4) {
                finish();
            }
        });
        // Fills watermarkItems before setupRecyclerView hands that same list to the adapter.
        initWatermarkItems();

        setupRecyclerView();

        //关闭
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within AppUtil's fast-click window are ignored, so only one render
                // thread starts.
                if (AppUtil.isFastClick()) {
                    return;
                }
                // The selection is cleared and the frame hidden before the render thread starts.
                selectedIndex = 10000;
                editLayout.setVisibility(View.INVISIBLE);
                saveImage();
            }
        });

        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five or more watermarks live, only a two-second toast is shown. Otherwise
                // the local picker opens under request code 1001.
                if (watermarkCount > 4) {
                    toastView.setVisibility(View.VISIBLE);
                    toastView.setText("最多只能选择五个水印");
                    handler.removeCallbacks(hideToastTask);
                    handler.postDelayed(hideToastTask, 2000);
                } else {
                    Intent intent = new Intent(WaterPhotoActivity.this, WechatPhotoActivity.class);
                    intent.putExtra("type", "local");
                    startActivityForResult(intent, 1001);
                }
            }
        });
        //删除
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == 10000) return;
                pictureLayout.removeView(watermarkViews.get(selectedIndex));

                if (selectedIndex < watermarkPaths.size()) {
                    watermarkPaths.set(selectedIndex, "");
                }
                watermarkCount--;
                selectedIndex = 10000;
                editLayout.setVisibility(View.INVISIBLE);
            }
        });

        bottomLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == 10000) return;
                ImageView imageView = watermarkViews.get(selectedIndex);
                // Snapshots the selected view at its current laid-out size onto a transparent ARGB
                // canvas. Bitmap.createBitmap throws if that width or height is zero.
                Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(0x00FFFFFF);
                imageView.draw(canvas);
                // The view's image is replaced by AppUtil.flipBitmap of the snapshot, so each tap
                // flips the image already shown.
                imageView.setImageBitmap(AppUtil.flipBitmap(bitmap, false));

            }
        });

        //取消
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedIndex = 10000;
                editLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Does the same as cancel.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 10000;
                editLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupScaleTouch() {
        bottomRightView.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the previous event, used to measure how far the finger
            // turned since then.
            private float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The start point is recorded even with nothing selected, so a later move
                        // has a base to measure from.
                        lastX = event.getRawX();
                        lastY = event.getRawY();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (selectedIndex == 10000) return true;
                        ImageView selectedView = watermarkViews.get(selectedIndex);

                        float currentX = event.getRawX();
                        float currentY = event.getRawY();

                        // The scale is absolute, not cumulative: each move sets it fresh from the
                        // finger's current distance.
                        float scale = scaleRatio(selectedView, currentX, currentY);

                        selectedView.setScaleX(scale);
                        selectedView.setScaleY(scale);

                        float minRatio = 150.0f / watermarkViews.get(selectedIndex).getWidth();
                        float maxRatio = 250.0f / watermarkViews.get(selectedIndex).getWidth();


                        // Since scaleX was just set to scale, this compares scale with
                        // minRatio / scale, so the frame follows only once scale squared exceeds
                        // minRatio. With a 300-wide view, minRatio is 0.5 and the frame starts
                        // scaling past about 0.707.
                        if (scale > minRatio / selectedView.getScaleX()) {
                            editLayout.setScaleX(scale);
                            editLayout.setScaleY(scale);

                            // Past the upper bound the four corner handles get the inverse scale,
                            // so their size stays as the frame grows. Width 300 gives maxRatio
                            // 0.833, so this applies from about scale 0.913.
                            if (scale > maxRatio / selectedView.getScaleX()) {
                                applyScale(1 / scale);
                            }
                        }

                        // Adds the change in the finger's angle around the watermark's stored
                        // centre between the last event and this one. If that angle went from 30
                        // to 40 degrees, the view turns 10 more. The % 360 keeps the sum between
                        // -360 and 360.
                        float theta = (selectedView.getRotation() + (angleTo(currentX, currentY) - angleTo(lastX, lastY))) % 360;
                        selectedView.setRotation(theta);
                        editLayout.setRotation(theta);

                        // Storing the current point makes each move add only its own increment of
                        // rotation.
                        lastX = currentX;
                        lastY = currentY;
                        break;
                }
                return true;
            }

            // Angle in degrees, from -180 to 180, of the point as seen from the selected
            // watermark's centre in xPositions and yPositions. It returns 0 when nothing is
            // selected.
            private float angleTo(float x, float y) {
                if (selectedIndex == 10000) return 0;
                float sx = x - xPositions.get(selectedIndex);
                float sy = y - yPositions.get(selectedIndex);
                return (float) Math.toDegrees(Math.atan2(sy, sx));
            }

            // Finger distance from the view's on-screen location divided by the view's unscaled
            // diagonal. For a 300 by 400 view the diagonal is 500, so a finger 250 px away gives
            // 0.5.
            private float scaleRatio(ImageView imageView, float x, float y) {
                int location[] = new int[2];
                imageView.getLocationOnScreen(location);

                float w = imageView.getWidth();
                float h = imageView.getHeight();
                float diagonal = (float) Math.sqrt(w * w + h * h);

                float distance = (float) Math.sqrt((x - location[0]) * (x - location[0]) +
                        (y - location[1]) * (y - location[1]));

                return distance / diagonal;
            }
        });
    }

    /**
     * Gives all four corner handles the same scale. Callers pass 1 / scale to cancel the frame's
     * own scaling.
     */
    private void applyScale(float ratio) {
        leftView.setScaleX(ratio);
        leftView.setScaleY(ratio);
        rightView.setScaleX(ratio);
        rightView.setScaleY(ratio);
        bottomLeftView.setScaleX(ratio);
        bottomLeftView.setScaleY(ratio);
        bottomRightView.setScaleX(ratio);
        bottomRightView.setScaleY(ratio);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == 121) {
                    if (data != null) {
                        String localPath = data.getStringExtra("path");
                        loadWatermarkImage(localPath);
                    }
                }
                break;
            case 1003:
                if (resultCode == 111) {
                    if (data != null) {
                        String localPath = data.getStringExtra("path");
                        loadWatermarkImage(localPath);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * The first two entries reuse the layout's own watermark views, and later entries are views
     * created in addWatermark.
     */
    public List<ImageView> watermarkViews = new ArrayList<>();
    /**
     * Screen-space centre of each watermark, used as the rotation pivot by the handle drag.
     */
    public List<Float> xPositions = new ArrayList<>();
    public List<Float> yPositions = new ArrayList<>();

    public int screenWidth;
    /**
     * Shared by every watermark's touch listener. A press is refused while it is not NONE, so only
     * one watermark gesture runs at a time.
     */
    public TouchMode touchMode = TouchMode.NONE;
    /**
     * View position at the press. On release, an unchanged position means a tap, and the selection
     * is cleared.
     */
    public float downX;
    public float downY;

    /**
     * Finger spacing when the second pointer came down, used as the divisor for pinch scaling. It
     * is only replaced when that spacing exceeds 10 px.
     */
    public float startDistance = 1f;
    public float startAngle;
    public float currentAngle = 0f;
    public List<WatermarkTemplate> watermarkItems = new ArrayList<>();
    /**
     * Counts every watermark ever added, unlike watermarkCount, and decides whether a new view
     * must be created.
     */
    public int addedCount = 0;
    /**
     * Set by placeWatermark from screenLocation and the new view's size. Releases after a drag add
     * the view's translation to it to store a new pivot.
     */
    public int centerX;
    public int centerY;
    /**
     * Set by addWatermark for an item with a bitmap and a path of "-1" or "". placeWatermark then
     * offsets the new view 40 px from the previous one and copies its rotation and scale.
     */
    public boolean followPrevious;
    /**
     * This indexes watermarkViews, xPositions, yPositions and watermarkPaths together. The value
     * 10000 means no watermark is selected, and every handler checks for it before indexing.
     */
    public int selectedIndex;
    public WatermarkAdapter watermarkAdapter;

    /**
     * Builds six templates, passing 0 to 5 to the constructor, for the horizontal list.
     */
    public final void initWatermarkItems() {

        for (int i = 0; i < 6; i++) {
            WatermarkTemplate item = new WatermarkTemplate(i);
            watermarkItems.add(item);
        }
    }

    /**
     * rootLayout is rendered off the main thread. The result is handed to SaveActivity through the
     * static ImageCache.pngBytes.
     */
    public final void saveImage() {
        if (rootLayout == null) return;
        AppUtil.showLoading(WaterPhotoActivity.this, "图片生成中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog has already been shown on the UI thread before this render
                // runs on the worker thread.
                ImageCache.pngBytes = ImageUtils.bitmap2Bytes(ImageUtils.view2Bitmap(rootLayout));
                // pngBytes is set before this runnable is posted, so SaveActivity starts after the
                // bytes are ready.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.dismissLoading();
                        Intent intent = new Intent(WaterPhotoActivity.this, SaveActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }

    @Override
    public void initAnylayerShow() {
    }

    /**
     * Registration happens once. If this object is already registered, the given callback is
     * dropped and the first one stays.
     */
    public void setMessageListener(EventCallback callback) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            messageListener = callback;
        }
    }

    public final void loadCustomBackground() {
        // An empty stored path leaves the background as it is set up in initBaseView.
        customBgPath = PreferenceUtil.getString("customBg", "");
        if (!customBgPath.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decoding runs on a worker thread. The result is only used to size
                    // rootLayout.
                    backgroundBitmap = ImageUtils.getBitmap(customBgPath);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips view work if the screen is closing by the time the decode
                            // finishes.
                            if (isFinishing()) {
                                return;
                            }
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rootLayout.getLayoutParams();

                            // A 4000 by 3000 photo gives the ratio "4000:3000", or "3000:4000"
                            // when degree is 90. If decoding failed, the ratio is left as it was,
                            // but the params are still reapplied.
                            if (backgroundBitmap != null && backgroundBitmap.getWidth() > 0 && backgroundBitmap.getHeight() > 0) {
                                if (degree == 90) {
                                    layoutParams.dimensionRatio = backgroundBitmap.getHeight() + ":" + backgroundBitmap.getWidth();
                                } else {
                                    layoutParams.dimensionRatio = backgroundBitmap.getWidth() + ":" + backgroundBitmap.getHeight();
                                }
                            }

                            rootLayout.setLayoutParams(layoutParams);

                            // Recycled right after its size is used, because Glide loads the file
                            // again below.
                            if (backgroundBitmap != null) {
                                backgroundBitmap.recycle();
                            }
                            // After 200 ms, Glide loads the same path into bgView, bypassing both
                            // its memory and disk cache, unless the screen is finishing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    Glide.with(WaterPhotoActivity.this)
                                    .load(customBgPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(bgView);
                                }
                            }, 200);
                        }
                    });
                }
            }).start();
        }
    }

    public final void loadWatermarkImage(String picPath) {

        // A null or empty path, as when a picker returns without a choice, adds nothing.
        if (picPath == null || picPath.equals("")) {
            return;
        }
        // The scaling hint shows once: the preference flag is cleared the first time and the toast
        // hides after three seconds.
        boolean firstTip = PreferenceUtil.getBoolean("firstTips3", true);
        if (firstTip) {
            PreferenceUtil.put("firstTips3", false);
            toastView.setVisibility(View.VISIBLE);
            toastView.setText("拖动水印四周，即可调节缩放");
            handler.removeCallbacks(hideToastTask);
            handler.postDelayed(hideToastTask, 3000);
        }

        RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
        builder.load(picPath);
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Glide decodes the file only so AppUtil.getScaledSize can give the display width
                // and height in slots 0 and 1.
                int[] size = AppUtil.getScaledSize(resource);

                Log.e("aasfasf", "10size=" + size[0]);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //添加水印
                        if (isFinishing()) {
                            return;
                        }
                        // The bitmap stays null, so addWatermark loads the image itself from the
                        // path and followPrevious stays false.
                        WatermarkInfo item = new WatermarkInfo();
                        item.setBitmap(null);
                        item.setWidth(size[0]);
                        item.setHeight(size[1]);
                        item.setType(0);
                        item.setPath(picPath);
                        addWatermark(item);
                    }
                });
            }
        });
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0. It is called only with at least
     * two pointers down.
     */
    public final float getAngleFromEvent(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Distance between the first two pointers. Offsets of 30 and 40 give 50.
     */
    public final float getDistanceFromEvent(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void addWatermark(WatermarkInfo item) {

        // Requires screenView to be found already, so it cannot run before initBaseView.
        if (screenView == null || item == null) return;

        // Chooses the view by addedCount, not watermarkCount, so slots freed by delete are not
        // reused. From the third add on, a WRAP_CONTENT ImageView is created and added to
        // pictureLayout.
        if (addedCount == 0) {
            watermarkViews.add(firstWatermarkView);
        } else if (addedCount == 1) {
            watermarkViews.add(secondWatermarkView);
        } else {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            pictureLayout.addView(imageView);
            watermarkViews.add(imageView);
        }

        // Each of the four parallel lists gains one entry here, keeping a single index valid
        // across all of them.
        watermarkPaths.add(item.getPath());

        addedCount++;
        watermarkCount++;
        xPositions.add(0f);
        yPositions.add(0f);

        // The newest watermark becomes the selection that placeWatermark and the frame work on.
        selectedIndex = watermarkViews.size() - 1;
        followPrevious = false;

        if (item.getBitmap() != null) {
            watermarkViews.get(selectedIndex).setImageBitmap(item.getBitmap());
            if (item.getPath().equals("-1") || item.getPath().equals("")) {
                followPrevious = true;
            }
        } else {
            Log.e("aasfasf", "3" + item.getPath());
            Glide.with(this)
                    .load(item.getPath())
                    .into(watermarkViews.get(selectedIndex));
        }


        // The tag holds the list index. The touch listener reads it to tell which watermark was
        // touched and whether it is the selected one.
        watermarkViews.get(selectedIndex).setTag(selectedIndex);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) watermarkViews.get(selectedIndex).getLayoutParams();
        layoutParams.width = item.getWidth();
        layoutParams.height = item.getHeight();
        watermarkViews.get(selectedIndex).setLayoutParams(layoutParams);
        ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) editLayout.getLayoutParams();
        // The frame is 26 dp larger than the watermark: 13 dp on each side, matching the 13 dp
        // offsets used wherever the frame is positioned.
        frameParams.width = item.getWidth() + SizeUtils.dp2px(26f);
        frameParams.height = item.getHeight() + SizeUtils.dp2px(26f);


        if (editLayout != null) {
            editLayout.setLayoutParams(frameParams);
        }
        ImageView watermarkView = watermarkViews.get(selectedIndex);
        Log.e("aasfasf", "4");

        // The origin comes from the cache when there is one. Otherwise it is derived from layout
        // sizes if bottomLayout has been laid out. Failing both, the code waits for the first
        // layout pass and reads the view's real screen location.
        if (screenLocationCache[1] > 0) {
            Log.e("aasfasf", "7");
            screenLocation[0] = screenLocationCache[0];
            screenLocation[1] = screenLocationCache[1];
            placeWatermark(watermarkView, item);
        } else {
            if (bottomLayout.getHeight() > 0) {
                Log.e("aasfasf", "5");
                screenLocation[0] = blackLeftLayout.getWidth();
                // This is the screen height minus the photo area, minus a fixed SizeUtils.dp2px(106f)
                // amount, minus the black bottom bar.
                screenLocation[1] = ScreenUtils.getScreenHeight() - rootLayout.getHeight() - SizeUtils.dp2px(106f) - blackBottomLayout.getHeight();
                screenLocationCache[0] = screenLocation[0];
                screenLocationCache[1] = screenLocation[1];
                placeWatermark(watermarkView, item);
            } else {
                watermarkView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.e("aasfasf", "6");
                        if (screenView == null) return;
                        // Removed on its first call, so placement runs once per added watermark.
                        watermarkView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        screenLocation = new int[2];
                        watermarkView.getLocationOnScreen(screenLocation);

                        screenLocationCache[0] = screenLocation[0];
                        screenLocationCache[1] = screenLocation[1];

                        placeWatermark(watermarkView, item);
                    }
                });
            }
        }


        watermarkView.setOnTouchListener(new View.OnTouchListener() {
            // Last raw pointer position. Each drag move is measured from it and then it is
            // updated.
            private int startX;
            private int startY;
            // True only if this watermark was already selected at the press. Pressing an
            // unselected one selects it on release instead of moving it.
            private boolean dragging;

            private void applyScale(float ratio) {
                Log.e("saf1as3f1", "wn = " + ratio);
                WaterPhotoActivity.this.applyScale(ratio);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false leaves the event stream to the gesture already running
                        // on another view.
                        if (touchMode != TouchMode.NONE) {
                            return false;
                        }
                        dragging = selectedIndex == (int) v.getTag();
                        if (dragging) {
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                            touchMode = TouchMode.DOWN;
                            downX = ViewPosUtil.getViewX(watermarkView);
                            downY = ViewPosUtil.getViewY(watermarkView);
                        }
                        break;


                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            if (touchMode == TouchMode.DOWN) {
                                // One-finger drag moves the view by the raw finger delta since the
                                // last event, so 12 px right moves it 12 px right. The frame
                                // follows at the 13 dp offset.
                                int rawX = (int) event.getRawX();
                                int rawY = (int) event.getRawY();

                                float dx = rawX - startX;
                                float dy = rawY - startY;

                                int newX = (int) dx + (int) ViewPosUtil.getViewX(watermarkView);
                                int newY = (int) dy + (int) ViewPosUtil.getViewY(watermarkView);

                                ViewPosUtil.setViewX(watermarkView, newX);
                                ViewPosUtil.setViewY(watermarkView, newY);

                                ViewPosUtil.setViewX(editLayout, ViewPosUtil.getViewX(watermarkView) - SizeUtils.dp2px(13f));
                                ViewPosUtil.setViewY(editLayout, ViewPosUtil.getViewY(watermarkView) - SizeUtils.dp2px(13f));

                                startX = rawX;
                                startY = rawY;
                            } else if (touchMode == TouchMode.MOVE) {
                                // Pinch adds the angle change since startAngle to the rotation and
                                // multiplies the current scale by the spacing ratio. With spacing
                                // 200 against a startDistance of 100 and scaleX 1, the scale
                                // becomes 2.
                                if (event.getPointerCount() == 2) {
                                    currentAngle = getAngleFromEvent(event);
                                    float deltaAngle = currentAngle - startAngle;

                                    watermarkView.setRotation((watermarkView.getRotation() + deltaAngle) % 360);
                                    editLayout.setRotation(watermarkView.getRotation());
                                    float scale = getDistanceFromEvent(event) / startDistance;

                                    scale *= watermarkView.getScaleX();

                                    watermarkView.setScaleX(scale);
                                    watermarkView.setScaleY(scale);

                                    // The same frame and handle thresholds as the corner-handle
                                    // drag, based on the unscaled view width.
                                    float minRatio = 150.0f / watermarkViews.get((int) v.getTag()).getWidth();
                                    float maxRatio = 250.0f / watermarkViews.get((int) v.getTag()).getWidth();

                                    Log.e("safsa1f3asf", "z= " + minRatio);
                                    Log.e("haichang", "move= " + minRatio / watermarkView.getScaleX());

                                    if (scale > minRatio / watermarkView.getScaleX()) {
                                        Log.e("safsa1f3aswf", "z= " + minRatio / watermarkView.getScaleX());
                                        editLayout.setScaleX(scale);
                                        editLayout.setScaleY(scale);

                                        if (scale > maxRatio / watermarkView.getScaleX()) {
                                            applyScale(1 / scale);
                                        }
                                    }
                                }
                            }
                        }
                        break;


                    case MotionEvent.ACTION_UP:
                        // A release that was not a drag selects this watermark and fits the frame
                        // around it. The frame copies its scale and rotation while the handles get
                        // the inverse scale.
                        if (!dragging && editLayout != null) {
                            selectedIndex = (int) v.getTag();
                            editLayout.setVisibility(View.VISIBLE);
                            previousIndex = selectedIndex;


                            ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) editLayout.getLayoutParams();
                            frameParams.width = watermarkView.getWidth() + SizeUtils.dp2px(26f);
                            frameParams.height = watermarkView.getHeight() + SizeUtils.dp2px(26f);
                            if (editLayout != null) {
                                editLayout.setLayoutParams(frameParams);
                            }
                            ViewPosUtil.setViewX(editLayout, ViewPosUtil.getViewX(watermarkView) - SizeUtils.dp2px(13f));
                            ViewPosUtil.setViewY(editLayout, ViewPosUtil.getViewY(watermarkView) - SizeUtils.dp2px(13f));

                            editLayout.setScaleX(watermarkView.getScaleX());
                            editLayout.setScaleY(watermarkView.getScaleY());

                            applyScale(1 / watermarkView.getScaleX());

                            editLayout.setRotation(watermarkView.getRotation());

                            // Example: if 200 dp is 600 px and the item is 300 px wide, scale is
                            // 2, minRatio 0.25 and maxRatio about 0.417. The frame scale is raised
                            // to at least 0.45, and if it is below about 0.617 the handles are set
                            // to that value.
                            float scale = (float) SizeUtils.dp2px(200f) / item.getWidth();
                            Log.e("as1asf31asf", "asd" + scale);

                            float minRatio = 150.0f / watermarkViews.get((int) v.getTag()).getWidth() / scale; // 保持最小尺寸
                            float maxRatio = 250.0f / watermarkViews.get((int) v.getTag()).getWidth() / scale; // 保持最大尺寸

                            if (editLayout.getScaleX() < minRatio + 0.2f) {
                                editLayout.setScaleX(minRatio + 0.2f);
                                editLayout.setScaleY(minRatio + 0.2f);
                            }
                            if (editLayout.getScaleX() < maxRatio + 0.2f) {
                                Log.e("saf1as3f1", "z = ");
                                applyScale(maxRatio + 0.2f);
                            }
                            return true;
                        }
                        // After a drag, the new pivot is stored for the handle drag. A press
                        // released at the same position deselects, so tapping a selected watermark
                        // clears the selection.
                        if (touchMode == TouchMode.DOWN) {
                            if (selectedIndex != 10000) {
                                xPositions.set(selectedIndex, (float) centerX + watermarkView.getTranslationX());
                                yPositions.set(selectedIndex, (float) centerY + watermarkView.getTranslationY());
                            }
                            if (downX == ViewPosUtil.getViewX(watermarkView) && downY == ViewPosUtil.getViewY(watermarkView)) {
                                selectedIndex = 10000;
                                editLayout.setVisibility(View.INVISIBLE);
                            }

                        } else if (touchMode == TouchMode.MOVE) {
                            event.getPointerCount();
                        }
                        // Every release ends the gesture, so the next press can start on any
                        // watermark.
                        touchMode = TouchMode.NONE;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (dragging) {
                            // Spacing of 10 px or less keeps the one-finger mode, so a near-zero
                            // divisor never drives the scale.
                            startDistance = getDistanceFromEvent(event);
                            if (startDistance > 10f) {
                                touchMode = TouchMode.MOVE;
                            }
                            startAngle = getAngleFromEvent(event);
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Cancel and a lifted second finger both end the gesture. Later moves do
                    // nothing until a new press.
                    case MotionEvent.ACTION_POINTER_UP:

                        touchMode = TouchMode.NONE;
                        break;
                }
                // Consumes every event so the view keeps receiving the rest of the gesture.
                return true;
            }
        });
    }


    /**
     * The adapter's clicks open the template editor under request code 1003 with the template's
     * id, unless five or more watermarks are live.
     */
    public final void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        watermarkAdapter = new WatermarkAdapter(watermarkItems, new WatermarkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(WatermarkTemplate item) {
                if (watermarkCount > 4) {
                    toastView.setVisibility(View.VISIBLE);
                    toastView.setText("最多只能选择五个水印");
                    handler.removeCallbacks(hideToastTask);
                    handler.postDelayed(hideToastTask, 2000);
                } else {
                    Intent intent = new Intent(WaterPhotoActivity.this, WechatWatermarkEditActivity.class);
                    intent.putExtra("wechat_watermark_id", item.getId());
                    startActivityForResult(intent, 1003);
                }
            }
        });
        recyclerView.setAdapter(watermarkAdapter);
    }


    /**
     * NONE is idle, DOWN is a one-finger drag and MOVE is a two-finger pinch and rotate.
     */
    public enum TouchMode {
        NONE, DOWN, MOVE
    }


    public final void placeWatermark(ImageView watermarkView, WatermarkInfo item) {

        if (screenView == null) return;
        // With no selection, the last watermark is used, and the method returns if there are none.
        if (selectedIndex == 10000) {
            selectedIndex = watermarkViews.size() - 1;
            if (selectedIndex == -1) {
                return;
            }
        }

        // 计算水印的中心位置
        centerX = screenLocation[0] + watermarkView.getWidth() / 2;
        centerY = screenLocation[1] + watermarkView.getHeight() / 2;


        if (followPrevious) {
            ViewPosUtil.setViewX(watermarkView, ViewPosUtil.getViewX(watermarkViews.get(previousIndex)) + 40);
            ViewPosUtil.setViewY(watermarkView, ViewPosUtil.getViewY(watermarkViews.get(previousIndex)) + 40);
        } else {
            // With a 1080 px screen, a 300 px item and no black side bar, x is 390. y centres the
            // item in rootLayout's height.
            ViewPosUtil.setViewX(watermarkView, (screenWidth - item.getWidth()) / 2f - blackLeftLayout.getWidth());
            ViewPosUtil.setViewY(watermarkView, rootLayout.getHeight() / 2f - item.getHeight() / 2f);
        }

        // Stores the pivot for rotation now, before any drag changes it.
        xPositions.set(selectedIndex, (float) centerX + watermarkView.getTranslationX());
        yPositions.set(selectedIndex, (float) centerY + watermarkView.getTranslationY());

        ViewPosUtil.setViewX(editLayout, ViewPosUtil.getViewX(watermarkView) - SizeUtils.dp2px(13f));
        ViewPosUtil.setViewY(editLayout, ViewPosUtil.getViewY(watermarkView) - SizeUtils.dp2px(13f));

        editLayout.setVisibility(View.VISIBLE);

        // A fresh watermark passes its own transform to the frame. A following one instead copies
        // the previous watermark's rotation and scale onto itself.
        if (!followPrevious) {
            editLayout.setScaleX(watermarkView.getScaleX());
            editLayout.setScaleY(watermarkView.getScaleY());
            editLayout.setRotation(watermarkView.getRotation());
        }


        if (followPrevious) {
            float angle = watermarkViews.get(previousIndex).getRotation();
            float currentScale = watermarkViews.get(previousIndex).getScaleX();
            watermarkView.setRotation(angle);
            watermarkView.setScaleX(currentScale);
            watermarkView.setScaleY(currentScale);
        }
        // Makes this watermark the one the next followed watermark offsets from.
        previousIndex = selectedIndex;
    }


    /**
     * Delivered on the main thread and handed to the callback stored by setMessageListener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        messageListener.onMessageEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending toast-hide so it does not run after the screen is gone.
            handler.removeCallbacks(hideToastTask);
        }
        EventBus.getDefault().unregister(this);
    }
}
