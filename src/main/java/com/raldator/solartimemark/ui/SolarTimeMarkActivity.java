package com.raldator.solartimemark.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import lib.feature.solartimemark.api.SolarTimeMarkPermissionRequester;

/**
 * Entry of the solar-term stamp feature: asks for storage, then opens the editor.
 */
public class SolarTimeMarkActivity {

    /**
     * The editor gets the security value and passes it on to the album picker, which checks it.
     */
    public static void startActivity(Activity activity, String security, SolarTimeMarkPermissionRequester permissionsInterface) {
        permissionsInterface.requestPermissions(activity, "solar_time_mark", "存储权限:用于从相册选取照片添加水印", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                () -> {
                    Intent intent = new Intent(activity, WaterPhotoActivity.class);
                    intent.putExtra("security", security);
                    activity.startActivity(intent);
                });
    }
}
