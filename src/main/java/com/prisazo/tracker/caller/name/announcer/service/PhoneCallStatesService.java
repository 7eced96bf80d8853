/*
 * Runs as a foreground service that speaks the ringing caller's contact name, or an unknown-caller
 * phrase, and can blink the camera torch while the phone rings. Message texts, the flash choice
 * and a ring-volume snapshot are read once in onCreate, while the repeat count, delays and
 * volume-reduction flag are re-read from SharedPrefs each time they are used. speakText builds
 * textToSpeak and schedules the first utterance; the utterance listener then lowers and restores
 * the ring volume and schedules repeats through the shared repeatTimer. The call-state listener is
 * registered only in onInit, so nothing is announced until the speech engine has started with a
 * supported language.
 */
package com.prisazo.tracker.caller.name.announcer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.prisazo.tracker.caller.name.announcer.R;
import com.prisazo.tracker.caller.name.announcer.Utility.Utility;
import com.prisazo.tracker.caller.name.announcer.activity.App;
import com.prisazo.tracker.caller.name.announcer.activity.MainActivity;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;

import java.util.Locale;

public class PhoneCallStatesService extends Service implements TextToSpeech.OnInitListener {
    /**
     * The three texts are copied from preferences only in onCreate, so later edits to them take
     * effect only after the service is created again.
     */
    public String textBeforeCalling;
    public String textUnknownCalling;
    public String textAfterCalling;
    TextToSpeech textToSpeech;
    /**
     * Set true on OFFHOOK and false on IDLE.
     */
    private boolean isOnCall;
    SharedPrefs mPrefs;
    private TelephonyManager telephonyManager;
    private PhoneStateListener listener;
    /**
     * True only when both the flash and flash-on-call preferences are on; it decides whether
     * ringing starts mFlashTask.
     */
    boolean isLight = false;
    AudioManager audioManager;
    Voice voice;
    /**
     * Last torch state set by mFlashTask; stopFlashing and onDestroy switch the torch off only
     * when this is true.
     */
    boolean isflash = false;
    Handler mHandler = new Handler();
    /**
     * Shared by speakText and the repeat logic in onDone, so every repeat speaks the text built
     * for the most recent ringing call.
     */
    String textToSpeak = "";
    /**
     * Counts utterances spoken for the current ring; speakText resets it to 0 and each speak call
     * it schedules adds 1.
     */
    int repeatTimer = 0;
    /**
     * Ring volume captured once in onCreate; it is restored after each utterance, and a value of 0
     * turns off all announcements in speakText and onDone.
     */
    int currentVolumeLevel = 0;
    int currentHalfVolumeLevel = 0;
    int notificationId = 1;
    NotificationCompat.Builder mBuilder;
    NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Utility.logCatMsg("On Service Start");
        isOnCall = false;
        mPrefs = new SharedPrefs(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        textBeforeCalling = mPrefs.getTextBeforeCalling();
        textUnknownCalling = mPrefs.getTextUnknownCalling();
        textAfterCalling = mPrefs.getTextAfterCalling();
        if (mPrefs.isFlashEnable()) {
            if (mPrefs.isFlashOnCall()) {
                isLight = true;
            }
        }
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        //to calculate volume levels for reducing ring
        currentVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // Lowers the ring to roughly 60 percent during speech, for example a level of 7 becomes
        // (int) (7 / 1.7) = 4.
        currentHalfVolumeLevel = (int) (currentVolumeLevel / 1.7);

        textToSpeech = new TextToSpeech(this, this);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Called when each utterance starts, so the ring is lowered for every repeat, not
                // only the first.
                if (mPrefs.isReduceRingVolumeCalling()) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, currentHalfVolumeLevel, 0);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                // With a repeat count of 2, the first speak sets repeatTimer to 1, the next onDone
                // speaks again and sets it to 2, and the following onDone sees 2 < 2 fail, so two
                // utterances are heard in total.
                if (currentVolumeLevel != 0) {
                    // A count of 0 starts a new utterance each time one finishes, with no limit
                    // from repeatTimer.
                    if (mPrefs.getAnnounceRepeatTimeCalling() == 0) {
                        textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    } else {
                        if (repeatTimer < mPrefs.getAnnounceRepeatTimeCalling()) {
                            int delayTime = mPrefs.getDelayBetweenAnnouncementCalling();
                            if (delayTime == 0) {
                                textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                                repeatTimer++;
                            } else {
                                // The delay preference is in seconds, so 3 posts the repeat 3000
                                // ms later on the main thread; the ring volume is restored below
                                // before that repeat starts.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                                        repeatTimer++;
                                    }
                                }, delayTime * 1000);
                            }
                        }
                    }
                }
                // Restores the snapshot from onCreate, not the volume at the moment speech
                // started.
                if (mPrefs.isReduceRingVolumeCalling()) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, currentVolumeLevel, 0);
                }
            }

            @Override
            public void onError(String utteranceId) {
                Utility.logCatMsg("onError " + utteranceId);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        return START_NOT_STICKY;
    }

    /**
     * Looks up the phone number in the contacts provider and returns the display name of the first
     * matching row, or null when the query gives no cursor or no rows.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }

    // Blinks the torch once per second while the phone is ringing
    private Runnable mFlashTask = new Runnable() {
        public void run() {
            // Each run flips the state and reposts itself, so the torch is on for one second and
            // off for the next until the task is removed.
            isflash = !isflash;
            torchToggle(isflash);
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Removes the pending toggle first so the task cannot turn the torch back on after it is
     * switched off here.
     */
    private void stopFlashing() {
        mHandler.removeCallbacks(mFlashTask);
        if (isflash) {
            isflash = false;
            torchToggle(false);
        }
    }

    private void torchToggle(boolean isOn) {
        // setTorchMode exists from API 23; on older versions the torch is never changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            try {
                String cameraId = null;
                if (cameraManager != null) {
                    // Uses the first camera id the system lists.
                    cameraId = cameraManager.getCameraIdList()[0];
                }
                if (cameraManager != null) {
                    if (isOn) {
                        cameraManager.setTorchMode(cameraId, true);
                    } else {
                        cameraManager.setTorchMode(cameraId, false);
                    }
                }
            } catch (CameraAccessException e) {
                // A CameraAccessException is caught, so an unavailable camera leaves the torch
                // state as it was without ending the service.
                e.getMessage();
            }
        }
    }

    @Override
    public void onInit(int status) {
        // Only a successful engine start with a usable UK English language goes on to register the
        // call listener; otherwise no call is ever announced.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.UK);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Utility.logCatMsg("This language is not supported");
            } else {
                // For the "Male" setting, takes the first voice whose name contains both "#male"
                // and "en-us"; if none matches, voice stays null and the engine default is kept.
                if (mPrefs.getSpeakVoiceCalling().equals("Male")) {
                    for (Voice tmpVoice : textToSpeech.getVoices()) {
                        if (tmpVoice.getName().contains("#male") && tmpVoice.getName().contains("en-us")) {
                            voice = tmpVoice;
                            break;
                        } else {
                            voice = null;
                        }
                    }
                    if (voice != null) {
                        textToSpeech.setVoice(voice);
                    }

                }
                listener = new PhoneStateListener() {


                    @Override
                    public void onCallStateChanged(int state, String number) {
                        switch (state) {

                            // Ringing triggers the announcement, and the flash starts 250 ms later
                            // when isLight is set.
                            case TelephonyManager.CALL_STATE_RINGING:
                                speakText(number);
                                if (isLight) {
                                    mHandler.postDelayed(mFlashTask, 250);
                                }
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                isOnCall = true;
                                stopFlashing();
                                break;
                            case TelephonyManager.CALL_STATE_IDLE:
                                if (isOnCall) {
                                    isOnCall = false;
                                }
                                stopFlashing();
                                break;
                        }
                    }
                };

                // From here the system delivers call-state changes to the listener; onDestroy
                // removes it with LISTEN_NONE.
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        }
    }

    private void speakText(String number) {
        // An empty number returns at once, so nothing is spoken for that ring.
        if (number != null) {
            if (number.isEmpty()) {
                return;
            }
        }
        String name = getContactName(this, number);
        if (name != null) {
            if (mPrefs.isAnnounceNameOrNumberOnlyCalling()) {
                textToSpeak = name;
            } else {
                // With default texts and a known contact this gives "Hello, <name> is calling
                // you".
                textToSpeak = textBeforeCalling + ", " + name + " " + textAfterCalling;
            }

        } else {
            if (mPrefs.isAnnounceNameOrNumberOnlyCalling()) {
                // In name-only mode an unknown caller gets this fixed phrase, and textUnknownCalling
                // is not used.
                textToSpeak = "Unknown is Calling";
            } else {
                // The before text and the unknown text are joined directly, with a space added
                // only before the after text.
                textToSpeak = textBeforeCalling + textUnknownCalling + " " + textAfterCalling;
            }
        }
        // The initial delay is in seconds; the default of 1 posts the first utterance 1000 ms
        // after ringing.
        int initialDelay = mPrefs.getInitialDelayTimeCalling();
        repeatTimer = 0;

        // A ring volume of 0 at service creation skips speech entirely, so a silent ringer stays
        // silent.
        if (currentVolumeLevel != 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    repeatTimer++;
                }
            }, initialDelay * 1000);
        }

    }

    /**
     * Unregisters the listener before shutting the engine so no new ring can call speak on a
     * shut-down engine.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (telephonyManager != null) {
            if (listener != null) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
        }
        listener = null;
        mHandler.removeCallbacks(mFlashTask);

        if (isflash) {
            torchToggle(false);
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        Utility.logCatMsg("On Call Service onDestroy");

    }

    /**
     * Promotes the service to the foreground with an ongoing, low-priority, silent notification
     * that opens MainActivity when tapped.
     */
    public void showNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this, App.CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setOngoing(true)
                .setDefaults(0)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(resultPendingIntent)
                .setContentTitle("Caller Name Announcer")
                .setContentText("Caller name announcer is running..");

        // Reusing notificationId means repeated start commands replace the same notification
        // rather than adding new ones.
        startForeground(notificationId, mBuilder.build());
    }

}
