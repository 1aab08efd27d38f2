/*
 * Shows the home screen: today's day and month, the app name, and six image buttons that each open
 * a separate watermark or photo feature activity. Every launch passes an app key and an anonymous
 * permission requester. The feature activity calls that requester when it needs permissions, and
 * the requester hands the request to PermissionUtil. Only when every permission is granted does it
 * call callback.onSuccess so the feature can go on. Otherwise it shows a toast that sends the user
 * to system settings and never calls the callback.
 */
package com.vr9.cv62.tvl.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.raldator.antiwatermark.ui.AntiWatermarkActivity;
import com.raldator.field_watermark.ui.FieldWatermarkActivity;
import com.raldator.monthtimemark.ui.MonthTimeMarkActivity;
import com.raldator.solartimemark.ui.SolarTimeMarkActivity;
import com.raldator.watermark_removal.ui.SimplePhotoActivity;
import com.raldator.wechat_watermark.ui.WechatWatermarkActivity;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.vr9.cv62.tvl.R;
import com.vr9.cv62.tvl.base.BaseFragment;

import lib.feature.antiwatermark.api.AntiWatermarkPermissionRequester;
import lib.feature.antiwatermark.api.AntiWatermarkPermissionCallback;
import lib.feature.fieldwatermark.core.api.FieldWatermarkPermissionRequester;
import lib.feature.fieldwatermark.core.api.FieldWatermarkPermissionCallback;
import lib.feature.monthtimemark.api.MonthTimeMarkPermissionRequester;
import lib.feature.monthtimemark.api.MonthTimeMarkPermissionCallback;
import lib.feature.solartimemark.api.SolarTimeMarkPermissionRequester;
import lib.feature.solartimemark.api.SolarTimeMarkPermissionCallback;
import lib.feature.simplephoto.api.SimplePhotoPermissionRequester;
import lib.feature.simplephoto.api.SimplePhotoPermissionCallback;
import lib.feature.wechatwatermark.api.WechatWatermarkPermissionRequester;
import lib.feature.wechatwatermark.api.WechatWatermarkPermissionCallback;
import com.blankj.utilcode.util.AppUtils;
import lib.app.shared.core.util.ToastUtil;
import lib.app.shared.core.util.PermissionUtil;

import java.util.Calendar;

@SuppressLint("NonConstantResourceId")
public class HomeFragment extends BaseFragment {

    @BindView(R.id.iv_screen)
    public ImageView iv_screen;
    /**
     * Both date views are filled only by updateDate.
     */
    @BindView(R.id.tv_day)
    public TextView tv_day;
    @BindView(R.id.tv_month)
    public TextView tv_month;
    @BindView(R.id.tv_app_name)
    public TextView tv_app_name;
    /**
     * Along with the five bottom images, this is a launch button; onViewClicked maps each of the
     * six ids to one feature activity.
     */
    @BindView(R.id.iv_tab_one)
    public ImageView iv_tab_one;
    @BindView(R.id.iv_bottom_one)
    public ImageView iv_bottom_one;
    @BindView(R.id.iv_bottom_two)
    public ImageView iv_bottom_two;
    @BindView(R.id.iv_bottom_three)
    public ImageView iv_bottom_three;
    @BindView(R.id.iv_bottom_four)
    public ImageView iv_bottom_four;
    @BindView(R.id.iv_bottom_five)
    public ImageView iv_bottom_five;

    @Override
    public void finishCreateView(Bundle savedInstanceState) {
        setStatusHeight(iv_screen);
        addScaleTouch2(iv_tab_one);
        addScaleTouch2(iv_bottom_one);
        addScaleTouch2(iv_bottom_two);
        addScaleTouch2(iv_bottom_three);
        addScaleTouch2(iv_bottom_four);
        addScaleTouch2(iv_bottom_five);
        // Reads the date once, each time the view is created.
        updateDate();
        tv_app_name.setText(AppUtils.getAppName());
    }

