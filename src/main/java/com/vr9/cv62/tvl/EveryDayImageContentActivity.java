/*
 * Reads its three extras once in onCreate and shows them in a fixed layout; nothing changes
 * afterwards.
 */
package com.vr9.cv62.tvl;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * An article: the image, title and body the card passed as "src", "title" and "text".
 */
public class EveryDayImageContentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_every_day_image_content);
        ImageView image = findViewById(R.id.iv_content_image);
        // A missing "src" extra yields resource id 0, and missing "title" or "text" extras yield
        // null, which the views show as empty text.
        image.setImageResource(getIntent().getIntExtra("src", 0));
        ((TextView) findViewById(R.id.tv_content_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_content_text)).setText(getIntent().getStringExtra("text"));
    }
}
