/*
 * Lets the user edit call-announcement settings. Each switch, row, radio button and dialog writes
 * a value through mPrefs and then refreshes the matching subtitle or switch from mPrefs. onCreate
 * binds views and attaches listeners, then calls initPreSetting, which puts the stored state into
 * the switches so the attached listeners enable or disable the dependent rows. The master switch
 * enables ll_CallActivityContainer, and the before and after text rows stay disabled while
 * name-only mode is on. testVoice builds a TextToSpeech engine for each tap and speaks the stored
 * texts once it initialises, onDestroy releases the last engine, and a banner ad loads at the end
 * of onCreate.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.Utility.Utility;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

/**
 * One listener of each kind serves several views and dispatches on view id; the textToSpeech field
 * holds at most one live engine at a time.
 */
public class CallSettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    SharedPrefs mPrefs;
    TextToSpeech textToSpeech;
    /**
     * Test phrase built in testVoice and read later inside the asynchronous onInit callback rather
     * than passed to it.
     */
    String speekString;
    Switch switchCallAnnounce, switchCallAnnounceNameOnly, switchReduceRingVolume;
    LinearLayout ll_CallActivityContainer;
    TextView tvCallTextBeforeSubtitle, tvCallTextAfterSubtitle, tvInitialDelaySubtitleCall, tvCallDelayBetweenSubtitle, tvCallRepeatSubtitle;
    RelativeLayout rlCallAnnounceNameOnly, rlCallTextBefore, rlCallTextAfter;
    RadioGroup radioGroup;
    RadioButton radioBtnMale, radioBtnFemale;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.HideTitleBarBackground(this, false);
        setContentView(R.layout.activity_call_setting);
        mPrefs = new SharedPrefs(this);
        Toolbar mToolBar = findViewById(R.id.toolBar);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        switchCallAnnounce = findViewById(R.id.switchCallAnnounce);
        switchCallAnnounceNameOnly = findViewById(R.id.switchCallAnnounceNameOnly);
        switchReduceRingVolume = findViewById(R.id.switchReduceRingVolume);
        ll_CallActivityContainer = findViewById(R.id.ll_CallActivityContainer);
        tvCallTextBeforeSubtitle = findViewById(R.id.tvCallTextBeforeSubtitle);
        tvCallTextAfterSubtitle = findViewById(R.id.tvCallTextAfterSubtitle);
        tvInitialDelaySubtitleCall = findViewById(R.id.tvInitialDelaySubtitleCall);
        tvCallDelayBetweenSubtitle = findViewById(R.id.tvCallDelayBetweenSubtitle);
        tvCallRepeatSubtitle = findViewById(R.id.tvCallRepeatSubtitle);
        rlCallAnnounceNameOnly = findViewById(R.id.rlCallAnnounceNameOnly);
        rlCallTextBefore = findViewById(R.id.rlCallTextBefore);
        rlCallTextAfter = findViewById(R.id.rlCallTextAfter);
        radioGroup = findViewById(R.id.radioSex);
        radioBtnMale = findViewById(R.id.radioBtnMale);
        radioBtnFemale = findViewById(R.id.radioBtnFemale);


        // Only the master switch gets a checked listener; name-only mode changes through its row's
        // click, and ring-volume through the switch's own click.
        switchCallAnnounce.setOnCheckedChangeListener(this);
        rlCallAnnounceNameOnly.setOnClickListener(this);
        switchReduceRingVolume.setOnClickListener(this);

        // Subtitles start with the stored before and after texts; the row handlers open the editor
        // with type code 1 for the before text and 3 for the after text, prefilled with the stored
        // value.
        tvCallTextAfterSubtitle.setText(mPrefs.getTextAfterCalling());
        tvCallTextBeforeSubtitle.setText(mPrefs.getTextBeforeCalling());
        rlCallTextBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextAfterAndBeforeCallerAlertDialog(1, mPrefs.getTextBeforeCalling());
            }
        });
        rlCallTextAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextAfterAndBeforeCallerAlertDialog(3, mPrefs.getTextAfterCalling());
            }
        });


        // Stores the checked button's visible label, not its id, so the "Male" comparisons below
        // and in testVoice match only when the male button's label reads exactly "Male".
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                if (checkedId == R.id.radioBtnFemale) {
                    mPrefs.setSpeakVoiceCalling(radioBtnFemale.getText().toString());
                } else {
                    mPrefs.setSpeakVoiceCalling(radioBtnMale.getText().toString());
                }
            }

        });
        // The group listener is already attached, so this restore also writes the chosen button's
        // label back through mPrefs; any stored value other than "Male" selects female.
        if (mPrefs.getSpeakVoiceCalling().equals("Male")) {
            radioBtnMale.setChecked(true);
        } else {
            radioBtnFemale.setChecked(true);
        }


        // Delay dialogs take type 1 for the initial delay and 2 for the delay between
        // announcements.
        findViewById(R.id.rlTestAnnouncerVoice).setOnClickListener(view -> testVoice());
        findViewById(R.id.rlInitialDelayCall).setOnClickListener(view -> TimeDelayAlertDialog(1));
        findViewById(R.id.rlCallDelayBetween).setOnClickListener(view -> TimeDelayAlertDialog(2));
        findViewById(R.id.rlCallRepeatTime).setOnClickListener(view -> AnnounceRepeatTimeAlertDialog());

        // Must follow listener setup, because initPreSetting relies on the master switch listener
        // firing from setChecked to enable the dependent rows.
        initPreSetting();
        loadBanner();
    }

    /**
     * The phrase is the before text, a comma and space, then the unknown-caller text joined to the
     * after text with no separator, so "A", "B", "C" give "A, BC"; name-only mode replaces the
     * whole phrase with the unknown-caller text alone.
     */
    private void testVoice() {
        String textBefore = mPrefs.getTextBeforeCalling();
        String textUnknown = mPrefs.getTextUnknownCalling();
        String textAfter = mPrefs.getTextAfterCalling();
        speekString = textBefore + ", " + textUnknown + textAfter;
        if (mPrefs.isAnnounceNameOrNumberOnlyCalling()) {
            speekString = textUnknown;
        }
        // Each tap shuts down the engine of the tap before and builds a new one. onDestroy shuts
        // down the last one.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        // The engine initialises asynchronously, so language, voice and speech are all set inside
        // onInit; if init fails or English is missing or unsupported, the failure is only logged
        // and nothing is spoken.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @SuppressLint("NewApi")
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(Locale.ENGLISH);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Utility.logCatMsg("This language is not supported");
                    } else {
                        // For Male the first engine voice whose name contains both "#male" and
                        // "en-us" is used, and if none matches the engine's default voice stays;
                        // Female never sets a voice, so it also uses the default.
                        if (mPrefs.getSpeakVoiceCalling().equals("Male")) {
                            Voice mVoice = null;
                            for (Voice t : textToSpeech.getVoices()) {
                                if (t.getName().contains("#male") && t.getName().contains("en-us")) {
                                    mVoice = t;
                                    break;
                                }
                            }
                            if (mVoice != null) {
                                textToSpeech.setVoice(mVoice);
                            }
                        }
                        // QUEUE_FLUSH drops anything still queued on this engine before speaking
                        // the test phrase.
                        textToSpeech.speak(speekString, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    }
                } else {
                    Utility.logCatMsg("Initialization Failed!");
                }
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchCallAnnounce:
                // Setting the switch from the stored value does not recurse when it equals
                // isChecked, since a CompoundButton notifies listeners only on a real state
                // change.
                mPrefs.setAnnounceOnCall(isChecked);
                switchCallAnnounce.setChecked(mPrefs.isAnnounceOnCall());
                enableDisableLayout(ll_CallActivityContainer, isChecked);
                // The text rows stay disabled in name-only mode.
                enableDisableLayout(rlCallTextBefore, isChecked && !mPrefs.isAnnounceNameOrNumberOnlyCalling());
                enableDisableLayout(rlCallTextAfter, isChecked && !mPrefs.isAnnounceNameOrNumberOnlyCalling());
                break;
            case R.id.switchCallAnnounceNameOnly:
                mPrefs.setAnnounceNameOrNumberOnlyCalling(isChecked);
                enableDisableLayout(rlCallTextBefore, isChecked);
                enableDisableLayout(rlCallTextAfter, isChecked);
                break;
            case R.id.switchReduceRingVolume:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes this screen; every item
        // is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disabling a ViewGroup leaves its children enabled, so the state is applied recursively,
     * depth first, to every descendant.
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

    @SuppressLint("WrongViewCast")
    private void setTextAfterAndBeforeCallerAlertDialog(int textType, String defaultText) {
        // The inflated layout supplies its own Change and Cancel buttons, so each one dismisses
        // the dialog by hand instead of relying on builder buttons.
        View customLayout = getLayoutInflater().inflate(R.layout.input_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(CallSettingsActivity.this);
        builder.setView(customLayout);
        EditText editText = customLayout.findViewById(R.id.editText);
        editText.setText(defaultText);
        Button btnChange = customLayout.findViewById(R.id.btnChange);
        Button btnCancel = customLayout.findViewById(R.id.btnCancel);
        final AlertDialog alertDialog = builder.create();
        btnChange.setOnClickListener(view -> {
            // The text is saved exactly as typed, empty included, and the subtitle is refreshed
            // from mPrefs so it shows what was stored; Cancel leaves the stored text unchanged.
            if (textType == 1) {
                mPrefs.setTextBeforeCalling(editText.getText().toString());
                tvCallTextBeforeSubtitle.setText(mPrefs.getTextBeforeCalling());
            } else if (textType == 2) {
                mPrefs.setTextUnknownCalling(editText.getText().toString());
            } else if (textType == 3) {
                mPrefs.setTextAfterCalling(editText.getText().toString());
                tvCallTextAfterSubtitle.setText(mPrefs.getTextAfterCalling());
            }
            Utility.Toast(CallSettingsActivity.this, "Text Changed");
            alertDialog.dismiss();
        });
        btnCancel.setOnClickListener(view -> alertDialog.dismiss());
        alertDialog.show();
    }

    @SuppressLint("WrongViewCast")
    private void TimeDelayAlertDialog(int delayType) {
        View customLayout = getLayoutInflater().inflate(R.layout.set_timer_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(CallSettingsActivity.this);
        builder.setView(customLayout);
        AppCompatSeekBar mSeekBar = customLayout.findViewById(R.id.seekBar);
        TextView titleTv = customLayout.findViewById(R.id.titleTv);
        TextView tvSecond = customLayout.findViewById(R.id.tvSecond);
        if (delayType == 1) {
            titleTv.setText(getResources().getString(R.string.initial_time_delay_title));
            // Progress and label are set before the change listener is attached, so the label is
            // written here by hand.
            mSeekBar.setProgress(mPrefs.getInitialDelayTimeCalling());
            tvSecond.setText(mPrefs.getInitialDelayTimeCalling() + " seconds");
        } else {
            titleTv.setText(getResources().getString(R.string.delay_between_announcement));
            mSeekBar.setProgress(mPrefs.getDelayBetweenAnnouncementCalling());
            tvSecond.setText(mPrefs.getDelayBetweenAnnouncementCalling() + " seconds");
        }

        Button btnChange = customLayout.findViewById(R.id.btnSave);
        Button btnCancel = customLayout.findViewById(R.id.btnCancel);
        final AlertDialog alertDialog = builder.create();
        // Dragging only updates the label; nothing is stored until Save, so Cancel keeps the old
        // delay.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                tvSecond.setText(progress + " seconds");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        btnChange.setOnClickListener(view -> {
            if (delayType == 1) {
                // Save reads the final progress, stores it, and refreshes the main screen's
                // subtitle from mPrefs.
                mPrefs.setInitialDelayTimeCalling(mSeekBar.getProgress());
                tvInitialDelaySubtitleCall.setText(mPrefs.getInitialDelayTimeCalling() + " seconds");
            } else if (delayType == 2) {
                mPrefs.setDelayBetweenAnnouncementCalling(mSeekBar.getProgress());
                tvCallDelayBetweenSubtitle.setText(mPrefs.getDelayBetweenAnnouncementCalling() + " seconds");
            }
            alertDialog.dismiss();
        });
        btnCancel.setOnClickListener(view -> alertDialog.dismiss());
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCallAnnounceNameOnly:
                // Toggles the stored name-only flag, mirrors it on the switch, and enables the
                // text rows only when name-only mode is now off.
                mPrefs.setAnnounceNameOrNumberOnlyCalling(!mPrefs.isAnnounceNameOrNumberOnlyCalling());
                switchCallAnnounceNameOnly.setChecked(mPrefs.isAnnounceNameOrNumberOnlyCalling());
                enableDisableLayout(rlCallTextBefore, !mPrefs.isAnnounceNameOrNumberOnlyCalling());
                enableDisableLayout(rlCallTextAfter, !mPrefs.isAnnounceNameOrNumberOnlyCalling());
                break;
            case R.id.switchReduceRingVolume:
                // Flips the stored flag rather than reading the switch, then forces the switch to
                // show the stored value.
                mPrefs.setReduceRingVolumeCalling(!mPrefs.isReduceRingVolumeCalling());
                switchReduceRingVolume.setChecked(mPrefs.isReduceRingVolumeCalling());
                break;
        }
    }

    /**
     * This runs after the switchCallAnnounce listener is attached. If the stored value is true,
     * setChecked fires that listener, which enables the container and the text rows as name-only
     * mode allows. The else branch sets the text rows the same way.
     */
    private void initPreSetting() {
        switchCallAnnounce.setChecked(mPrefs.isAnnounceOnCall());
        if (!mPrefs.isAnnounceOnCall()) {
            enableDisableLayout(ll_CallActivityContainer, mPrefs.isAnnounceOnCall());
        } else {
            enableDisableLayout(rlCallTextBefore, !mPrefs.isAnnounceNameOrNumberOnlyCalling());
            enableDisableLayout(rlCallTextAfter, !mPrefs.isAnnounceNameOrNumberOnlyCalling());
        }
        switchCallAnnounceNameOnly.setChecked(mPrefs.isAnnounceNameOrNumberOnlyCalling());
        switchReduceRingVolume.setChecked(mPrefs.isReduceRingVolumeCalling());

        tvInitialDelaySubtitleCall.setText(mPrefs.getInitialDelayTimeCalling() + " seconds");
        tvCallDelayBetweenSubtitle.setText(mPrefs.getDelayBetweenAnnouncementCalling() + " seconds");

        int repeatTime = mPrefs.getAnnounceRepeatTimeCalling();
        // A stored repeat count of 0 is shown as continuous; any other count is shown as a number
        // of times, such as 3 as "3 times".
        if (repeatTime == 0) {
            tvCallRepeatSubtitle.setText("Continuous");
        } else {
            tvCallRepeatSubtitle.setText(repeatTime + " times");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textToSpeech != null) {
            // Stops any speech still playing and shuts the engine down so it does not outlive the
            // activity.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        Utility.logCatMsg("On Service onDestroy");
    }

    private void AnnounceRepeatTimeAlertDialog() {
        // The list is preselected at count minus one, so a stored 3 checks the third item and the
        // continuous value 0 gives -1, which checks none; picking index 0 stores 1, so this dialog
        // never stores 0, and the positive button labelled Cancel only dismisses.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.repeat_time))
                .setSingleChoiceItems(R.array.announceRepeatTime, mPrefs.getAnnounceRepeatTimeCalling() - 1, (dialog, which) -> {
                    int repeatTime = which + 1;
                    mPrefs.setAnnounceRepeatTimeCalling(repeatTime);
                    tvCallRepeatSubtitle.setText(repeatTime + " times");
                    dialog.dismiss();
                })
                .setPositiveButton("Cancel", (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private void loadBanner() {
        // Loads a banner into the layout's adView with a default request.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


}
