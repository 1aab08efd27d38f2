package com.vr9.cv62.tvl;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // utilcodex (AppUtils, BarUtils, ActivityUtils ...) works on this application.
        Utils.init(this);
    }
}
