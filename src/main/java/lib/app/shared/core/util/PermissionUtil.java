package lib.app.shared.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;

/**
 * Runtime permissions for the feature screens. The answer comes through the activity's own result
 * registry, so no activity has to forward onRequestPermissionsResult.
 */
public class PermissionUtil {

    public interface ResultListener {
        void onResult(boolean allGranted);
    }

    /**
     * listener.onResult(true) at once when all are held; else after the system's answer, true
     * only if every permission was granted. requestCode tells the askers' registrations apart.
     */
    public static void requestPermissions(Activity activity, String appkey, int requestCode, String pageName, String[] permissions, ResultListener listener) {
        if (hasPermissions(activity, permissions)) {
            listener.onResult(true);
            return;
        }
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register("permission_" + appkey + "_" + requestCode,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    listener.onResult(!result.isEmpty() && !result.containsValue(false));
                });
        launcher[0].launch(permissions);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
