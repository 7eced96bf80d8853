/*
 * Runs the app's main screen, which holds the switches for announcing callers and SMS senders,
 * entries into the call, flash-alert and SMS settings screens, native and interstitial ads, and
 * the exit and permission dialogs. Taps on a settings entry store the target screen in the shared
 * intent field and show an interstitial if one is loaded. The ad's dismiss callback then opens
 * that screen and loads the next ad. Without a loaded ad, the screen opens at once. Call features
 * need contact and phone-state permissions, and SMS features need notification-listener access;
 * when either is missing, the user is sent to a permission screen or a settings dialog. onCreate
 * also registers a phone-state receiver once per process.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.Utility.Utility;
import com.prisazo.tracker.caller.name.announcer.nativetemplates.NativeTemplateStyle;
import com.prisazo.tracker.caller.name.announcer.nativetemplates.TemplateView;
import com.prisazo.tracker.caller.name.announcer.receiver.PhoneCallReceiver;
import com.prisazo.tracker.caller.name.announcer.service.PhoneCallStatesService;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

public class MainActivity extends BaseActivity {

    Switch switchCallAnnounce, switchSMSAnnounce;
    SharedPrefs prefs;
    LinearLayout toolbarBackground;
    int adCounter = 0;
    /**
     * Screen to open after the next interstitial is dismissed. Click handlers set it before
     * showing an ad, and the ad callback reads it.
     */
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.HideTitleBarBackground(this, false);
        setContentView(R.layout.activity_main);

        Toolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setTitle("");
        setSupportActionBar(toolBar);

        toolbarBackground = findViewById(R.id.toolbarBackground);
        toolbarBackground.setBackgroundColor(getResources().getColor(R.color.blue));
        prefs = new SharedPrefs(this);

        TextView alertMessageTv = findViewById(R.id.alertMessageTv);
        alertMessageTv.setText(Html.fromHtml("Alert!. Please don't remove CALLER NAME ANNOUNCER from recent screen otherwise it will not announce any name on call <span style='color: #5086ED;'><b><u>Learn More</u></b></span>"));
        alertMessageTv.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, AlertMessageActivity.class)));

        // Loading starts early so an ad may be ready by the first tap. Until it arrives,
        // mInterstitialAd is null and taps open their screen directly.
        loadInterstitialAd();

        switchCallAnnounce = findViewById(R.id.switchCallAnnounce);
        switchSMSAnnounce = findViewById(R.id.switchSMSAnnounce);
        // The switches take their stored values before the click listeners are attached.
        // setChecked does not fire an OnClickListener, so this never writes back to prefs.
        switchCallAnnounce.setChecked(prefs.isAnnounceOnCall());
        switchSMSAnnounce.setChecked(prefs.isAnnounceOnSMS());

        findViewById(R.id.callAnnouncerSetting).setOnClickListener(view -> {
            if (hasReadContactReadPhoneStateAndCallStatePermissions()) {
                intent = new Intent(MainActivity.this, CallSettingsActivity.class);
                // Either the ad is shown and its dismiss callback starts the intent, or the screen
                // opens now. Either way, the target opens exactly once.
                if (mInterstitialAd != null)
                    mInterstitialAd.show(MainActivity.this);
                else
                    startActivity(intent);
            } else {
                // This local variable shadows the intent field, so the destination pending for the
                // ad stays as it was.
                Intent intent = new Intent(this, PermissionActivity.class);
                intent.putExtra("isFromMain", true);
                startActivity(intent);
            }

        });
        findViewById(R.id.flashAlertSetting).setOnClickListener(v -> {
            adCounter++;
            intent = new Intent(MainActivity.this, FlashAlertSettingsActivity.class);

            if (mInterstitialAd != null)
                mInterstitialAd.show(MainActivity.this);
            else
                startActivity(intent);
        });

        findViewById(R.id.smsSettingLayout).setOnClickListener(v -> {
            // SMS settings are only reachable once this app is an enabled notification listener.
            // Otherwise the access dialog is shown instead.
            if (isNotificationEnabled()) {
                adCounter++;
                intent = new Intent(MainActivity.this, SMSAlertSettingsActivity.class);
                if (mInterstitialAd != null)
                    mInterstitialAd.show(MainActivity.this);
                else
                    startActivity(intent);
            } else
                showNotificationAccessDialog();
        });

        switchCallAnnounce.setOnClickListener(v -> {
            if (hasReadContactReadPhoneStateAndCallStatePermissions()) {
                // A Switch toggles itself before calling its click listener, so isChecked() here
                // is already the state the user just chose.
                switchCallAnnounce.setChecked(switchCallAnnounce.isChecked());
                prefs.setAnnounceOnCall(switchCallAnnounce.isChecked());
                // Turning announcing off also stops the phone-state service if it is running.
                // Turning it on starts nothing here.
                if (!prefs.isAnnounceOnCall() && Utility.isServiceRunning(MainActivity.this, PhoneCallStatesService.class))
                    stopService(new Intent(MainActivity.this, PhoneCallStatesService.class));
            } else {
                Intent in = new Intent(this, PermissionActivity.class);
                in.putExtra("isFromMain", true);
                startActivity(in);
                // Without the permissions, the switch is forced back off and the user is sent to
                // the permission screen. It can only turn on after the permissions are granted.
                switchCallAnnounce.setChecked(false);
            }
        });

        switchSMSAnnounce.setOnClickListener(v -> {
            if (isNotificationEnabled()) {
                switchSMSAnnounce.setChecked(switchSMSAnnounce.isChecked());
                prefs.setAnnounceOnSMS(switchSMSAnnounce.isChecked());
            } else {
                // The access dialog appears only when the user tried to switch on. Switching off
                // without access just leaves the switch off.
                if (switchSMSAnnounce.isChecked())
                    showNotificationAccessDialog();
                switchSMSAnnounce.setChecked(false);
            }
        });

        // The stored flag is cleared whenever the permissions are missing at startup. This runs
        // after the switch was set from the stored value, so the switch is turned off too.
        if (!hasReadContactReadPhoneStateAndCallStatePermissions()) {
            prefs.setAnnounceOnCall(false);
            switchCallAnnounce.setChecked(false);
        }

        nativeAdWork();
        // The receiver is registered on the application context, so it is not tied to this
        // activity's lifetime, and only once, so a recreated screen adds no second one.
        registerReceiver();
    }

    /**
     * Explains why notification access is needed and links to the system listener list. Access is
     * checked again on the next tap through isNotificationEnabled.
     */
    private void showNotificationAccessDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Notification Access")
                .setMessage("SMS Announcer feature require notification access permission. Click on Go to Setting button, find and allow Caller Name Announcer in the notification access screen. \n Note : Caller Name Announcer doses not share or store any notification data")
                .setPositiveButton("Go to Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the call switch from prefs when the screen returns, for example from the
        // permission screen. It only does so when the permissions are now present.
        if (hasReadContactReadPhoneStateAndCallStatePermissions())
            switchCallAnnounce.setChecked(prefs.isAnnounceOnCall());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each menu item starts an outside activity: the store page, a share chooser or the
        // privacy-policy URL from resources. Every case then falls through to the superclass call.
        switch (item.getItemId()) {

            case R.id.nav_rate:
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                break;
            case R.id.nav_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a fixed caption followed by this package's store link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Voice navigation\n." + Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                break;
            case R.id.nav_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.privacyPolicy))));
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens a confirmation dialog, and only its Yes button
        // finishes the activity.
        exitDailoge();
    }

    public void exitDailoge() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to Exit ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainActivity.this.finish();
                        MainActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog is not cancelable, so this button is the only way to dismiss
                        // it without exiting.
                        dialogInterface.cancel();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void grantPermissionFromAppInfoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_denied)
                .setMessage(R.string.permission_denied_message)
                .setCancelable(false)
                .setPositiveButton("Go To Setting", (dialogInterface, i) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.prisazo.tracker.caller.name.announcer"));
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();

    }

    void nativeAdWork() {
        // Requests one native ad for the ad unit in R.string.nativeid. The result is shown in the
        // template view.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.nativeid));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                ColorDrawable colorDrawable
                        = new ColorDrawable(getResources().getColor(R.color.white));
                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();

                TemplateView template = findViewById(R.id.my_template);
                // The ad container is made visible only inside the load callback, so a failed load
                // leaves it as the layout declares it.
                findViewById(R.id.nativeLayout).setVisibility(View.VISIBLE);
                template.setStyles(styles);

                template.setNativeAd(nativeAd);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as one string and looks
     * for this package name in it. A null or empty setting, or any exception while reading it,
     * gives false.
     */
    public boolean isNotificationEnabled() {
        try {
            String pkgName = getPackageName();
            final String flat = Settings.Secure.getString(getContentResolver(),
                    "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                return flat.contains(pkgName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The application context that holds the receiver. */
    private static Context receiverContext;

    private void registerReceiver() {
        // The field is static, so the check spans every MainActivity instance in the process. It
        // compares by identity against the single application context.
        if (receiverContext == getApplicationContext())
            return;
        receiverContext = getApplicationContext();
        IntentFilter filter = new IntentFilter();
        // Only phone-state changes reach PhoneCallReceiver through this filter.
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.getApplicationContext().registerReceiver(new PhoneCallReceiver(), filter);
    }


    /**
     * Holds a loaded interstitial that has not yet been shown. It is null before the first load,
     * after a show and after a failed load.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Each successful load installs a callback that, on dismiss, opens the pending intent and
     * starts the next load. This keeps one ad in flight after every show.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interid), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // intent is only null if an ad was dismissed before any settings
                                // tap set a destination. In that case nothing is opened.
                                if (intent != null)
                                    startActivity(intent);
                                // Called when fullscreen content is dismissed.
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On failure the reference stays null and no retry is scheduled here, so
                        // taps keep navigating without ads.
                        mInterstitialAd = null;
                    }
                });
    }

}
