/*
 * Swaps one of five fragment instances, made once with the activity, into a single container as
 * tabs are tapped. tabs[i] opens fragments[i], so both arrays must keep the same order and length.
 */
package com.vr9.cv62.tvl;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vr9.cv62.tvl.copy.tab3fragment.FragmentC8;
import com.vr9.cv62.tvl.copy.tab3fragment.FragmentC9;
import com.vr9.cv62.tvl.fragment.HomeFragment;
import com.vr9.cv62.tvl.fragment.SettingFragment;
import com.vr9.cv62.tvl.fragment.TabThreeFragment;

/**
 * Launcher: a tab bar over the five tabs, Home first.
 */
public class MainActivity extends FragmentActivity {
    public Fragment[] fragments = {new HomeFragment(), new TabThreeFragment(), new FragmentC8(), new FragmentC9(), new SettingFragment()};
    public TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_three), findViewById(R.id.tv_tab_c8), findViewById(R.id.tv_tab_c9), findViewById(R.id.tv_tab_setting)};
        for (int i = 0; i < tabs.length; i++) {
            int index = i;
            // index is copied on each pass so the lambda captures an effectively final value.
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        showTab(0);
    }

    public void showTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        // replace removes the fragment shown before, and commitNow applies the change before
        // returning, so the selected tab and the content agree at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, fragments[index]).commitNow();
    }
}
