/*
 * Stand-in for the maker's settings screen (a view of its settings library, which is not
 * available here): setup shows the app's icon and name on the given colour.
 */
package com.raldator.settings.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class SettingsView extends LinearLayout {
    public ImageView iconView;
    public TextView nameView;

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        nameView = new TextView(context);
        nameView.setTextColor(0xFF333333);
        nameView.setTextSize(18);
        nameView.setGravity(Gravity.CENTER);
        addView(iconView);
        addView(nameView);
    }

    public void setup(String appKey, int iconRes, int colorRes, String appName, SettingsCallback callback) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        iconView.setImageResource(iconRes);
        nameView.setText(appName);
    }
}
