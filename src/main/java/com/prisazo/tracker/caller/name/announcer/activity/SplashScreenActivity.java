/*
 * Shows the splash layout, starts the Mobile Ads SDK, and after a delay hands off to the main
 * screen or to the permission screen. The delay is 3.5 seconds with an internet connection and 1.8
 * seconds without one.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.Utility.ConnectionDetector;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class SplashScreenActivity extends BaseActivity {
    Handler mHandler;
    Runnable mRunable;
    boolean isMoveToNext = true, isAdLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        setContentView(R.layout.activity_splash);

        mHandler = new Handler();
        mRunable = new Runnable() {
            @Override
            public void run() {
                // Cleared by onBackPressed, so a pending hand-off cannot open a screen after the
                // user has left.
                if (isMoveToNext) {
                    if (hasReadContactReadPhoneStateAndCallStatePermissions()) {
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                    } else {
                        startActivity(new Intent(getBaseContext(), PermissionActivity.class));
                    }
                    // Finishing keeps the splash out of the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }

            }
        };

        if (ConnectionDetector.isConnectingToInternet(this)) {
            mHandler.postDelayed(mRunable, 3500L);
        } else {
            mHandler.postDelayed(mRunable, 1800L);
        }

    }

    /**
     * Removing the pending runnable and clearing the flag both stop the delayed hand-off once the
     * user backs out.
     */
    @Override
    public void onBackPressed() {
        isMoveToNext = false;
        mHandler.removeCallbacks(mRunable);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        if (isAdLoad) {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            finish();
        }
        super.onResume();
    }
}
