/*
 * Checks that the flash screen's master switch enables or greys out the call and SMS rows, and
 * that each row click toggles its own stored flag and its switch. Flash starts off, so the rows
 * start disabled.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlashAlertSettingsActivityTest {

    @Test
    public void masterSwitchGatesRowsThatToggleTheirFlags() {
        FlashAlertSettingsActivity activity = Robolectric.setupActivity(FlashAlertSettingsActivity.class);
        SharedPrefs prefs = new SharedPrefs(activity);
        View callRow = activity.findViewById(R.id.rl_incomingCallLayout);
        assertFalse(callRow.isEnabled());

        // One click both stores the master flag and enables the rows.
        activity.findViewById(R.id.switchFlashAlert).performClick();
        assertTrue(prefs.isFlashEnable());
        assertTrue(callRow.isEnabled());

        callRow.performClick();
        assertTrue(prefs.isFlashOnCall());
        assertTrue(((Switch) activity.findViewById(R.id.switchIncomingCall)).isChecked());
        activity.findViewById(R.id.rl_incomingSmsLayout).performClick();
        assertTrue(prefs.isFlashOnSMS());
        assertTrue(((Switch) activity.findViewById(R.id.switchIncomingSMS)).isChecked());
        // Clicking a row again toggles its flag back off.
        callRow.performClick();
        assertFalse(prefs.isFlashOnCall());

        // Turning the master off greys the rows out again.
        activity.findViewById(R.id.switchFlashAlert).performClick();
        assertFalse(prefs.isFlashEnable());
        assertFalse(activity.findViewById(R.id.rl_incomingSmsLayout).isEnabled());

        // Idling runs the queued ad work before the native ad container's visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nativeLayout).getVisibility());
    }
}
