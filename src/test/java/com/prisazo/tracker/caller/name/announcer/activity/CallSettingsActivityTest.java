/*
 * Drives CallSettingsActivity on Robolectric and checks that each switch, row and dialog writes
 * the matching SharedPrefs value and updates the screen. JUnit builds a new test instance per
 * method, so each test gets a freshly created activity and prefs from the field initialisers. The
 * tests lean on the stored defaults: announcing and ring-volume reduction on, "Hello" and "is
 * calling you" as the texts, and a delay between announcements of 0.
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallSettingsActivityTest {
    private final CallSettingsActivity activity = Robolectric.setupActivity(CallSettingsActivity.class);
    /**
     * Reads the same preferences the activity writes, so the assertions see what the UI stored.
     */
    private final SharedPrefs prefs = new SharedPrefs(activity);

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs the work the click queued, so the dialog is showing before the
     * latest one is fetched.
     */
    private static Dialog open(CallSettingsActivity activity, int row) {
        activity.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void switchesVoiceRepeatAndTestWork() {
        Switch master = activity.findViewById(R.id.switchCallAnnounce);
        // The first click turns the master switch off, which shows the default was on; the repeat
        // row greys out with it.
        master.performClick();
        assertFalse(prefs.isAnnounceOnCall());
        assertFalse(activity.findViewById(R.id.rlCallRepeatTime).isEnabled());
        master.performClick();
        assertTrue(prefs.isAnnounceOnCall());
        assertTrue(activity.findViewById(R.id.rlCallRepeatTime).isEnabled());

        // Name-only mode disables the before and after text rows; a second click enables them
        // again.
        activity.findViewById(R.id.rlCallAnnounceNameOnly).performClick();
        assertTrue(prefs.isAnnounceNameOrNumberOnlyCalling());
        assertTrue(((Switch) activity.findViewById(R.id.switchCallAnnounceNameOnly)).isChecked());
        assertFalse(activity.findViewById(R.id.rlCallTextBefore).isEnabled());
        assertFalse(activity.findViewById(R.id.rlCallTextAfter).isEnabled());
        activity.findViewById(R.id.rlCallAnnounceNameOnly).performClick();
        assertTrue(activity.findViewById(R.id.rlCallTextBefore).isEnabled());

        Switch reduce = activity.findViewById(R.id.switchReduceRingVolume);
        reduce.performClick();
        assertFalse(prefs.isReduceRingVolumeCalling());
        assertFalse(reduce.isChecked());

        activity.findViewById(R.id.radioBtnFemale).performClick();
        assertEquals("Female", prefs.getSpeakVoiceCalling());
        activity.findViewById(R.id.radioBtnMale).performClick();
        assertEquals("Male", prefs.getSpeakVoiceCalling());

        ((AlertDialog) open(activity, R.id.rlCallRepeatTime)).getListView().performItemClick(null, 2, 2);
        assertEquals(3, prefs.getAnnounceRepeatTimeCalling());
        assertEquals("3 times", text(R.id.tvCallRepeatSubtitle));

        // "Test" speaks the sample once the engine is ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        activity.findViewById(R.id.rlTestAnnouncerVoice).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Firing onInit with SUCCESS by hand makes the engine ready, which is when the sample is
        // spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The expected text is the default before text, the unknown-number label and the default
        // after text, joined exactly as the activity joins them.
        assertEquals("Hello, Unknown Numberis calling you", shadowOf(tts).getLastSpokenText());
        // A second tap shuts down the first tap's engine.
        activity.findViewById(R.id.rlTestAnnouncerVoice).performClick();
        assertTrue(shadowOf(tts).isShutdown());

        // A RoboMenuItem carrying android.R.id.home acts as the toolbar's up arrow.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textDialogsChangeOrCancel() {
        Dialog dialog = open(activity, R.id.rlCallTextBefore);
        EditText editText = dialog.findViewById(R.id.editText);
        // The dialog opens filled with the stored before text.
        assertEquals("Hello", editText.getText().toString());
        editText.setText("Hi");
        dialog.findViewById(R.id.btnChange).performClick();
        assertEquals("Hi", prefs.getTextBeforeCalling());
        assertEquals("Hi", text(R.id.tvCallTextBeforeSubtitle));
        // ShadowToast keeps the latest toast, which confirms the save.
        assertEquals("Text Changed", ShadowToast.getTextOfLatestToast());

        dialog = open(activity, R.id.rlCallTextAfter);
        ((EditText) dialog.findViewById(R.id.editText)).setText("rings");
        // Cancel leaves the stored after text at its default even though the field was edited.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals("is calling you", prefs.getTextAfterCalling());

        dialog = open(activity, R.id.rlCallTextAfter);
        ((EditText) dialog.findViewById(R.id.editText)).setText("");
        dialog.findViewById(R.id.btnChange).performClick();
        // An empty text is stored as it is, not rejected and not replaced by the default.
        assertEquals("", prefs.getTextAfterCalling());
    }

    @Test
    public void initialDelaySavesForCallsAndCancelKeepsTheDelay() {
        Dialog dialog = open(activity, R.id.rlInitialDelayCall);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(5);
        // The label follows the seek bar before anything is saved: progress 5 reads "5 seconds".
        assertEquals("5 seconds", ((TextView) dialog.findViewById(R.id.tvSecond)).getText().toString());
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(5, prefs.getInitialDelayTimeCalling());
        // The call dialog writes only the call delay; the SMS delay keeps its default of 1.
        assertEquals(1, prefs.getInitialDelayTimeSMS());
        assertEquals("5 seconds", text(R.id.tvInitialDelaySubtitleCall));

        dialog = open(activity, R.id.rlCallDelayBetween);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(3);
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel after moving the bar to 3 keeps the delay at 0, both in prefs and in the
        // subtitle.
        assertEquals(0, prefs.getDelayBetweenAnnouncementCalling());
        assertEquals("0 seconds", text(R.id.tvCallDelayBetweenSubtitle));
    }
}
