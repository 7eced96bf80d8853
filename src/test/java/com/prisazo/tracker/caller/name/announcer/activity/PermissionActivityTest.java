/*
 * Tests PermissionActivity's request flow. Its button asks for the three permissions BaseActivity
 * lists; a resume after all are granted opens MainActivity and finishes the screen; and only a
 * permanent denial brings up the app-settings dialog. The local PERMISSIONS array must match
 * BaseActivity's in content and order, because assertArrayEquals compares element by element.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.prisazo.tracker.caller.name.announcer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};

    @Test
    public void buttonAsksAndOnceGrantedOpensMainScreenAndFinishes() {
        // The test keeps the controller, not just the activity, so it can pause and resume the
        // screen later.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        assertEquals("Permission Required", ((TextView) activity.findViewById(R.id.toolBarTitle)).getText().toString());

        activity.findViewById(R.id.btnPermission).performClick();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the request both as a requested-permissions entry and as a started
        // activity carrying the system's request action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // The system's prompt pauses the screen; the user allows all three.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Pausing and resuming mimics the system prompt covering the screen; on resume the screen
        // finds the permissions held and moves on.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyPermanentDenialOffersTheAppSettings() {
        PermissionActivity activity = Robolectric.setupActivity(PermissionActivity.class);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.findViewById(R.id.btnPermission).performClick();
        // Drains the request intent so that later polls see only the settings screen.
        shadowOf(activity).getNextStartedActivity();
        // Reusing the screen's own request code keeps onRequestPermissionsResult from returning
        // early.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;

        // Denied once: the system will ask again, so no settings are offered.
        for (String permission : PERMISSIONS) {
            // While the rationale can still be shown, every denial is temporary and BaseActivity
            // finds no permanent one.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(requestCode, PERMISSIONS, denied);
        // No dialog has been shown at all, so a temporary denial is left for the user to retry.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Denied for good: the system no longer shows the rationale.
        for (String permission : PERMISSIONS) {
            // Now the first denied permission already lacks a rationale, so BaseActivity shows the
            // settings dialog and stops checking the rest.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        activity.onRequestPermissionsResult(requestCode, PERMISSIONS, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is "Go To Setting"; idling lets its click handler start the settings
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this package, so settings opens this app's own page.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
