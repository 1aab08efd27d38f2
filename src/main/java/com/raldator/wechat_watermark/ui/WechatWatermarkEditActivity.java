/*
 * An editor for a business watermark card. The "wechat_watermark_id" extra picks the card's
 * background and adjusts its text colors and position. Four rows each open NameEditActivity with
 * their own request code. A returned text updates both the card text and a matching second label.
 * The confirm button renders customWaterLayout to a bitmap on a worker thread and saves it. The
 * saved file path is then returned to the caller with result code 111.
 */
package com.raldator.wechat_watermark.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.raldator.wechat_watermark.R;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import app.watermark.common.util.AppUtil;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SizeUtils;

public class WechatWatermarkEditActivity extends BFYBaseActivity {
    public ImageView screenImage;
    public ImageView closeButton;
    public ConstraintLayout customWaterLayout;
    public TextView titleText;
    public TextView wechatText;
    public TextView qqText;
    public TextView emailText;
    public ImageView sureButton;
    /**
     * These four labels get the same edited text as titleText, wechatText, qqText and emailText.
     */
    public TextView titleTextB;
    public TextView titleTextB2;
    public TextView titleTextB3;
    public TextView titleTextB4;
    public ConstraintLayout headLayout;
    public ConstraintLayout twoLayout;
    public ConstraintLayout threeLayout;
    public ConstraintLayout fourLayout;
    public ConstraintLayout contentLayout;

    @Override
    public int getBaseLayout() {
        return R.layout.activity_wechat_watermark_edit_we;
    }

    @Override
    public void initBaseView(Bundle bundle) {
        screenImage = findViewById(R.id.iv_screen);
        closeButton = findViewById(R.id.iv_close);
        customWaterLayout = findViewById(R.id.cl_custom_water);
        titleText = findViewById(R.id.tv_title);
        contentLayout=findViewById(R.id.cl_content);
        wechatText = findViewById(R.id.tv_wechat);
        qqText = findViewById(R.id.tv_qq);
        emailText = findViewById(R.id.tv_email);

        headLayout = findViewById(R.id.cl_head);
        twoLayout = findViewById(R.id.cl_two);
        threeLayout = findViewById(R.id.cl_three);
        fourLayout = findViewById(R.id.cl_four);
        sureButton = findViewById(R.id.iv_sure);

        titleTextB = findViewById(R.id.tv_title_b);
        titleTextB2 = findViewById(R.id.tv_title_b_2);
        titleTextB3 = findViewById(R.id.tv_title_b_3);
        titleTextB4 = findViewById(R.id.tv_title_b_4);

        AppUtil.setScreenBackground(this, screenImage);
        if (getIntent() != null) {
            // A missing extra gives 0, which keeps the first background and the default colors and
            // positions.
            int id = getIntent().getIntExtra("wechat_watermark_id", 0);
            // The id is added to the resource integer itself. The background is therefore the
            // resource id positions after ic_wechat_watermark_1, which only works if those
            // drawables have consecutive ids.
            customWaterLayout.setBackgroundResource(R.mipmap.ic_wechat_watermark_1 + id);
            // The shifts stack. Ids 1 to 4 move the title and content up by SizeUtils.dp2px(13). Ids 5 and
            // above also move them down by SizeUtils.dp2px(18), so the net shift is SizeUtils.dp2px(18) minus
            // SizeUtils.dp2px(13) downward.
            if (id > 0) {
                titleText.setY(titleText.getY() - SizeUtils.dp2px(13.0F));
                contentLayout.setY(contentLayout.getY() - SizeUtils.dp2px(13.0F));
            }
            // Ids 2 and above switch the title and the three rows to black text with black icons.
            // Ids 0 and 1 keep the colors from the layout.
            if (id > 1) {
                titleText.setTextColor(getResources().getColor(R.color.color_000000_100));
                wechatText.setTextColor(getResources().getColor(R.color.color_000000_100));
                wechatText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_small_wechat_black_we, 0, 0, 0);
                qqText.setTextColor(getResources().getColor(R.color.color_000000_100));
                qqText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_small_qq_black_we, 0, 0, 0);
                emailText.setTextColor(getResources().getColor(R.color.color_000000_100));
                emailText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_small_web_black_we, 0, 0, 0);
            }
            if (id > 4) {
                titleText.setY(titleText.getY() + SizeUtils.dp2px(18.0F));
                contentLayout.setY(contentLayout.getY() + SizeUtils.dp2px(18.0F));
            }
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each row sends its current text and a Chinese field title. Its request code, from 401 to
        // 404, tells onActivityResult which pair of labels to update.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(WechatWatermarkEditActivity.this, NameEditActivity.class);
                intent.putExtra("title", "微商名称");
                intent.putExtra("text", titleText.getText().toString());
                startActivityForResult(intent, 401);
            }
        });
        twoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(WechatWatermarkEditActivity.this, NameEditActivity.class);
                intent.putExtra("title", "微信号");
                intent.putExtra("text", wechatText.getText().toString());
                // Only the WeChat row passes a textSize, set to 15.
                intent.putExtra("textSize", 15);
                startActivityForResult(intent, 402);
            }
        });
        threeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(WechatWatermarkEditActivity.this, NameEditActivity.class);
                intent.putExtra("title", "经营内容");
                intent.putExtra("text", qqText.getText().toString());
                startActivityForResult(intent, 403);
            }
        });
        fourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(WechatWatermarkEditActivity.this, NameEditActivity.class);
                intent.putExtra("title", "宣传标语");
                intent.putExtra("text", emailText.getText().toString());
                startActivityForResult(intent, 404);
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateWatermark();
            }
        });

    }

    @Override
    public void onPrepareCreate() {

    }

    @Override
    public void initAnylayerShow() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 174 with a non-empty "text" is applied. Cancelling or returning empty
        // text leaves the labels as they were.
        if (resultCode == 174 && data != null) {
            String text = data.getStringExtra("text");
            if (text != null && !text.equals("")) {
                if (requestCode == 401) {
                    titleText.setText(text);
                    titleTextB.setText(text);
                } else if (requestCode == 402) {
                    wechatText.setText(text);
                    titleTextB2.setText(text);
                } else if (requestCode == 403) {
                    qqText.setText(text);
                    titleTextB3.setText(text);
                } else if (requestCode == 404) {
                    emailText.setText(text);
                    titleTextB4.setText(text);
                }
            }
        }
    }

    public final void generateWatermark() {
        // The loading dialog is shown first and dismissed on the UI thread once the file is saved.
        AppUtil.showLoading(this, "水印生成中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bitmap captures customWaterLayout as it stands, including the chosen
                // background and all edited texts.
                Bitmap bitmap = ImageUtils.view2Bitmap(customWaterLayout);
                String path = AppUtil.saveBitmap(bitmap,WechatWatermarkEditActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.dismissLoading();
                        Intent intent = new Intent();
                        intent.putExtra("path", path);
                        // The caller receives result code 111 with the saved file path in the
                        // "path" extra.
                        setResult(111, intent);
                        finish();
                    }
                });
            }
        }).start();
    }

}
