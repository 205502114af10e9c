// Stand-in for cocos2d-x plugin-x's PluginWrapper (the game's Java layer): set up with the game's
// activity, it gives the plugins their Context, the main thread and the activity's permission and
// activity-result calls. Only the members the plugins call.
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
    private static Activity sActivity;
    private static Handler sMainThreadHandler;

    public static void init(Activity activity) {
        sActivity = activity;
        sMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return sActivity;
    }

    public static void runOnMainThread(Runnable runnable) {
        sMainThreadHandler.post(runnable);
    }

    public static boolean checkPermission(String permission) {
        return sActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // runtime permissions can be asked for since Android 6
    public static boolean canRequestPermissions(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void requestUserPermissions(String permission, int requestCode) {
        sActivity.requestPermissions(new String[] { permission }, requestCode);
    }

    public static void startActivityForResult(Intent intent, int requestCode) {
        sActivity.startActivityForResult(intent, requestCode);
    }
}
