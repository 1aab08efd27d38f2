/*
 * A watermark screen that keeps the display on, uses a white status bar and shows a security label
 * when the package check fails. Its static startActivity first asks the given requester for
 * storage read and write permissions. The callback it passes then opens WechatPhotoActivity with
 * the same security string, so the picker runs the same check.
 */
package com.raldator.wechat_watermark.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldator.security.SecurityVerify;
import com.raldator.wechat_watermark.R;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import lib.feature.wechatwatermark.api.WechatWatermarkPermissionRequester;
import com.blankj.utilcode.util.ActivityUtils;

public class WechatWatermarkActivity extends BFYBaseActivity {
    public TextView securityText;

    @Override
    public int getBaseLayout() {
        return R.layout.activity_wechat_watermark_we;
    }

    @Override
    public void initBaseView(Bundle bundle) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setBarForWhite();
        securityText = findViewById(R.id.tvSecurity);
        if (!SecurityVerify.securityPackageName(getPackageName(), getIntent().getStringExtra("security"))) {
            securityText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepareCreate() {

    }

    @Override
    public void initAnylayerShow() {

    }
    /**
     * The "wechat_watermark" key and the Chinese reason text go to the requester as given. The
     * photo picker is started from the callback that the requester runs, not directly.
     */
    public static void startActivity(Activity activity, String security, WechatWatermarkPermissionRequester permissionsInterface) {
        permissionsInterface.requestPermissions(activity, "wechat_watermark", "存储权限:用于从相册选取照片添加水印", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                () -> {
                    Intent intent = new Intent(activity, WechatPhotoActivity.class);
                    intent.putExtra("security", security);
                    ActivityUtils.startActivity(intent);
                });
    }

}
