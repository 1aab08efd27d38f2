package com.raldator.monthtimemark.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import lib.feature.monthtimemark.api.MonthTimeMarkPermissionRequester;

/**
 * Entry of the month stamp feature: asks for storage permission, then opens the editor with the
 * "security" value.
 */
public class MonthTimeMarkActivity {

    public static void startActivity(Activity activity, String security, MonthTimeMarkPermissionRequester permissionsInterface) {
        permissionsInterface.requestPermissions(activity, "month_time_mark", "存储权限:用于从相册选取照片添加水印", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                () -> {
                    Intent intent = new Intent(activity, WaterPhotoActivity.class);
                    intent.putExtra("security", security);
                    activity.startActivity(intent);
                });
    }
}
