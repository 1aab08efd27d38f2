/*
 * Shows a page of two tappable panels that works like the three-panel page: it binds the views
 * from fragment_c9, applies the status-bar offset and touch effect once at view creation, then
 * answers each tap with a fixed toast chosen by view id.
 */
package com.vr9.cv62.tvl.copy.tab3fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.vr9.cv62.tvl.R;
import com.vr9.cv62.tvl.base.BaseFragment;

import lib.app.shared.core.util.ToastUtil;

@SuppressLint("NonConstantResourceId")
public class FragmentC9 extends BaseFragment {

    @BindView(R.id.iv_screen)
    public ImageView iv_screen;
    @BindView(R.id.cl_function_one)
    public ConstraintLayout cl_function_one;
    @BindView(R.id.cl_function_two)
    public ConstraintLayout cl_function_two;

    @Override
    public void finishCreateView(Bundle savedInstanceState) {
        setStatusHeight(iv_screen);
        addScaleTouch2(cl_function_one);
        addScaleTouch2(cl_function_two);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_c9;
    }

    @OnClick({R.id.cl_function_two, R.id.cl_function_one})
    public void onViewClicked(View view) {
        // A tap that isFastClick flags returns early, so no toast is shown for it.
        if (isFastClick()) return;
        // Only the two ids in @OnClick arrive here, so the switch needs no default branch.
        switch (view.getId()) {
            case R.id.cl_function_one:
                ToastUtil.show(requireContext(), "点击功能1");
                break;
            case R.id.cl_function_two:
                ToastUtil.show(requireContext(), "点击功能2");
                break;
        }
    }
}
