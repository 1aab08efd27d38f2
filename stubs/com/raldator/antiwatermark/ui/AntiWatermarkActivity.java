/*
 * Stand-in for the maker's anti-watermark module, which is not available here. startActivity asks
 * the host's requester for storage with the caller's activity and, once granted, opens a plain
 * screen naming the feature.
 */
package com.raldator.antiwatermark.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.vr9.cv62.tvl.R;

import lib.feature.antiwatermark.api.AntiWatermarkPermissionRequester;

public class AntiWatermarkActivity extends BFYBaseActivity {

    public static void startActivity(Activity activity, String security, AntiWatermarkPermissionRequester requester) {
        requester.requestPermissions(activity, "anti_watermark", "存储权限:用于从相册选取照片添加防盗水印",
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                () -> {
                    Intent intent = new Intent(activity, AntiWatermarkActivity.class);
                    intent.putExtra("security", security);
                    activity.startActivity(intent);
                });
    }

    @Override
    public int getBaseLayout() {
        return R.layout.stub_feature;
    }

    @Override
    public void initBaseView(Bundle savedInstanceState) {
        TextView featureText = findViewById(R.id.tv_stub_feature);
        featureText.setText("反去水印");
        featureText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepareCreate() {
    }

    @Override
    public void initAnylayerShow() {
    }
}
