/*
 * Checks which screen the splash screen opens and when, with the main looper paused. Each test
 * builds the activity, moves the clock by set steps and reads the next started activity from its
 * shadow. screenAfter does both steps, and the clock must move before the lookup.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Moves the main looper forward by the given milliseconds, then returns the class name of the
     * started activity. It throws a NullPointerException if nothing started, so it is used only
     * where a start is expected.
     */
    private static String screenAfter(SplashScreenActivity splash, long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void onlineWithoutPermissionsOpensPermissionScreenAfterThreeAndAHalfSeconds() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // This is 100 ms short of the expected 3500 ms delay, so no screen may have opened yet.
        ShadowLooper.idleMainLooper(3400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(PermissionActivity.class.getName(), screenAfter(splash, 100));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineWithPermissionsOpensMainScreenAfterOnePointEightSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline. With the three permissions granted, the
        // expected wait is 1800 ms instead of 3500.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertEquals(MainActivity.class.getName(), screenAfter(splash, 1800));
    }

    @Test
    public void backCancelsTheMove() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Back is pressed right after setup. Five seconds, longer than either delay, then pass
        // with no screen started.
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
