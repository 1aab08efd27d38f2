/*
 * Wires HomeFragment to its layout. The constructor finds each view in source and stores it in the
 * fragment's public fields. On the six launch images it also sets a click listener that forwards
 * to onViewClicked. unbind undoes all of this: it clears the fields and the listeners and drops
 * the reference to the fragment. Call it once; a second call throws.
 */
package com.vr9.cv62.tvl.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vr9.cv62.tvl.R;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is the marker that the bindings are already cleared.
     */
    public HomeFragment target;

    /**
     * The six clickable views are kept here so that unbind can remove their listeners even after
     * the fragment's own fields are nulled.
     */
    public View tabOneView;
    public View bottomOneView;
    public View bottomTwoView;
    public View bottomThreeView;
    public View bottomFourView;
    public View bottomFiveView;

    @UiThread
    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with the description string when the id is missing from source, or
        // when the view is not of the expected type.
        target.iv_screen = Utils.findRequiredViewAsType(source, R.id.iv_screen, "field 'iv_screen'", ImageView.class);
        target.tv_day = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tv_day'", TextView.class);
        target.tv_month = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tv_month'", TextView.class);
        target.tv_app_name = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tv_app_name'", TextView.class);
        // The view is looked up once and then cast, so the fragment field and the click listener
        // use the same instance.
        view = Utils.findRequiredView(source, R.id.iv_tab_one, "field 'iv_tab_one' and method 'onViewClicked'");
        target.iv_tab_one = Utils.castView(view, R.id.iv_tab_one, "field 'iv_tab_one'", ImageView.class);
        tabOneView = view;
        // ButterKnife's debouncing listener drops clicks that arrive before its posted re-enable
        // runs. HomeFragment's isFastClick is a second filter on top of it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every listener passes the tapped view itself, and the fragment's switch on its
                // id chooses the feature.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_bottom_one, "field 'iv_bottom_one' and method 'onViewClicked'");
        target.iv_bottom_one = Utils.castView(view, R.id.iv_bottom_one, "field 'iv_bottom_one'", ImageView.class);
        bottomOneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_bottom_two, "field 'iv_bottom_two' and method 'onViewClicked'");
        target.iv_bottom_two = Utils.castView(view, R.id.iv_bottom_two, "field 'iv_bottom_two'", ImageView.class);
        bottomTwoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_bottom_three, "field 'iv_bottom_three' and method 'onViewClicked'");
        target.iv_bottom_three = Utils.castView(view, R.id.iv_bottom_three, "field 'iv_bottom_three'", ImageView.class);
        bottomThreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_bottom_four, "field 'iv_bottom_four' and method 'onViewClicked'");
        target.iv_bottom_four = Utils.castView(view, R.id.iv_bottom_four, "field 'iv_bottom_four'", ImageView.class);
        bottomFourView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_bottom_five, "field 'iv_bottom_five' and method 'onViewClicked'");
        target.iv_bottom_five = Utils.castView(view, R.id.iv_bottom_five, "field 'iv_bottom_five'", ImageView.class);
        bottomFiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied locally and the field nulled first, so any later call reaches the
        // null check and throws instead of clearing things twice.
        HomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views after its view is gone.
        target.iv_screen = null;
        target.tv_day = null;
        target.tv_month = null;
        target.tv_app_name = null;
        target.iv_tab_one = null;
        target.iv_bottom_one = null;
        target.iv_bottom_two = null;
        target.iv_bottom_three = null;
        target.iv_bottom_four = null;
        target.iv_bottom_five = null;

        // Removing the listeners stops these views from holding the anonymous listeners, which
        // refer to the fragment.
        tabOneView.setOnClickListener(null);
        tabOneView = null;
        bottomOneView.setOnClickListener(null);
        bottomOneView = null;
        bottomTwoView.setOnClickListener(null);
        bottomTwoView = null;
        bottomThreeView.setOnClickListener(null);
        bottomThreeView = null;
        bottomFourView.setOnClickListener(null);
        bottomFourView = null;
        bottomFiveView.setOnClickListener(null);
        bottomFiveView = null;
    }
}
