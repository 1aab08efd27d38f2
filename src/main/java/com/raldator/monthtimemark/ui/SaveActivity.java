package com.raldator.monthtimemark.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import java.io.File;

import app.watermark.common.util.AppUtil;

/**
 * Shows the image saved to the album (extra "sharePath") and shares it through the system chooser.
 */
public class SaveActivity extends BFYBaseActivity {
    public ImageView screenView;
    public ImageView photoView;
    public TextView backView;
    public TextView shareView;
    public String sharePath;

    @Override
    public int getBaseLayout() {
        return R.layout.activity_save_month;
    }

    @Override
    public void initBaseView(Bundle savedInstanceState) {
        screenView = findViewById(R.id.iv_screen);
        photoView = findViewById(R.id.iv_photo);
        backView = findViewById(R.id.tv_back);
        shareView = findViewById(R.id.tv_share);
        // Gives the top strip the status bar's height, so the screen's own bar sits below it.
        AppUtil.setScreenBackground(this, screenView);

        // The share tap builds its URI from this path, so it must lie in a folder the FileProvider
        // serves, or getUriForFile throws.
        sharePath = getIntent().getStringExtra("sharePath");
        Glide.with(this).load(sharePath).into(photoView);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri imageUri = FileProvider.getUriForFile(SaveActivity.this, getPackageName() + ".fileprovider", new File(sharePath));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                // Without this grant, the app picked in the chooser could not read the content
                // URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        });
    }

    @Override
    public void onPrepareCreate() {
    }

    @Override
    public void initAnylayerShow() {
    }
}
