/*
 * Sends image files straight to a named activity inside the WECHAT or QQ package, skipping the
 * system chooser. Each public method turns paths into content URIs through toUri and hands the
 * intent to share. share checks that the package is installed, sets the target component and MIME
 * type, grants read access, then starts it. If the package is missing, it shows a toast with
 * appName instead and starts nothing.
 */
package app.watermark.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends images to WeChat chat, WeChat Moments or QQ through the app's FileProvider.
 */
public class ShareUtil {
    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";

    /**
     * Several paths go out as one ACTION_SEND_MULTIPLE, with the whole URI list in EXTRA_STREAM.
     */
    public static void shareToWechat(Activity activity, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(toUri(activity, path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share(activity, intent, WECHAT, "com.tencent.mm.ui.tools.ShareImgUI", "微信");
    }

    /**
     * Like shareToQQ, but aimed at the ShareToTimeLineUI activity of WECHAT.
     */
    public static void shareToWechatFriend(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, toUri(activity, path));
        share(activity, intent, WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信");
    }

    public static void shareToQQ(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, toUri(activity, path));
        share(activity, intent, QQ, "com.tencent.mobileqq.activity.JumpActivity", "QQ");
    }

    /**
     * The authority must match a FileProvider declared as the package name plus ".fileprovider";
     * getUriForFile throws IllegalArgumentException for a path outside that provider's folders.
     */
    private static Uri toUri(Activity activity, String path) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
    }

    private static void share(Activity activity, Intent intent, String packageName, String className, String appName) {
        if (!AppUtils.isAppInstalled(packageName)) {
            AppUtil.showToast(activity, "未安装" + appName);
            return;
        }
        intent.setComponent(new ComponentName(packageName, className));
        intent.setType("image/*");
        // Without this grant, the target app could not open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
