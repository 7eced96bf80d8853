/*
 * Drives SMSAlertSettingsActivity and checks that its controls write the SMS keys of SharedPrefs
 * and leave the call ones alone. The prefs field reads through the application context and is
 * created before each test builds its activity. The rows, dialogs and test button work like the
 * call screen's, each with its own row and subtitle.
 */
package com.prisazo.tracker.caller.name.announcer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SMSAlertSettingsActivityTest {
    /**
     * Built from the application rather than an activity, so a test can seed values before the
     * screen exists, as the delay test does.
     */
    private final SharedPrefs prefs = new SharedPrefs(RuntimeEnvironment.getApplication());

    private static Dialog open(SMSAlertSettingsActivity activity, int row) {
        activity.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void switchesReadContentVoiceRepeatAndTestWork() {
        SMSAlertSettingsActivity activity = Robolectric.setupActivity(SMSAlertSettingsActivity.class);
        assertEquals("SMS Announcer", ((TextView) activity.findViewById(R.id.toolBarTitle)).getText().toString());
        // SMS announcing starts off, and so greyed out.
        assertFalse(activity.findViewById(R.id.rlSMSRepeatTime).isEnabled());
        activity.findViewById(R.id.switchSMSAnnounce).performClick();
        assertTrue(prefs.isAnnounceOnSMS());
        assertTrue(activity.findViewById(R.id.rlSMSRepeatTime).isEnabled());

        activity.findViewById(R.id.rlSMSAnnounceNameOnly).performClick();
        assertTrue(prefs.isAnnounceNameOrNumberOnlySMS());
        // Name-only mode greys out the after text row.
        assertFalse(activity.findViewById(R.id.rlSMSTextAfter).isEnabled());

        Switch readContent = activity.findViewById(R.id.switchReadMessageContent);
        readContent.performClick();
        // Reading message content starts off; one click stores true and checks the switch.
        assertTrue(prefs.isReadMessageContent());
        assertTrue(readContent.isChecked());

        activity.findViewById(R.id.radioBtnFemale).performClick();
        assertEquals("Female", prefs.getSpeakVoiceSMS());

        ((AlertDialog) open(activity, R.id.rlSMSRepeatTime)).getListView().performItemClick(null, 0, 0);
        // Position 0 is the first choice, stored as 1 and shown as "1 times".
        assertEquals(1, prefs.getAnnounceRepeatTimeSMS());
        assertEquals("1 times", ((TextView) activity.findViewById(R.id.tvSMSRepeatSubtitle)).getText().toString());

        // In name-only mode the sample is the unknown-sender text alone.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        activity.findViewById(R.id.rlTestAnnouncerVoice).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // With name-only on, only the unknown-sender label is spoken, with no before or after
        // text.
        assertEquals("Unknown Number", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void textAndInitialDelayAreSavedForSmsOnly() {
        // Seeds the call delay at 4 so the test can show that the SMS dialog leaves it untouched.
        prefs.setInitialDelayTimeCalling(4);
        SMSAlertSettingsActivity activity = Robolectric.setupActivity(SMSAlertSettingsActivity.class);
        Dialog dialog = open(activity, R.id.rlSMSTextBefore);
        ((EditText) dialog.findViewById(R.id.editText)).setText("Message from");
        dialog.findViewById(R.id.btnChange).performClick();
        // The before text is saved under the SMS key and shown in the SMS subtitle.
        assertEquals("Message from", prefs.getTextBeforeSMS());
        assertEquals("Message from", ((TextView) activity.findViewById(R.id.tvSMSTextBeforeSubtitle)).getText().toString());

        dialog = open(activity, R.id.rlInitialDelaySMS);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(7);
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(7, prefs.getInitialDelayTimeSMS());
        // Saving 7 in the SMS dialog leaves the seeded call delay at 4.
        assertEquals(4, prefs.getInitialDelayTimeCalling());
        assertEquals("7 seconds", ((TextView) activity.findViewById(R.id.tvInitialDelaySubtitleSMS)).getText().toString());
    }
}
