/*
 * Starts or stops a foreground service as the phone's call state changes, and does nothing unless
 * the announce-on-call preference is on. A ringing state starts PhoneCallStatesService if it is
 * not already running. Any other state, such as off-hook or idle, stops that service if it is
 * running.
 */
package com.prisazo.tracker.caller.name.announcer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.prisazo.tracker.caller.name.announcer.Utility.Utility;
import com.prisazo.tracker.caller.name.announcer.service.PhoneCallStatesService;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;

public class PhoneCallReceiver extends BroadcastReceiver {
    SharedPrefs prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences are read again on every broadcast, so a change to the setting applies from
        // the next state change.
        prefs = new SharedPrefs(context);
        if (prefs.isAnnounceOnCall()) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Utility.logCatMsg("onReceiver Phone State..." + state);
            Intent service = new Intent(context, PhoneCallStatesService.class);

            // If the state extra is absent, the state is null, the equality check is false, and
            // the else branch stops the service.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {

                /** First check service is already running or not
                 * If not running then start because ringing is called multiple times
                 */
                if (!Utility.isServiceRunning(context, PhoneCallStatesService.class)) {
                    ContextCompat.startForegroundService(context, service);
                }

            } else {
                /**Check phone service is running then stop the service*/
                if (Utility.isServiceRunning(context, PhoneCallStatesService.class)) {
                    context.stopService(service);
                }
            }
        }
    }

}
