/*
 * Shows and edits the SMS announcement settings. Each control reads its starting value from
 * SharedPrefs and writes changes straight back to it. onCreate binds views and listeners, then
 * initPreSetting syncs switches, subtitles and enabled state from the stored values. The master
 * switch and the name-only setting decide, through the recursive enableDisableLayout, which rows
 * can be used. Text, delay and repeat values are edited in dialogs that save only on their confirm
 * action and then refresh the matching subtitle, while testVoice speaks a sample phrase through a
 * TextToSpeech engine that the activity owns and releases in onDestroy.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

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

public class SMSAlertSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    LinearLayout ll_SMSActivityContainer;
    RelativeLayout rlSMSAnnounceNameOnly, rlSMSTextBefore, rlSMSTextAfter;
    TextView tvSMSTextBeforeSubtitle, tvSMSAfterSubtitle, tvSMSDelayBetweenSubtitle,
            tvSMSRepeatSubtitle, tvInitialDelaySubtitleSMS;
    Switch switchSMSAnnounce, switchSMSAnnounceNameOnly, switchReadMessageContent;
    SharedPrefs mPrefs;
    /**
     * Holds at most one live engine: testVoice shuts the previous one down before creating the
     * next, and onDestroy releases the last.
     */
    TextToSpeech textToSpeech;
    RadioButton radioBtnFemale, radioBtnMale;
    RadioGroup radioGroup;
    /**
     * Phrase shared between testVoice, which sets it, and the engine's asynchronous onInit
     * callback, which speaks it.
     */
    String speekString;

    /**
     * Binds views and listeners before initPreSetting runs, so restoring switchSMSAnnounce to its
     * stored state can fire onCheckedChanged, which writes the same value back. The text-before
     * and text-after rows open the shared text dialog in modes 1 and 3, and the two delay rows
     * open the timer dialog in modes 1 and 2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.HideTitleBarBackground(this, false);
        setContentView(R.layout.activity_sms_setting);

        mPrefs = new SharedPrefs(this);

        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.toolBarTitle)).setText("SMS Announcer");

        switchSMSAnnounce = findViewById(R.id.switchSMSAnnounce);
        switchSMSAnnounceNameOnly = findViewById(R.id.switchSMSAnnounceNameOnly);
        switchReadMessageContent = findViewById(R.id.switchReadMessageContent);

        ll_SMSActivityContainer = findViewById(R.id.ll_SMSActivityContainer);
        tvSMSTextBeforeSubtitle = findViewById(R.id.tvSMSTextBeforeSubtitle);
        tvSMSAfterSubtitle = findViewById(R.id.tvSMSTextAfterSubtitle);
        tvInitialDelaySubtitleSMS = findViewById(R.id.tvInitialDelaySubtitleSMS);
        tvSMSDelayBetweenSubtitle = findViewById(R.id.tvSMSDelayBetweenSubtitle);
        tvSMSRepeatSubtitle = findViewById(R.id.tvSMSRepeatSubtitle);

        rlSMSAnnounceNameOnly = findViewById(R.id.rlSMSAnnounceNameOnly);
        rlSMSTextBefore = findViewById(R.id.rlSMSTextBefore);
        rlSMSTextAfter = findViewById(R.id.rlSMSTextAfter);

        radioGroup = findViewById(R.id.radioSex);
        radioBtnMale = findViewById(R.id.radioBtnMale);
        radioBtnFemale = findViewById(R.id.radioBtnFemale);

        switchSMSAnnounce.setOnCheckedChangeListener(this);

        rlSMSAnnounceNameOnly.setOnClickListener(this);
        switchReadMessageContent.setOnClickListener(this);

        tvSMSAfterSubtitle.setText(mPrefs.getTextAfterSMS());
        tvSMSTextBeforeSubtitle.setText(mPrefs.getTextBeforeSMS());

        rlSMSTextBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextAfterAndBeforeSMSAlertDialog(1, mPrefs.getTextBeforeSMS());
            }
        });

        rlSMSTextAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextAfterAndBeforeSMSAlertDialog(3, mPrefs.getTextAfterSMS());
            }
        });

        // Stores the chosen button's label text, not its id, so the saved value is whatever the
        // layout labels the buttons. It is registered before the restore below, so setting the
        // initial button also fires this and writes that label back.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if(checkedId == R.id.radioBtnFemale){
                    mPrefs.setSpeakVoiceSMS(radioBtnFemale.getText().toString());
                }else{
                    mPrefs.setSpeakVoiceSMS(radioBtnMale.getText().toString());
                }

            }
        });

        // Only the exact string "Male" restores the male button; any other stored value selects
        // female.
        if(mPrefs.getSpeakVoiceSMS().equals("Male")){
            radioBtnMale.setChecked(true);
        }else{
            radioBtnFemale.setChecked(true);
        }

        findViewById(R.id.rlTestAnnouncerVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testVoice();
            }
        });

        findViewById(R.id.rlInitialDelaySMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeDelayAlertDialog(1);
            }
        });

        findViewById(R.id.rlSMSDelayBetween).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeDelayAlertDialog(2);
            }
        });

        findViewById(R.id.rlSMSRepeatTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnounceRepeatTimeAlertDialog();
            }
        });

        initPreSetting();

        loadBanner();
    }

    /**
     * Example: before text "Message from", unknown text "Unknown" and after text " says" give
     * "Message from, Unknown says". The after text is appended with no separator, and name-only
     * mode replaces the whole phrase with the unknown text alone.
     */
    private void testVoice() {
        String beforeNameText = mPrefs.getTextBeforeSMS();
        String nameText = mPrefs.getTextUnknownSMS();

        speekString = beforeNameText + ", " + nameText + mPrefs.getTextAfterSMS();
        if(mPrefs.isAnnounceNameOrNumberOnlySMS()){
            speekString = nameText;
        }

        // onInit runs asynchronously. It reads the speekString field at that point, not the value
        // captured here. The engine of the tap before is shut down first.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(SMSAlertSettingsActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // If English is missing or unsupported, the failure is only logged and nothing
                    // is spoken.
                    int result = textToSpeech.setLanguage(Locale.ENGLISH);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Utility.logCatMsg("This language is not supported");
                    } else {

                        // For the male setting, picks the first installed voice whose name
                        // contains both "#male" and "en-us". If none matches, the engine keeps its
                        // default voice; the female setting never changes the voice.
                        if (mPrefs.getSpeakVoiceSMS().equals("Male")) {
                            Voice mvoice = null;
                            for (Voice checkVoice : textToSpeech.getVoices()
                            ) {
                                if (checkVoice.getName().contains("#male") && checkVoice.getName().contains("en-us")) {
                                    mvoice = checkVoice;
                                    break;
                                }
                            }
                            if (mvoice != null) {
                                textToSpeech.setVoice(mvoice);
                            }
                        }

                        // QUEUE_FLUSH drops anything still queued on this engine, so only the
                        // newest phrase is heard.
                        textToSpeech.speak(speekString, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    }
                } else {
                    Utility.logCatMsg("Initialization Failed!");
                }
            }
        });
    }

    /**
     * Turning the master switch off disables the whole container recursively. Turning it on
     * re-enables the container, then sets the text rows again after that pass, so those rows
     * follow the name-only setting rather than the blanket value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchSMSAnnounce:
                mPrefs.setAnnounceOnSMS(isChecked);
                // Re-reading the stored value keeps switch and preference in step; setChecked with
                // an unchanged state does not fire this listener again.
                switchSMSAnnounce.setChecked(mPrefs.isAnnounceOnSMS());
                enableDisableLayout(ll_SMSActivityContainer, isChecked);
                // The text rows stay disabled in name-only mode.
                enableDisableLayout(rlSMSTextBefore, isChecked && !mPrefs.isAnnounceNameOrNumberOnlySMS());
                enableDisableLayout(rlSMSTextAfter, isChecked && !mPrefs.isAnnounceNameOrNumberOnlySMS());
                break;

            case R.id.switchSMSAnnounceNameOnly:
                mPrefs.setAnnounceNameOrNumberOnlySMS(isChecked);
                enableDisableLayout(rlSMSTextBefore, isChecked);
                enableDisableLayout(rlSMSTextAfter, isChecked);
                break;
        }
    }

    /**
     * The toolbar's up arrow just finishes this activity; every item still passes on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the same enabled flag to the view and, depth first, to every descendant, so a
     * disabled row's switches and labels stop responding too.
     */
    private void enableDisableLayout(View layout, boolean enableDisable) {
        layout.setEnabled(enableDisable);
        if (layout instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) layout;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                enableDisableLayout(viewGroup.getChildAt(i), enableDisable);
            }
        }
    }

    /**
     * value picks the target: 1 saves the text before the name and 3 the text after it, each
     * refreshing its subtitle, while 2 saves the unknown-name text, which has no subtitle here.
     * The edit box starts with oldText, and Cancel discards the edit. Any other value saves
     * nothing but still shows the toast.
     */
    private void setTextAfterAndBeforeSMSAlertDialog(final int value, String oldText) {

        final View dialogView = getLayoutInflater().inflate(R.layout.input_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(dialogView);

        final EditText editText = dialogView.findViewById(R.id.editText);
        editText.setText(oldText);
        final Button changeButton = dialogView.findViewById(R.id.btnChange);
        final Button cancelButton = dialogView.findViewById(R.id.btnCancel);

        // Created before the button listeners so their handlers can dismiss this exact dialog.
        final AlertDialog alertDialog = dialogBuilder.create();

        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (value == 1) {
                    mPrefs.setTextBeforeSMS(editText.getText().toString());
                    tvSMSTextBeforeSubtitle.setText(mPrefs.getTextBeforeSMS());

                } else if (value == 2) {
                    mPrefs.setTextUnknownSMS(editText.getText().toString());
                } else if (value == 3) {
                    mPrefs.setTextAfterSMS(editText.getText().toString());
                    tvSMSAfterSubtitle.setText(mPrefs.getTextAfterSMS());

                }
                Utility.Toast(SMSAlertSettingsActivity.this, "Text Changed");
                alertDialog.dismiss();
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();


    }

    /**
     * value 1 edits the initial delay. Any other value shows the delay between announcements, but
     * Save stores only for 1 or 2. The seek bar's progress is the number of seconds and its label
     * follows every move. Nothing is persisted until Save, so Cancel leaves the stored delay
     * unchanged.
     */
    private void TimeDelayAlertDialog(final int value) {

        final View dialogView = getLayoutInflater().inflate(R.layout.set_timer_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(dialogView);

        final AppCompatSeekBar seekBar = dialogView.findViewById(R.id.seekBar);
        TextView titleTv = dialogView.findViewById(R.id.titleTv);
        final TextView tvSecond = dialogView.findViewById(R.id.tvSecond);

        if (value == 1) {
            titleTv.setText(getResources().getString(R.string.initial_time_delay_title));
            // SeekBar clamps a stored value outside its range, so the start position can differ
            // from the number shown beside it until Save.
            seekBar.setProgress(mPrefs.getInitialDelayTimeSMS());
            tvSecond.setText(mPrefs.getInitialDelayTimeSMS() + " seconds");

        } else {
            titleTv.setText(getResources().getString(R.string.delay_between_announcement));
            seekBar.setProgress(mPrefs.getDelayBetweenAnnouncementSMS());
            tvSecond.setText(mPrefs.getDelayBetweenAnnouncementSMS() + " seconds");

        }

        final Button saveButton = dialogView.findViewById(R.id.btnSave);
        final Button cancelButton = dialogView.findViewById(R.id.btnCancel);


        final AlertDialog alertDialog = dialogBuilder.create();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSecond.setText(progress + " seconds");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (value == 1) {
                    mPrefs.setInitialDelayTimeSMS(seekBar.getProgress());
                    tvInitialDelaySubtitleSMS.setText(mPrefs.getInitialDelayTimeSMS() + " seconds");
                } else if (value == 2) {
                    mPrefs.setDelayBetweenAnnouncementSMS(seekBar.getProgress());
                    tvSMSDelayBetweenSubtitle.setText(mPrefs.getDelayBetweenAnnouncementSMS() + " seconds");
                }

                alertDialog.dismiss();
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Both cases toggle the stored flag from its saved value rather than from the widget state.
     * They then set the widget from the preference, so the switch shows what was saved.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlSMSAnnounceNameOnly:
                mPrefs.setAnnounceNameOrNumberOnlySMS(!mPrefs.isAnnounceNameOrNumberOnlySMS());
                switchSMSAnnounceNameOnly.setChecked(mPrefs.isAnnounceNameOrNumberOnlySMS());
                // Text rows are usable only while name-only mode is off, since that mode speaks
                // the name alone.
                enableDisableLayout(rlSMSTextBefore, !mPrefs.isAnnounceNameOrNumberOnlySMS());
                enableDisableLayout(rlSMSTextAfter, !mPrefs.isAnnounceNameOrNumberOnlySMS());
                break;

            case R.id.switchReadMessageContent:
                mPrefs.setReadMessageContent(!mPrefs.isReadMessageContent());
                switchReadMessageContent.setChecked(mPrefs.isReadMessageContent());
                break;

        }
    }

    /**
     * Restores on-screen state from the preferences. With announcing off the whole container is
     * disabled; with it on, only the text rows are changed and the rest keep their current enabled
     * state.
     */
    private void initPreSetting() {

        switchSMSAnnounce.setChecked(mPrefs.isAnnounceOnSMS());
        if (!mPrefs.isAnnounceOnSMS()) {
            enableDisableLayout(ll_SMSActivityContainer, mPrefs.isAnnounceOnSMS());
        } else {
            enableDisableLayout(rlSMSTextBefore, !mPrefs.isAnnounceNameOrNumberOnlySMS());
            enableDisableLayout(rlSMSTextAfter, !mPrefs.isAnnounceNameOrNumberOnlySMS());
        }
        switchSMSAnnounceNameOnly.setChecked(mPrefs.isAnnounceNameOrNumberOnlySMS());
        switchReadMessageContent.setChecked(mPrefs.isReadMessageContent());

        tvInitialDelaySubtitleSMS.setText(mPrefs.getInitialDelayTimeSMS() + " seconds");
        tvSMSDelayBetweenSubtitle.setText(mPrefs.getDelayBetweenAnnouncementSMS() + " seconds");

        int announceRepeatTimeSMS = mPrefs.getAnnounceRepeatTimeSMS();
        // A stored count of 0 means continuous repetition; any other count, such as 3, shows as "3
        // times".
        if (announceRepeatTimeSMS == 0) {
            tvSMSRepeatSubtitle.setText("Continuous");
        } else {
            tvSMSRepeatSubtitle.setText(announceRepeatTimeSMS + " times");
        }
    }

    /**
     * Stops any phrase in progress and frees the engine testVoice created. Nothing happens if the
     * voice was never tested.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        Utility.logCatMsg("On Service onDestroy");
    }

    /**
     * List index and stored count are offset by one: a stored 3 preselects the third item, and
     * tapping index 2 saves 3 and shows "3 times". A stored 0 gives index -1, so no item is
     * preselected. Picking an item saves and closes at once, while the positive button, labelled
     * Cancel, only closes.
     */
    private void AnnounceRepeatTimeAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.repeat_time))
                .setSingleChoiceItems(R.array.announceRepeatTime, mPrefs.getAnnounceRepeatTimeSMS() - 1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.setAnnounceRepeatTimeSMS(which + 1);
                        tvSMSRepeatSubtitle.setText((which + 1) + " times");
                        dialog.dismiss();
                    }
                }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Loads a banner into the layout's AdView using a default request with no extra options.
     */
    private void loadBanner() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
