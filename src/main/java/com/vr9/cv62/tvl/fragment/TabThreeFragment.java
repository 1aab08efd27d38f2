/*
 * Shows four article cards. Tapping a card opens EveryDayImageContentActivity with that card's
 * image, a fixed title and body text read from a string resource. onViewClicked maps each card id
 * to its three values, and openContent puts them into the Intent.
 */
package com.vr9.cv62.tvl.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.vr9.cv62.tvl.EveryDayImageContentActivity;
import com.vr9.cv62.tvl.R;
import com.vr9.cv62.tvl.base.BaseFragment;

@SuppressLint("NonConstantResourceId")
public class TabThreeFragment extends BaseFragment {

    @BindView(R.id.iv_screen)
    public ImageView iv_screen;
    @BindView(R.id.cl_function_one)
    public ConstraintLayout cl_function_one;
    @BindView(R.id.cl_function_two)
    public ConstraintLayout cl_function_two;
    @BindView(R.id.cl_function_three)
    public ConstraintLayout cl_function_three;
    @BindView(R.id.cl_function_four)
    public ConstraintLayout cl_function_four;

    @Override
    public void finishCreateView(Bundle savedInstanceState) {
        // The status-bar offset and the touch effect are applied on each view creation, before any
        // tap can arrive.
        setStatusHeight(iv_screen);
        addScaleTouch2(cl_function_one);
        addScaleTouch2(cl_function_two);
        addScaleTouch2(cl_function_three);
        addScaleTouch2(cl_function_four);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_three;
    }

    @OnClick({R.id.cl_function_two, R.id.cl_function_three, R.id.cl_function_one, R.id.cl_function_four})
    public void onViewClicked(View view) {
        // A tap flagged by isFastClick is dropped, so a double tap does not open two content
        // pages.
        if (isFastClick()) return;
        switch (view.getId()) {
            case R.id.cl_function_one:
                // The title is a literal, while the body comes from resources through
                // getResources, which needs the fragment attached.
                openContent(R.mipmap.adv_three_fragment_detail_item1, "那些免费又好用的电子书下载网站", getResources().getString(R.string.three_fragment_detail_item1));
                break;
            case R.id.cl_function_two:
                openContent(R.mipmap.adv_three_fragment_detail_item2, "搞笑方言笑话合集", getResources().getString(R.string.three_fragment_detail_item2));
                break;
            case R.id.cl_function_three:
                openContent(R.mipmap.adv_three_fragment_detail_item3, "百年体育史,百年中华史", getResources().getString(R.string.three_fragment_detail_item3));
                break;
            case R.id.cl_function_four:
                openContent(R.mipmap.adv_three_fragment_detail_item4, "必读好书推荐", getResources().getString(R.string.three_fragment_detail_item4));
                break;
        }
    }

    /**
     * The extras are keyed "src", "title" and "text", holding an int resource id and two strings.
     * Whatever reads this Intent has to use the same keys and types.
     */
    public final void openContent(int imgRes, String title, String content) {
        Intent intent = new Intent(requireContext(), EveryDayImageContentActivity.class);
        intent.putExtra("src", imgRes);
        intent.putExtra("title", title);
        intent.putExtra("text", content);
        // Starts the page from the fragment, so the fragment has to be attached when this runs.
        startActivity(intent);
    }
}
