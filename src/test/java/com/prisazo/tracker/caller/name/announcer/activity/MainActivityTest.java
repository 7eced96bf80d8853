/*
 * Exercises MainActivity on Robolectric: the call and SMS switches, the rows that open settings
 * screens, the permission and notification-access gates, the menu, the exit dialog and the
 * phone-state receiver. startWithPermissions grants the three permissions BaseActivity asks for
 * before the screen is built, while the permission test builds it without them. Started screens
 * and services are read back from shadows in the order they were queued, and each getNext call
 * consumes one entry.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.nativetemplates.TemplateView;
import com.prisazo.tracker.caller.name.announcer.service.PhoneCallStatesService;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads through the application context, so it sees what the activity stores.
     */
    private final SharedPrefs prefs = new SharedPrefs(app);

    private MainActivity startWithPermissions() {
        // Granting has to come before setupActivity, because the screen checks the permissions
        // while it is created and clears the call flag when they are missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static String nextScreen(MainActivity activity) {
        // Consumes the next started-activity intent, so a later call returns the one after it, or
        // null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the work queued by the button click run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainScreenSwitchesRowsAdAndReceiverWork() {
        MainActivity activity = startWithPermissions();
        ShadowLooper.idleMainLooper();
        Switch callSwitch = activity.findViewById(R.id.switchCallAnnounce);
        // With the permissions granted, the call switch starts checked.
        assertTrue(callSwitch.isChecked());

        // Turning the call announcer off stores it and stops the running service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Registering the service in the shadow activity manager lets Utility.isServiceRunning
        // find it, so switching off has a running service to stop.
        running.service = new ComponentName(app, PhoneCallStatesService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        callSwitch.performClick();
        assertFalse(prefs.isAnnounceOnCall());
        // The shadow application records the stop request, which is read back by class name.
        assertEquals(PhoneCallStatesService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        callSwitch.performClick();
        assertTrue(prefs.isAnnounceOnCall());

        // The interstitial has loaded: it is shown and dismissed, then the row's screen opens once.
        activity.findViewById(R.id.callAnnouncerSetting).performClick();
        // A single click opens the settings screen once: the next poll is null, so showing and
        // dismissing the interstitial did not launch it a second time.
        assertEquals(CallSettingsActivity.class.getName(), nextScreen(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.flashAlertSetting).performClick();
        assertEquals(FlashAlertSettingsActivity.class.getName(), nextScreen(activity));

        View nativeLayout = activity.findViewById(R.id.nativeLayout);
        assertEquals(View.VISIBLE, nativeLayout.getVisibility());
        TemplateView template = activity.findViewById(R.id.my_template);
        // The template's first child is its headline view, which shows the loaded ad's headline.
        assertEquals("Stand-in ad", ((TextView) template.getChildAt(0)).getText().toString());

        // PhoneCallReceiver hears the phone ring and starts the stopped service, once even after
        // the main screen is opened again.
        Robolectric.setupActivity(MainActivity.class);
        // Emptying the running list makes the service look stopped, so the ringing broadcast has a
        // reason to start it.
        shadowOf(activityManager).setServices(Collections.emptyList());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Idling delivers the broadcast to the receiver.
        ShadowLooper.idleMainLooper();
        assertEquals(PhoneCallStatesService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // A second start here would mean the second main screen added another receiver.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void withoutPermissionsTheCallSwitchAndRowOpenThePermissionScreen() {
        // The flag is stored on before the screen opens; creating the screen without permissions
        // turns it back off.
        prefs.setAnnounceOnCall(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertFalse(prefs.isAnnounceOnCall());

        Switch callSwitch = activity.findViewById(R.id.switchCallAnnounce);
        callSwitch.performClick();
        // Without permissions, the click leaves the switch unchecked and opens PermissionActivity
        // instead.
        assertFalse(callSwitch.isChecked());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // The screen built from that intent has isFromMain set, so the intent marks the launch as
        // coming from the main screen.
        assertTrue(Robolectric.buildActivity(PermissionActivity.class, intent).setup().get().isFromMain);

        // The settings row is gated the same way as the switch.
        activity.findViewById(R.id.callAnnouncerSetting).performClick();
        assertEquals(PermissionActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void smsNeedsNotificationAccess() {
        MainActivity activity = startWithPermissions();
        Switch smsSwitch = activity.findViewById(R.id.switchSMSAnnounce);
        smsSwitch.performClick();
        // Without notification access the switch stays off, nothing is stored, and the
        // "Notification Access" dialog appears.
        assertFalse(smsSwitch.isChecked());
        assertFalse(prefs.isAnnounceOnSMS());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notification Access", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens the system's notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Writing the listener's flattened component name into the secure setting marks access as
        // granted, so the next click turns SMS on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, "com.prisazo.tracker.caller.name.announcer.service.NotificationService").flattenToString());
        smsSwitch.performClick();
        assertTrue(prefs.isAnnounceOnSMS());
        activity.findViewById(R.id.smsSettingLayout).performClick();
        assertEquals(SMSAlertSettingsActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void learnMoreMenuAndExit() {
        MainActivity activity = startWithPermissions();
        // The text opens AlertMessageActivity, which is then built from that intent and closed
        // through its up arrow.
        activity.findViewById(R.id.alertMessageTv).performClick();
        Intent learnMore = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertMessageActivity.class.getName(), learnMore.getComponent().getClassName());
        AlertMessageActivity alert = Robolectric.buildActivity(AlertMessageActivity.class, learnMore).setup().get();
        alert.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(alert.isFinishing());

        // Rate opens the store page for this package, share sends text ending with the package
        // name, and privacy opens the address in the privacyPolicy string.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_rate));
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_privacy));
        assertEquals(activity.getString(R.string.privacyPolicy), shadowOf(activity).getNextStartedActivity().getDataString());

        // Back asks for confirmation first: the negative button keeps the screen open and the
        // positive one finishes it.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Exit ?", shadowOf(exit).getMessage().toString());
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
