/*
 * Posts notifications straight into NotificationService and uses the speech and camera shadows to
 * check what is spoken, when, how often, in which voice and with what torch state. Each test sets
 * SharedPrefs first and then calls notify or post. notify posts the notification and picks up the
 * speech engine made for it, and post also reports that engine ready. Speech waits for that ready
 * report. spokenAfter moves the main looper forward before it reads the engine's spoken list.
 */
package com.prisazo.tracker.caller.name.announcer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private static final String MESSAGES = "com.google.android.apps.messaging";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPrefs prefs = new SharedPrefs(app);
    private final NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

    @Before
    public void setUpPhone() {
        // Every test starts on a phone that has the UK locale available and SMS announcing on.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        prefs.setAnnounceOnSMS(true);
    }

    /** An app posts a notification, and a new speech engine is made for it. */
    private TextToSpeech notify(String packageName, String title) {
        Notification notification = new Notification.Builder(app, "sms")
                .setContentTitle(title).setContentText("See you at 6").build();
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                notification, Process.myUserHandle(), null, 0));
        // The shadow keeps the last engine made in the test, so null means no engine has been made
        // yet. A check that a post was ignored is only meaningful before any engine exists.
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /** As notify, and the engine then gets ready. */
    private TextToSpeech post(String packageName, String title) {
        TextToSpeech tts = notify(packageName, title);
        if (tts != null) {
            // This step is skipped when no engine was made, so post on an ignored notification
            // returns null without failing.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return tts;
    }

    private static List<String> spokenAfter(TextToSpeech tts, long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return shadowOf(tts).getSpokenTextList();
    }

    @Test
    public void smsFromListedAppIsAnnouncedAfterTheInitialDelay() {
        TextToSpeech tts = post(MESSAGES, "Alice");
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
        // Nothing is spoken the moment the engine is ready. One second later the title is spoken
        // once, with no preferences beyond SMS announcing set.
        assertEquals(Collections.singletonList("SMS From , Alice Thank you."), spokenAfter(tts, 1));
    }

    @Test
    public void withNoInitialDelayTheSmsWaitsForItsEngineAndTheOneBeforeIsShutDown() {
        prefs.setInitialDelayTimeSMS(0);
        TextToSpeech first = post(MESSAGES, "Alice");
        TextToSpeech tts = notify(MESSAGES, "Bob");
        // The second notification shuts the first engine down as soon as it is posted, before its
        // own engine is ready.
        assertTrue(shadowOf(first).isShutdown());
        // With no initial delay, nothing is spoken until onInit reports success. The text then
        // follows on that report without any looper idling.
        assertTrue(spokenAfter(tts, 0).isEmpty());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("SMS From , Bob Thank you.", shadowOf(tts).getSpokenTextList().get(0));
    }

    @Test
    public void otherAppsAndSmsOffAreNotSpoken() {
        // Two posts are ignored: one from a package outside the listed one, and one from the
        // listed package with SMS announcing off. Both run before any engine exists, so the nulls
        // are meaningful.
        assertNull(post("com.example.chat", "Alice"));
        prefs.setAnnounceOnSMS(false);
        assertNull(post(MESSAGES, "Alice"));
    }

    @Test
    public void readContentAndNameOnly() {
        prefs.setReadMessageContent(true);
        assertEquals("SMS From , Alice See you at 6 Thank you.", spokenAfter(post(MESSAGES, "Alice"), 1).get(0));
        prefs.setReadMessageContent(false);
        prefs.setAnnounceNameOrNumberOnlySMS(true);
        // Name-only mode replaces the whole sentence with just the title.
        assertEquals("Alice", spokenAfter(post(MESSAGES, "Alice"), 1).get(0));
    }

    @Test
    public void everySmsRepeatsAsSet() {
        prefs.setAnnounceRepeatTimeSMS(2);
        prefs.setDelayBetweenAnnouncementSMS(3);
        TextToSpeech first = post(MESSAGES, "Alice");
        // With repeat 2 and a gap of 3 s, only the first announcement, made at the 1 s mark, is in
        // by 3 s. By 13 s the second, which comes after the gap, is in too.
        assertEquals(1, spokenAfter(first, 3).size());
        assertEquals(2, spokenAfter(first, 10).size());
        assertEquals(Arrays.asList("SMS From , Bob Thank you.", "SMS From , Bob Thank you."),
                spokenAfter(post(MESSAGES, "Bob"), 10));
    }

    @Test
    public void maleVoiceIsChosen() {
        Voice male = new Voice("en-us-x-iom#male_1-local", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-iob#female_1-local", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        ShadowTextToSpeech.addVoice(male);
        // The female voice is added first, yet the male one is the engine's current voice right
        // after it reports ready.
        assertEquals(male, shadowOf(post(MESSAGES, "Alice")).getCurrentVoice());
    }

    @Test
    public void torchBlinksWhileSpeakingAndGoesOffAfter() {
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        prefs.setFlash(true);
        prefs.setFlashOnSMS(true);
        TextToSpeech tts = post(MESSAGES, "Alice");
        // The torch is already on 250 ms into the 1 s initial delay.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // Once the title has been spoken at the 1 s mark the torch is off, and it stays off for
        // the next 5 s.
        spokenAfter(tts, 1);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(shadowOf(camera).getTorchMode("0"));

        // Flash on SMS turned off: the next SMS, spoken after 3 s, leaves the torch off.
        prefs.setFlashOnSMS(false);
        prefs.setInitialDelayTimeSMS(3);
        post(MESSAGES, "Bob");
        // 1250 ms is past the point where the torch was on for the first message, yet with flash
        // on SMS off it stays off.
        ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }
}
