/*
 * Subclasses supply a layout id and a setup hook: onCreateView inflates, binds ButterKnife fields,
 * then calls finishCreateView, so bound views are usable there, though getView() still returns
 * null until the view is returned.
 */
package com.vr9.cv62.tvl.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.watermark.common.util.AppUtil;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A tab: inflates getLayoutId(), binds its views and hands over to finishCreateView.
 */
public abstract class BaseFragment extends Fragment {
    public Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract void finishCreateView(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        finishCreateView(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onCreateView, and unbinding clears the bound fields so they
        // don't outlive the view.
        unbinder.unbind();
    }

    /**
     * The strip takes the status bar's height.
     */
    public void setStatusHeight(View view) {
        AppUtil.setScreenBackground(requireActivity(), view);
    }

    /**
     * Delegates to AppUtil, like the two methods around it.
     */
    public void addScaleTouch2(View view) {
        AppUtil.applyPressEffect(view);
    }

    public boolean isFastClick() {
        return AppUtil.isFastClick();
    }
}
