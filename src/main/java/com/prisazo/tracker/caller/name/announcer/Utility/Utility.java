package com.prisazo.tracker.caller.name.announcer.Utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.prisazo.tracker.caller.name.announcer.R;

/**
 * Small helpers shared by the screens, the receiver and the services.
 */
public class Utility {
    private static final String TAG = "CallerNameAnnouncer";

    /**
     * Called before setContentView. The status bar takes the screens' blue, so the title bar
     * shows no background of its own; with fullScreen it is hidden instead.
     */
    public static void HideTitleBarBackground(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.blue));
        }
    }

    /**
     * True when a service of this class is among the running services that the system reports.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void logCatMsg(String msg) {
        Log.d(TAG, msg);
    }

    public static void Toast(Context context, String msg) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }
}
