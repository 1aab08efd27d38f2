/*
 * Shows a page of three tappable panels, each answering a tap with a fixed toast that names the
 * panel. finishCreateView works on the bound fields, so the views from fragment_c8 have to be
 * bound before it runs. After that, onViewClicked routes each tap by its view id.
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
public class FragmentC8 extends BaseFragment {

    @BindView(R.id.iv_screen)
    public ImageView iv_screen;
    @BindView(R.id.cl_function_one)
    public ConstraintLayout cl_function_one;
    @BindView(R.id.cl_function_two)
    public ConstraintLayout cl_function_two;
    @BindView(R.id.cl_function_three)
    public ConstraintLayout cl_function_three;

    @Override
    public void finishCreateView(Bundle savedInstanceState) {
        setStatusHeight(iv_screen);
        addScaleTouch2(cl_function_one);
        addScaleTouch2(cl_function_two);
        addScaleTouch2(cl_function_three);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_c8;
    }

    @OnClick({R.id.cl_function_two, R.id.cl_function_three, R.id.cl_function_one})
    public void onViewClicked(View view) {
        // A tap that isFastClick flags is dropped here, before the switch, so a quick double tap
        // shows at most one toast.
        if (isFastClick()) return;
        // Only the three ids listed in @OnClick are wired to this method, and any other id would
        // fall through the switch with no effect.
        switch (view.getId()) {
            case R.id.cl_function_one:
                ToastUtil.show(requireContext(), "点击功能1");
                break;
            case R.id.cl_function_two:
                ToastUtil.show(requireContext(), "点击功能2");
                break;
            case R.id.cl_function_three:
                ToastUtil.show(requireContext(), "点击功能3");
                break;
        }
    }
}