    /**
     * Uses the device's current calendar. For example, the fifth day of March gives tv_day "5" and
     * tv_month "3月".
     */
    public final void updateDate() {
        Calendar calendar = Calendar.getInstance();
        String day = String.valueOf(calendar.get(Calendar.DATE));
        tv_day.setText(day);
        // Calendar.MONTH counts from zero, so January comes back as 0; adding 1 makes it the usual
        // 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        tv_month.setText(month + "月");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }


    @OnClick({R.id.iv_tab_one, R.id.iv_bottom_one, R.id.iv_bottom_two, R.id.iv_bottom_three, R.id.iv_bottom_four, R.id.iv_bottom_five})
    public void onViewClicked(View view) {
        // A tap flagged by isFastClick is dropped, so a double tap cannot start two feature
        // activities.
        if (isFastClick()) return;
        switch (view.getId()) {
            case R.id.iv_tab_one:
                // The requester is not run here. The started activity calls it later, passing its
                // own activity, key, page name and the permission list it needs.
                WechatWatermarkActivity.startActivity(requireActivity(), "YOUR_APP_KEY", new WechatWatermarkPermissionRequester() {
                    @Override
                    public void requestPermissions(Activity activity, String appkey, String pageName, String[] permission, WechatWatermarkPermissionCallback callback) {

                        // The lambda calls requireContext when the result arrives, so the fragment
                        // has to be attached then, because requireContext throws if it isn't.
                        PermissionUtil.requestPermissions(activity, appkey, 1085, pageName, permission, allGranted -> {
                            if (allGranted) {
                                // onSuccess is the only path that lets the feature go on. On
                                // denial only the storage toast is shown and the callback is not
                                // called.
                                callback.onSuccess();
                            } else {
                                ToastUtil.show(requireContext(), "请到设置-应用-权限管理中开启存储权限");
                            }
                        });
                    }
                });
                break;
            case R.id.iv_bottom_one:
                // Unlike the other buttons, this one starts from requireContext rather than
                // requireActivity, and its requester receives a BFYBaseActivity.
                FieldWatermarkActivity.startActivity(requireContext(), "YOUR_APP_KEY", new FieldWatermarkPermissionRequester() {
                    @Override
                    public void requestPermissions(BFYBaseActivity activity, String appkey, String pageName, String[] permission, FieldWatermarkPermissionCallback callback) {
                        PermissionUtil.requestPermissions(activity, appkey, 1023, pageName, permission, allGranted -> {
                            if (allGranted) {
                                callback.onSuccess();
                            } else {
                                // Builds the names of the permissions still missing, in a fixed
                                // order: location, camera, storage. If location and camera are
                                // denied, str is "位置相机" and the toast asks to enable both.
                                String str = "";
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    str += "位置";
                                }
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    str += "相机";
                                }
                                // Storage is named only when both the write and the read
                                // permission are denied; if either one is granted, it is left out.
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    str += "存储";
                                }
                                ToastUtil.show(requireContext(), "请到设置-应用-权限管理中开启" + str + "权限");
                            }
                        });
                    }
                });
                break;
            case R.id.iv_bottom_two:
                // Same grant-or-toast pattern as the first button, with a storage-only message.
                MonthTimeMarkActivity.startActivity(requireActivity(), "YOUR_APP_KEY", new MonthTimeMarkPermissionRequester() {
                    @Override
                    public void requestPermissions(Activity activity, String appkey, String pageName, String[] permission, MonthTimeMarkPermissionCallback callback) {
                        PermissionUtil.requestPermissions(activity, appkey, 1085, pageName, permission, allGranted -> {
                            if (allGranted) {
                                callback.onSuccess();
                            } else {
                                ToastUtil.show(requireContext(), "请到设置-应用-权限管理中开启存储权限");
                            }
                        });
                    }
                });
                break;
            case R.id.iv_bottom_three:
                // Same grant-or-toast pattern as the first button, with a storage-only message.
                SolarTimeMarkActivity.startActivity(requireActivity(), "YOUR_APP_KEY", new SolarTimeMarkPermissionRequester() {
                    @Override
                    public void requestPermissions(Activity activity, String appkey, String pageName, String[] permission, SolarTimeMarkPermissionCallback callback) {
                        PermissionUtil.requestPermissions(activity, appkey, 1085, pageName, permission, allGranted -> {
                            if (allGranted) {
                                callback.onSuccess();
                            } else {
                                ToastUtil.show(requireContext(), "请到设置-应用-权限管理中开启存储权限");
                            }
                        });
                    }
                });
                break;
            case R.id.iv_bottom_four://反去水印
                AntiWatermarkActivity.startActivity(requireActivity(), "YOUR_APP_KEY", new AntiWatermarkPermissionRequester() {
                    @Override
                    public void requestPermissions(Activity activity, String appkey, String pageName, String[] permission, AntiWatermarkPermissionCallback callback) {
                        PermissionUtil.requestPermissions(activity, appkey, 1085, pageName, permission, allGranted -> {
                            if (allGranted) {
                                callback.onSuccess();
                            } else {
                                String str = "";
                                // Only the write-storage permission is checked. If it is granted,
                                // str stays empty and the toast names no permission.
                                if (!PermissionUtil.hasPermissions(requireContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                    str += "存储";
                                }
                                ToastUtil.show(requireContext(), "请到设置-应用-权限管理中开启" + str + "权限");
                            }
                        });
                    }
                });
                break;
            case R.id.iv_bottom_five:
                SimplePhotoActivity.startActivity(requireActivity(), "YOUR_APP_KEY", new SimplePhotoPermissionRequester() {
                    @Override
                    public void requestPermissions(BFYBaseActivity activity, String appKey, String pageName, String[] permission, SimplePhotoPermissionCallback callback) {
                        // The anonymous ResultListener does what the lambdas above do, but on
                        // denial it builds the toast with Toast.makeText on requireActivity
                        // instead of using ToastUtil.
                        PermissionUtil.requestPermissions(activity, appKey, 101, pageName, permission, new PermissionUtil.ResultListener() {
                            @Override
                            public void onResult(boolean allGranted) {
                                if (allGranted) {
                                    callback.onSuccess();
                                } else {
                                    Toast.makeText(requireActivity(), "请到系统设置开启存储权限！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                break;
        }
    }
}
