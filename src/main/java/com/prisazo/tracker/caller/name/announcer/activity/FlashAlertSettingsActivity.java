/*
 * Shows the flash-alert settings: a master switch writes the flash flag through mPrefs and enables
 * or disables everything in llFlashActivityContainer, while tapping the incoming-call or
 * incoming-SMS row flips that stored flag and mirrors it on the row's switch. onCreate binds views
 * and listeners, then initPreSetting loads the stored state, and nativeAdWork requests a native ad
 * that is shown in a template once it loads.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.Utility.Utility;
import com.prisazo.tracker.caller.name.announcer.nativetemplates.NativeTemplateStyle;
import com.prisazo.tracker.caller.name.announcer.nativetemplates.TemplateView;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Every setting change writes through mPrefs first and then sets the switch from the stored value,
 * so each switch shows what was saved.
 */
public class FlashAlertSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    SharedPrefs mPrefs;
    Switch switchFlashAlert, switchIncomingSMS, switchIncomingCall;
    LinearLayout llFlashActivityContainer;
    RelativeLayout rl_incomingCallLayout, rl_incomingSmsLayout;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.HideTitleBarBackground(this, false);
        setContentView(R.layout.activity_flash_setting);
        mPrefs = new SharedPrefs(this);
        Toolbar mToolBar = findViewById(R.id.toolBar);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolBarTitle = findViewById(R.id.toolBarTitle);
        toolBarTitle.setText("Flash Alert Setting");
        switchFlashAlert = findViewById(R.id.switchFlashAlert);
        switchIncomingSMS = findViewById(R.id.switchIncomingSMS);
        switchIncomingCall = findViewById(R.id.switchIncomingCall);
        rl_incomingSmsLayout = findViewById(R.id.rl_incomingSmsLayout);
        rl_incomingCallLayout = findViewById(R.id.rl_incomingCallLayout);
        llFlashActivityContainer = findViewById(R.id.llFlashActivityContainer);

        // Only the master switch uses the checked listener; the two sub-settings change through
        // their rows' clicks.
        switchFlashAlert.setOnCheckedChangeListener(this);
        rl_incomingCallLayout.setOnClickListener(this);
        rl_incomingSmsLayout.setOnClickListener(this);


        initPreSetting();
        nativeAdWork();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchIncomingSMS:
                break;
            case R.id.switchIncomingCall:
                break;
            case R.id.switchFlashAlert:
                mPrefs.setFlash(isChecked);
                // Setting the switch from the stored value does not recurse when it equals
                // isChecked, since CompoundButton notifies only on a real state change.
                switchFlashAlert.setChecked(mPrefs.isFlashEnable());
                enableDisableLayout(llFlashActivityContainer, isChecked);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recurses because disabling a ViewGroup leaves its children enabled; every descendant gets
     * the same state.
     */
    private void enableDisableLayout(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                enableDisableLayout(child, enabled);
            }
        }
    }


    private void initPreSetting() {
        // This setChecked fires the master listener only when it changes the switch's state, so
        // the explicit call below is what disables the container when flash is off and the switch
        // was already unchecked.
        switchFlashAlert.setChecked(mPrefs.isFlashEnable());
        if (!mPrefs.isFlashEnable()) {
            enableDisableLayout(llFlashActivityContainer, mPrefs.isFlashEnable());
        }
        switchIncomingCall.setChecked(mPrefs.isFlashOnCall());
        switchIncomingSMS.setChecked(mPrefs.isFlashOnSMS());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_incomingCallLayout:
                // Flips the stored flag, not the switch's own state, then shows the stored value
                // on the switch.
                mPrefs.setFlashOnCall(!mPrefs.isFlashOnCall());
                switchIncomingCall.setChecked(mPrefs.isFlashOnCall());
                break;
            case R.id.rl_incomingSmsLayout:
                mPrefs.setFlashOnSMS(!mPrefs.isFlashOnSMS());
                switchIncomingSMS.setChecked(mPrefs.isFlashOnSMS());
                break;
        }
    }

    void nativeAdWork() {
        // The ad unit id comes from the nativeid string resource; on load the callback styles the
        // template with a white background, makes nativeLayout visible and binds the ad to the
        // template.
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nativeid))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        ColorDrawable colorDrawable
                                = new ColorDrawable(getResources().getColor(R.color.white));
                        NativeTemplateStyle styles = new
                                NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                        TemplateView template = findViewById(R.id.my_template);

                        findViewById(R.id.nativeLayout).setVisibility(View.VISIBLE);
                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);
                    }
                })
                .build();
        // The request starts only after the loader is built with its callback; a failed load never
        // runs onNativeAdLoaded, so nativeLayout keeps the visibility its layout defines.
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

}
