/*
 * Runs the ringing path end to end. A phone-state broadcast goes to the receiver, the intent it
 * starts is used to build PhoneCallStatesService, and the test then drives the telephony, looper
 * and speech shadows. setUpPhone installs a one-contact provider, grants three permissions, sets
 * ring volume to 7, adds camera "0" and makes the UK locale available. ringStartsService must run
 * before ring, because it stores the ready engine in tts, which ring reads. ring sets a ringing
 * call, moves the clock and returns that engine's spoken list, which keeps growing across rings.
 */
package com.prisazo.tracker.caller.name.announcer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.prisazo.tracker.caller.name.announcer.activity.App;
import com.prisazo.tracker.caller.name.announcer.activity.MainActivity;
import com.prisazo.tracker.caller.name.announcer.receiver.PhoneCallReceiver;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallStatesServiceTest {
    private static final String ALICE = "5551234";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPrefs prefs = new SharedPrefs(app);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    /**
     * Set by ringStartsService and read by ring. It stays null until a test starts the service.
     */
    private TextToSpeech tts;

    /** The phone's contacts: one, Alice. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor uses the caller's projection, and its single row has one value, so it
            // fits a query for one column. Any number other than ALICE gets an empty cursor, which
            // the service announces as an unknown caller.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The match is on the URI's last path segment, so the looked-up number must come last.
            if (ALICE.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUpPhone() {
        // Registered under the contacts authority, so the service's contact lookups reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // Volume 7 is the level the volume test expects the ring to drop from and return to.
        audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
    }

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    /** The phone rings: the receiver starts the service, and the speech engine gets ready. */
    private ServiceController<PhoneCallStatesService> ringStartsService() {
        new PhoneCallReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // The receiver only asks for the service to start. The service is then built from that
        // same intent, so whatever it carries reaches onStartCommand.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<PhoneCallStatesService> controller = Robolectric.buildService(PhoneCallStatesService.class, started).create().startCommand(0, 1);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return controller;
    }

    private List<String> ring(String number, long millis) {
        // Each call sets a fresh ringing state with the number, and the later tests expect each
        // one to add another round of announcements.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return shadowOf(tts).getSpokenTextList();
    }

    @Test
    public void ringFromStoredContactIsAnnouncedByName() {
        PhoneCallStatesService service = ringStartsService().get();
        // The foreground notification must use App's channel, show the running text and open
        // MainActivity when tapped, and that channel must exist in the NotificationManager.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(App.CHANNEL_ID, notification.getChannelId());
        assertEquals("Caller name announcer is running..", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel(App.CHANNEL_ID) != null);

        // Nothing is spoken at 900 ms, and the next 100 ms brings both copies at once.
        assertTrue(ring(ALICE, 900).isEmpty());
        // Spoken after the initial delay of 1 s, twice by default.
        assertEquals(Collections.nCopies(2, "Hello, Alice is calling you"), ring(ALICE, 100));
    }

    @Test
    public void unknownCallerAndNameOnlyTexts() {
        prefs.setAnnounceRepeatTimeCalling(1);
        ringStartsService();
        // With repeat set to 1, each ring adds one entry, so indexes 0, 1 and 2 pick one entry
        // from each of the three rings in turn. An unknown number is read with no space after
        // Hello.
        assertEquals("HelloUnknown Number is calling you", ring("5550000", 1000).get(0));
        prefs.setAnnounceNameOrNumberOnlyCalling(true);
        // Name-only mode speaks the stored name alone, and a shorter phrase for an unknown number.
        assertEquals("Alice", ring(ALICE, 1000).get(1));
        assertEquals("Unknown is Calling", ring("5550000", 1000).get(2));
    }

    @Test
    public void eachRingRepeatsAsSetWithTheDelayBetween() {
        prefs.setAnnounceRepeatTimeCalling(3);
        prefs.setDelayBetweenAnnouncementCalling(2);
        prefs.setInitialDelayTimeCalling(0);
        ringStartsService();
        // With repeat 3, a 2 s gap and no initial delay, the first announcement comes at 0 ms and
        // the second not before 2000 ms, so only one is in at 1999 ms. All three are in by 10 s,
        // and a second ring adds three more for 6.
        assertEquals(1, ring(ALICE, 0).size());
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(3, shadowOf(tts).getSpokenTextList().size());
        assertEquals(6, ring(ALICE, 10000).size());
    }

    @Test
    public void ringVolumeDropsWhileSpeakingOnlyWhenSet() {
        ringStartsService();
        // Utterance progress is driven by hand. A start lowers the ring volume from 7 to 4, and
        // done restores 7.
        shadowOf(tts).getUtteranceProgressListener().onStart("utteranceId");
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        shadowOf(tts).getUtteranceProgressListener().onDone("utteranceId");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));

        // With reducing ring volume turned off, a start leaves the volume at 7.
        prefs.setReduceRingVolumeCalling(false);
        shadowOf(tts).getUtteranceProgressListener().onStart("utteranceId");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void torchBlinksUntilAnsweredAndDestroyReleasesAll() {
        prefs.setFlash(true);
        prefs.setFlashOnCall(true);
        ServiceController<PhoneCallStatesService> controller = ringStartsService();
        // The torch blinks: on at 250 ms, off at 1250 ms and on again at 2250 ms.
        ring(ALICE, 250);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(camera).getTorchMode("0"));

        // Answering the call stops the blinking, and 5 s later the torch is off.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(shadowOf(camera).getTorchMode("0"));

        ring(ALICE, 1250);
        // Destroy comes during a ring. It shuts the engine down and turns the torch off, and a
        // later ring adds nothing to that engine's list.
        controller.destroy();
        assertTrue(shadowOf(tts).isShutdown());
        assertFalse(shadowOf(camera).getTorchMode("0"));
        int spoken = shadowOf(tts).getSpokenTextList().size();
        assertEquals(spoken, ring(ALICE, 5000).size());
    }

    @Test
    public void receiverStopsServiceOnOtherStatesAndDoesNothingWhenOff() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PhoneCallStatesService.class);
        // The service is listed as running before the idle broadcast, and the receiver answers
        // that broadcast with a stop request for this class.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new PhoneCallReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        // getNextStoppedService consumes the entry, so the later null check sees only stops made
        // after this one.
        assertEquals(PhoneCallStatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        prefs.setAnnounceOnCall(false);
        // With call announcing off, an off-hook broadcast causes no stop while the service is
        // still listed as running. A ringing broadcast with nothing running starts nothing.
        new PhoneCallReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        new PhoneCallReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
