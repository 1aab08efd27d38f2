/*
 * Shows the device's photos in a three-column grid and lets the user pick one. Folders are loaded
 * on a worker thread through MediaLoader. The first folder fills the grid, and once loading has
 * finished, tapping the title opens a popup to switch folders. Selecting a photo stores its path
 * and switches the confirm button to its active background. Confirming saves the path under
 * "customBg", then either opens WaterPhotoActivity or returns the path to the caller, depending on
 * the "type" extra. The activity also listens on the default EventBus and closes itself on an
 * event of type 4.
 */
package com.raldator.wechat_watermark.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldator.security.SecurityVerify;
import com.raldator.wechat_watermark.R;
import com.raldator.wechat_watermark.photoutil.MediaSelectorFolder;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;

import lib.wechat.watermark.adapter.PhotoAdapter;
import lib.wechat.watermark.bean.PhotoItem;
import lib.wechat.watermark.media.FolderPopup;
import lib.wechat.watermark.media.MediaLoader;
import lib.wechat.watermark.media.OnMediaLoadListener;
import app.watermark.common.util.AppUtil;
import app.watermark.common.util.EventMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class WechatPhotoActivity extends BFYBaseActivity {

    /**
     * Written by the loader thread and read by the title's click handler on the UI thread, so it
     * is volatile. While true, folder popup taps are ignored.
     */
    public volatile boolean isLoading;
    /**
     * Stored only when registerMessageListener actually registers the activity. onMessageEvent
     * hands every bus event to it.
     */
    public WaterPhotoActivity.EventCallback messageListener;
    /**
     * This list is shared with photoAdapter. It is changed only on the UI thread, followed by
     * notifyDataSetChanged.
     */
    public ArrayList<PhotoItem> photoItems = new ArrayList<>();
    public PhotoAdapter photoAdapter;
    public MediaLoader photoLoader = new MediaLoader(this);
    public TextView sureText;
    public TextView titleText;
    public RecyclerView photoList;
    /**
     * Stays null until the first non-empty load. A later load appends to it, and index 0 is always
     * the folder shown first.
     */
    public List<MediaSelectorFolder> folders;
    public FolderPopup folderPopup;
    /**
     * An empty string means nothing is selected. The confirm button checks for exactly this value.
     */
    public String selectedPath = "";
    public TextView securityText;
    public TextView loadingTips;
    public int sourceType = 0;   //0:制作水印  1：返回所选图片路径

    @Override
    public int getBaseLayout() {
        return R.layout.activity_wechat_photo_we;
    }

    /**
     * Order matters here. bindViews must find the views before setupPhotoList uses photoList, and
     * the adapter must exist before the loader thread posts notifyDataSetChanged.
     */
    @Override
    public void initBaseView(Bundle bundle) {
        securityText = findViewById(R.id.tvSecurity);
        // When the package check fails, the tvSecurity label is shown, but the screen still works.
        if (!SecurityVerify.securityPackageName(getPackageName(), getIntent().getStringExtra("security"))) {
            securityText.setVisibility(View.VISIBLE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSwipeBackEnable(false);
        AppUtil.setScreenBackground(this, findViewById(R.id.iv_screen));
        setBarForBlack();
        bindViews();
        setupPhotoList();
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("type");

            // "local" and "head" switch to returning the chosen path. Any other value, or no
            // extra, keeps mode 0.
            if (type != null && (type.equals("local") || type.equals("head"))) {
                sourceType = 1;
            }
        }
        // Set before the thread starts, so a tap on the title during loading is already blocked.
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFolders();
                // Cleared once loadFolders returns on the worker thread, which enables the folder
                // popup.
                isLoading = false;
            }
        }).start();
        // Registers the activity on the bus. Events of type 4 close the picker, and all other
        // types are ignored.
        registerMessageListener(event -> {
            if (event.getType() == 4) {
                finish();
            }
        });
    }

    /**
     * 将收到的event事件转发给已注册的监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        // Delivered on the main thread and passed straight to the stored callback.
        messageListener.onMessageEvent(message);
    }

    public final void loadFolders() {
        // The listener fills folders and then builds the grid only from folder 0. The other
        // folders are used later by selectFolder.
        photoLoader.loadMedia(true, false, new OnMediaLoadListener() {
            @Override
            public void onLoaded(List<MediaSelectorFolder> list) {
                // A null or empty result leaves folders unchanged and shows the no-photos tip.
                if (list != null && list.size() > 0) {
                    if (folders==null){
                        // Keeps the loader's list object itself, so a later addAll appends to that
                        // same list.
                        folders=list;
                    }else {
                        folders.addAll(list);
                    }

                    // The loop starts at 1, so the first file of folder 0 is never listed, and
                    // selectFolder(0) skips it the same way. Files with a null path or a path
                    // containing "jpush_uid" are dropped. The grid's list is filled on the UI
                    // thread.
                    final ArrayList<PhotoItem> found = new ArrayList<>();
                    for (int i = 1; i < folders.get(0).files.size(); i++) {
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.setPath(folders.get(0).files.get(i).path);
                        photoItem.setSelectState(0);
                        if (folders.get(0).files.get(i).path != null && !folders.get(0).files.get(i).path.contains("jpush_uid")) {
                            found.add(photoItem);
                        }
                    }
                    // The grid is refreshed and the tip hidden only if at least one photo was
                    // found. Otherwise the tip says there are no photos.
                    if (found.size() > 0) {
                        // The collected items are added on the UI thread because the adapter reads
                        // photoItems there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photoItems.addAll(found);
                                photoAdapter.notifyDataSetChanged();
                                loadingTips.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        runOnUiThread(() -> loadingTips.setText("当前相册没有照片，先去拍摄~"));
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Null-checked before setting the no-photos text.
                            if(loadingTips!=null){
                                loadingTips.setText("当前相册没有照片，先去拍摄~");
                            }
                        }
                    });
                }
            }
        });
    }

    public final void setupPhotoList() {
        // The adapter shares photoItems. A selection stores its path and switches the confirm
        // button to the active background, and selectFolder switches it back.
        photoAdapter = new PhotoAdapter(this, photoItems, new PhotoAdapter.OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(String path) {
                sureText.setBackgroundResource(R.drawable.bg_photo_sure_wechat_we);
                selectedPath = path;
            }
        });
        // The grid has 3 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);
    }

    /**
     * The popup is built on the first tap using the current folders list, and its listener reloads
     * the grid through selectFolder. Later taps toggle it: a showing popup is dismissed, and a
     * hidden one is shown again.
     */
    public final void showFolderPopup(View view) {
        if (folderPopup == null) {
            folderPopup = new FolderPopup(this, folders);
            folderPopup.setOnFolderSelectListener(new FolderPopup.OnFolderSelectListener() {
                @Override
                public void onFolderSelected(@NonNull View view, int position) {
                    selectFolder(position);
                }
            });
            folderPopup.show(view);
        } else {
            if (folderPopup.getPopupWindow().isShowing()) {
                folderPopup.dismiss();
            } else {
                folderPopup.show(view);
            }
        }
    }

    public final void bindViews() {
        sureText = findViewById(R.id.tv_sure);
        photoList = findViewById(R.id.rc_all_photo);
        titleText = findViewById(R.id.tv_get_title);
        loadingTips = findViewById(R.id.tv_loading_tips);
        AppUtil.applyTextStyle(sureText);
        AppUtil.applyTextStyle(titleText);
        // The close icon finishes the activity with no result set.
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            finish();
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppUtil.isFastClick reports a repeated tap, the click is dropped.
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (selectedPath.equals("")) {
                    Toast.makeText(WechatPhotoActivity.this, "请选择一张图片", Toast.LENGTH_LONG).show();
                } else {
                    // The path is saved under "customBg" before branching, so both modes leave it
                    // in preferences.
                    PreferenceUtil.put("customBg", selectedPath);
                    if (sourceType == 0) {//制作水印
                        startActivity(new Intent(WechatPhotoActivity.this, WaterPhotoActivity.class));
                    } else if (sourceType == 1) {//返回所选图片
                        Intent intent = new Intent();
                        intent.putExtra("path", selectedPath);
                        // The caller receives result code 121 with the chosen path in the "path"
                        // extra.
                        setResult(121, intent);
                        finish();
                    }
                }
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made while folders are still loading are ignored, without a toast.
                if (!isLoading) {
                    if (AppUtil.isFastClick()) {
                        return;
                    }
                    showFolderPopup(view);
                }
            }
        });
    }

    @Override
    public void onPrepareCreate() {

    }

    /**
     * Rebuilds the grid from one folder. Folder 0 skips its first file, as loadFolders does, and
     * other folders add every file. For example, a folder 2 with 5 files gives 5 items, while a
     * folder 0 with 5 files gives 4.
     */
    public final void selectFolder(int index) {
        photoItems.clear();
        titleText.setText(folders.get(index).name);

        if (index == 0) {
            for (int i = 1; i < folders.get(index).files.size(); i++) {
                PhotoItem photoItem = new PhotoItem();
                photoItem.setPath(folders.get(index).files.get(i).path);
                photoItem.setSelectState(0);
                photoItems.add(photoItem);
            }
        } else {
            for (int i = 0; i < folders.get(index).files.size(); i++) {
                PhotoItem photoItem = new PhotoItem();
                photoItem.setPath(folders.get(index).files.get(i).path);
                photoItem.setSelectState(0);
                photoItems.add(photoItem);
            }
        }
        // The old selection is cleared and the confirm button goes back to the inactive drawable,
        // so confirming needs a new pick from this folder.
        selectedPath = "";
        sureText.setBackgroundResource(R.drawable.bg_photo_n_wechat_we);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Registers only if the activity is not already on the bus. A second call while registered
     * keeps the first callback.
     */
    public void registerMessageListener(WaterPhotoActivity.EventCallback callback) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            messageListener = callback;
        }
    }

    @Override
    public void initAnylayerShow() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initBaseView, so the bus holds no reference to the
        // finished activity.
        EventBus.getDefault().unregister(this);
    }
}
