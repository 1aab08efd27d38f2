/*
 * Stand-in for the maker's field watermark module (location camera), which is not available here.
 * Its screen asks the host's requester for location, camera and storage and, once all are
 * granted, shows a plain screen naming the feature.
 */
package com.raldator.field_watermark.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.vr9.cv62.tvl.R;

import lib.feature.fieldwatermark.core.api.FieldWatermarkPermissionRequester;

public class FieldWatermarkActivity extends BFYBaseActivity {
    public static FieldWatermarkPermissionRequester permissionRequester;
    public TextView featureText;

    public static void startActivity(Context context, String security, FieldWatermarkPermissionRequester requester) {
        permissionRequester = requester;
        Intent intent = new Intent(context, FieldWatermarkActivity.class);
        intent.putExtra("security", security);
        context.startActivity(intent);
    }

    @Override
    public int getBaseLayout() {
        return R.layout.stub_feature;
    }

    @Override
    public void initBaseView(Bundle savedInstanceState) {
        featureText = findViewById(R.id.tv_stub_feature);
        featureText.setText("现场水印");
        permissionRequester.requestPermissions(this, "field_watermark", "位置、相机、存储权限:用于拍摄带地点的现场水印照片",
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                () -> featureText.setVisibility(View.VISIBLE));
    }

    @Override
    public void onPrepareCreate() {
    }

    @Override
    public void initAnylayerShow() {
    }
}
