/*
 * Shows a finished photo handed in as PNG bytes, saves it to the album and then switches to share
 * options. initBaseView takes the bytes from ImageCache and clears them there, then decodes them
 * into bitmap and sizes the photo and its background frame. The save button runs saveToAlbum,
 * which hands the work to Saver on a background thread; the UI switches back on the main thread
 * when the save finishes. The share buttons all use sharePath and set the "banAd" preference
 * before sharing. The "intoRoad" preference selects the title and the key that records a
 * successful save.
 */
package com.raldator.wechat_watermark.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.raldator.wechat_watermark.R;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;

import app.watermark.common.util.AppUtil;
import app.watermark.common.util.EventMessage;
import app.watermark.ImageCache;
import app.watermark.common.util.SaveCallback;
import app.watermark.common.util.ShareUtil;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class SaveActivity extends BFYBaseActivity {

    public ImageView screenView;
    public ImageView photoView;
    public ConstraintLayout saveLayout;
    public ConstraintLayout shareLayout;
    public ConstraintLayout saveButtonLayout;
    public TextView titleView;
    public TextView homeView;
    public ImageView urlPhotoView;
    public ImageView backView;
    public TextView moreShareView;
    public TextView weixinShareView;
    public TextView weixinFriendShareView;
    public TextView qqShareView;
    public ImageView shareView;
    public ImageView bgView;
    /**
     * Receives every EventMessage that reaches onMessageEvent.
     */
    public MessageListener listener;

    public Bitmap bitmap;
    /**
     * Set on each save to bitmap.toString() plus ".png" and used as the file name for the photo.
     */
    public String tempName = "";
    /**
     * Fixed location of the share image, set in initBaseView; while it is empty, every share
     * button ignores clicks.
     */
    public String sharePath = "";
    /**
     * Gets the "intoRoad" value appended in initBaseView, e.g. "four" gives "firstSavefour", and
     * is stored as true after a successful save.
     */
    public String saveFlagKey = "firstSave";


    @Override
    public int getBaseLayout() {
        return R.layout.activity_save_we;
    }

    @Override
    public void initBaseView(Bundle savedInstanceState) {
        screenView = findViewById(R.id.iv_screen);
        photoView = findViewById(R.id.iv_photo);
        saveLayout = findViewById(R.id.cl_save);
        shareLayout = findViewById(R.id.cl_share);
        saveButtonLayout = findViewById(R.id.tv_save);
        titleView = findViewById(R.id.tv_title);
        homeView = findViewById(R.id.iv_home);
        urlPhotoView = findViewById(R.id.iv_url_photo);
        moreShareView = findViewById(R.id.tv_more_share);
        weixinShareView = findViewById(R.id.tv_weixin_share);
        weixinFriendShareView = findViewById(R.id.tv_weixin_friend_share);
        qqShareView = findViewById(R.id.tv_qq_share);
        shareView = findViewById(R.id.iv_share);
        bgView = findViewById(R.id.iv_bg);
        backView = findViewById(R.id.iv_back);


        AppUtil.setScreenBackground(this, screenView);
        AppUtil.applyPressEffect(saveButtonLayout);
        AppUtil.applyPressEffect(homeView);
        AppUtil.applyPressEffect(urlPhotoView);
        AppUtil.applyPressEffect(moreShareView);
        AppUtil.applyPressEffect(weixinShareView);
        AppUtil.applyPressEffect(weixinFriendShareView);
        AppUtil.applyPressEffect(qqShareView);

        String intoRoad = PreferenceUtil.getString("intoRoad", "");
        if (intoRoad.equals("four")) {
            titleView.setText("打卡完成");
        }

        sharePath = AppUtil.getSaveDir() + "/waterCamera/share3.png";
        // Appended once per creation of the activity, so each entry route gets its own save flag.
        saveFlagKey += PreferenceUtil.getString("intoRoad", "");

        // take over the image bytes handed in by the previous screen
        imageBytes = ImageCache.pngBytes;
        // The activity now owns the bytes; when none were handed in, bitmap stays null, the photo
        // view stays empty and saveToAlbum does nothing.
        ImageCache.pngBytes = null;
        if (imageBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            adjustPhotoLayout();
        }

        // Save controls show first; onSaved hides them and reveals the share controls.
        saveLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.INVISIBLE);

        // Preloads the image at the configured "savePhotoUrl", while the view for it stays hidden
        // on this screen.
        AppUtil.preloadImage(BFYConfig.getOtherParamsForKey("savePhotoUrl", ""));
        urlPhotoView.setVisibility(View.GONE);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts event type 4 to all subscribers before closing the screen.
                postEventBus(4, null);
                finish();
            }
        });


        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToAlbum();
            }
        });

        moreShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePath.equals("")) {
                    return;
                }
                File shareFile = new File(sharePath);
                // Only this button checks that the share file exists; the WeChat and QQ buttons
                // pass sharePath on without checking.
                if (shareFile.exists()) {
                    PreferenceUtil.put("banAd", true);
                    // The authority must match a FileProvider declared for this package, and the
                    // file must lie under its configured paths, or getUriForFile throws.
                    Uri imageUri = FileProvider.getUriForFile(SaveActivity.this, getPackageName() + ".fileprovider", shareFile);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "分享到"));
                } else {
                    AppUtil.showToast(SaveActivity.this, "分享文件不存在");
                }
            }
        });
        weixinShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePath.equals("")) {
                    return;
                }
                PreferenceUtil.put("banAd", true);
                List<String> shareList = new ArrayList<String>();
                shareList.add(sharePath);
                ShareUtil.shareToWechat(SaveActivity.this, shareList);
            }
        });
        weixinFriendShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePath.equals("")) {
                    return;
                }
                PreferenceUtil.put("banAd", true);
                ShareUtil.shareToWechatFriend(SaveActivity.this, sharePath);
            }
        });

        qqShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePath.equals("")) {
                    return;
                }
                PreferenceUtil.put("banAd", true);
                ShareUtil.shareToQQ(SaveActivity.this, sharePath);
            }
        });
    }

    public void postEventBus(int eventType, Object content) {
        EventBus.getDefault().post(new EventMessage(eventType, content));
    }


    @Override
    public void initAnylayerShow() {

    }

    @Override
    public void onPrepareCreate() {

    }

    /**
     * Sets the photo view's aspect ratio from the decoded bitmap, e.g. a 1080x1920 bitmap gives
     * "1080:1920". A zero width or height leaves the ratio unchanged.
     */
    public final void adjustPhotoLayout() {
        if (bitmap == null) {
            return;
        }
        ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) photoView.getLayoutParams();
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            imageLayoutParams.dimensionRatio = bitmap.getWidth() + ":" + bitmap.getHeight();
        }
        photoView.setLayoutParams(imageLayoutParams);

        // Posted so the photo's measured size exists. The background is then sized to the photo
        // plus SizeUtils.dp2px(18.0F) in each direction.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                if (bgView == null) {
                    return;
                }
                ConstraintLayout.LayoutParams bgLayoutParams = (ConstraintLayout.LayoutParams) bgView.getLayoutParams();
                // E.g. a photo measured at 900x1600 px on a screen where 18 dp is 54 px gives a
                // background of 954x1654 px.
                bgLayoutParams.width = photoView.getWidth() + SizeUtils.dp2px(18.0F);
                bgLayoutParams.height = photoView.getHeight() + SizeUtils.dp2px(18.0F);
                bgView.setLayoutParams(bgLayoutParams);
            }
        });

        // Glide decodes the raw bytes again instead of using bitmap; with memory and disk caching
        // turned off, a new set of bytes is never replaced by a cached image.
        Glide.with(this)
                .load(imageBytes)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(photoView);
    }

    /**
     * Taken from ImageCache in initBaseView; used both to decode bitmap and as the image source
     * for Glide.
     */
    public byte[] imageBytes;

    /**
     * Returns early if the activity is finishing or no bitmap was decoded. The loading dialog
     * stays up until the save callback runs or the save fails.
     */
    public final void saveToAlbum() {
        if (isFinishing()) {
            return;
        }
        if (bitmap == null) {
            return;
        }

        // Saver.save only starts a thread and returns, so this catch sees only failures thrown
        // before the worker runs; IOExceptions inside the worker are handled in Saver.
        AppUtil.showLoading(this, "正在存入相册");
        try {
            Saver saver = new Saver(this);
            saver.save(new SaveCallback() {
                @Override
                public void onSaved() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onSaved is called on the worker thread, so this UI work is posted;
                            // it is skipped if the activity is already closing.
                            if (isFinishing()) {
                                return;
                            }
                            AppUtil.dismissLoading();
                            AppUtil.showToast(SaveActivity.this, "成功保存至相册");
                            saveLayout.setVisibility(View.INVISIBLE);
                            shareLayout.setVisibility(View.VISIBLE);
                            titleView.setText("已保存至相册");
                            homeView.setText("回首页");
                            // Records the success under the key for the current entry route.
                            PreferenceUtil.put(saveFlagKey, true);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtil.dismissLoading();
                    AppUtil.showToast(SaveActivity.this, "存入相册失败");
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // Delivered on the main thread and passed straight to listener.
        listener.onMessageEvent(event);
    }

    public interface MessageListener {
        void onMessageEvent(EventMessage message);
    }

    /**
     * Inner class, so it reads and writes the activity's bitmap, tempName, sharePath and shareView
     * directly; the context argument is not used.
     */
    public class Saver {

        public Saver(Context context) {
        }

        public void save(final SaveCallback callback) throws ParseException {

            // Set on the calling thread before the worker starts, so the worker always writes
            // under this call's name.
            tempName = bitmap.toString() + ".png";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File shareFile = new File(sharePath);
                        // The share image is rendered from shareView only when no file exists at
                        // sharePath, so a file left by an earlier save is reused.
                        if (!shareFile.exists()) {
                            AppUtil.saveToFile(ImageUtils.view2Bitmap(shareView), "share3.png", SaveActivity.this);
                        }
                        AppUtil.writeToFile(bitmap, tempName, SaveActivity.this);
                        // Runs on this worker thread, which is why onSaved moves its UI work onto
                        // the main thread.
                        callback.onSaved();
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.dismissLoading();
                                AppUtil.showToast(SaveActivity.this, "存入相册失败");
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
