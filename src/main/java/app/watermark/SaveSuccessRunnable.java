/*
 * UI-thread step after a successful album save: it hides loading, shows a success toast and opens
 * SaveActivity with savedPath as the sharePath extra.
 */
package app.watermark;

import android.content.Intent;

import com.raldator.solartimemark.ui.SaveActivity;

import app.watermark.common.util.AppUtil;

public class SaveSuccessRunnable implements Runnable {
    public final ActivityHolder host;

    public SaveSuccessRunnable(ActivityHolder host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Skips all UI work if the activity is already finishing.
        if (host.activity.isFinishing()) {
            return;
        }
        AppUtil.dismissLoading();
        AppUtil.showToast(host.activity, "成功保存至相册");
        Intent intent = new Intent(host.activity, SaveActivity.class);
        intent.putExtra("sharePath", host.activity.savedPath);
        host.activity.startActivity(intent);
    }
}
