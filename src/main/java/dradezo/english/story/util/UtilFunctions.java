package dradezo.english.story.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.io.File;

/**
 * Helpers for one activity: toasts, a folder check, and the time before which no full-screen ad
 * is shown, kept in the app's SharedPreferences.
 */
public class UtilFunctions {
    private static final String PREFS = "dradezo.english.story";
    private static final String SHOW_AD_AFTER = "show_ad_after";
    private final Activity activity;

    public UtilFunctions(Activity activity) {
        this.activity = activity;
    }

    public boolean dir_exists(String dir_path) {
        File dir = new File(dir_path);
        return dir.exists() && dir.isDirectory();
    }

    public void shortToast(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True while a service of this class runs in this app.
     */
    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once the time saved by setIsShowAd has passed, and before any was saved.
     */
    public boolean isShowPopup() {
        long showAfter = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(SHOW_AD_AFTER, 0);
        return System.currentTimeMillis() >= showAfter;
    }

    public void setIsShowAd(Long showAfter) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(SHOW_AD_AFTER, showAfter).apply();
    }
}
