/*
 * Shows the settings screen by configuring one bound SettingsView with an app key, launcher icon,
 * color resource, app name and the shared callback from SettingsHelper.
 */
package com.vr9.cv62.tvl.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import butterknife.BindView;

import com.raldator.settings.ui.SettingsView;
import com.vr9.cv62.tvl.R;
import com.vr9.cv62.tvl.base.BaseFragment;

import com.blankj.utilcode.util.AppUtils;
import lib.app.shared.core.SettingsHelper;

@SuppressLint("NonConstantResourceId")
public class SettingFragment extends BaseFragment {

    @BindView(R.id.settingView)
    public SettingsView settingView;

    /**
     * setup runs once on each view creation, so the view is configured again whenever it is
     * rebuilt.
     */
    @Override
    public void finishCreateView(Bundle savedInstanceState) {
        // The app name comes from AppUtils, the same source HomeFragment uses for its header.
        settingView.setup("YOUR_APP_KEY", R.mipmap.ic_launcher_round, R.color.color_ffffff_0, AppUtils.getAppName(), SettingsHelper.settingsCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }
}
