/*
 * Hands the context and text unchanged to AppUtil.showToast; nothing else happens.
 */
package lib.app.shared.core.util;

import android.content.Context;

import app.watermark.common.util.AppUtil;

public class ToastUtil {

    public static void show(Context context, String text) {
        AppUtil.showToast(context, text);
    }
}
