/*
 * Stand-in for the maker's watermark removal module (simple photo), which is not available here.
 * Its screen asks the host's requester for storage and, once granted, shows a plain screen naming
 * the feature.
 */
package com.raldator.watermark_removal.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.vr9.cv62.tvl.R;

import lib.feature.simplephoto.api.SimplePhotoPermissionRequester;

public class SimplePhotoActivity extends BFYBaseActivity {
    public static SimplePhotoPermissionRequester permissionRequester;
    public TextView featureText;

    public static void startActivity(Activity activity, String security, SimplePhotoPermissionRequester requester) {
        permissionRequester = requester;
        Intent intent = new Intent(activity, SimplePhotoActivity.class);
        intent.putExtra("security", security);
        activity.startActivity(intent);
    }

    @Override
    public int getBaseLayout() {
        return R.layout.stub_feature;
    }

    @Override
    public void initBaseView(Bundle savedInstanceState) {
        featureText = findViewById(R.id.tv_stub_feature);
        featureText.setText("去水印");
        permissionRequester.requestPermissions(this, "watermark_removal", "存储权限:用于从相册选取照片去除水印",
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                () -> featureText.setVisibility(View.VISIBLE));
    }

    @Override
    public void onPrepareCreate() {
    }

    @Override
    public void initAnylayerShow() {
    }
}
