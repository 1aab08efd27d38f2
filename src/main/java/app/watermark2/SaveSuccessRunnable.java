/*
 * Runs on the UI thread after an album save succeeds. It closes the loading dialog, shows a
 * success toast and opens SaveActivity, passing the saved path as the "sharePath" extra.
 */
package app.watermark2;

import android.content.Intent;

import com.raldator.monthtimemark.ui.SaveActivity;

import app.watermark.common.util.AppUtil;

public class SaveSuccessRunnable implements Runnable {

    public final ActivityRef holder;

    public SaveSuccessRunnable(ActivityRef holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Returns early when the activity is finishing, which skips the dialog dismissal, the
        // toast and the navigation.
        if (holder.activity.isFinishing()) return;
        AppUtil.dismissLoading();
        AppUtil.showToast(holder.activity, "成功保存至相册");
        // 跳转到保存页面
        Intent intent = new Intent(holder.activity, SaveActivity.class);
        intent.putExtra("sharePath", holder.activity.sharePath);
        holder.activity.startActivity(intent);
    }
}
