package com.prisazo.tracker.caller.name.announcer.activity;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * The application. It creates the notification channel of the call announcer's ongoing
 * notification.
 */
public class App extends Application {
    public static final String CHANNEL_ID = "callerNameAnnouncerChannel";

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist from Android 8.0 on; earlier releases post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Caller Name Announcer",
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
