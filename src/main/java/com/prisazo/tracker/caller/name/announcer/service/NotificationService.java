/*
 * Watches posted notifications and, for those from a fixed set of messaging apps, speaks an
 * announcement built from the notification title and, optionally, its text. Blinking the torch
 * alongside is optional. For each matching notification, the service reads the preferences,
 * replaces the text-to-speech engine, attaches a progress listener and schedules the first speak
 * after an initial delay. onInit marks the engine ready and plays any speak that came due before
 * that. The listener's onDone stops the blinking and repeats the phrase. The fields textToSpeak,
 * repeatTimer, isReady and isSpeakPending are shared across these callbacks.
 */
package com.prisazo.tracker.caller.name.announcer.service;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.prisazo.tracker.caller.name.announcer.Utility.Utility;
import com.prisazo.tracker.caller.name.announcer.sharedPrefs.SharedPrefs;

import java.util.Locale;

public class NotificationService extends NotificationListenerService implements TextToSpeech.OnInitListener {
    TextToSpeech textToSpeech;
    Voice voice;
    String textBeforeSMS, textUnknownSMS, textAfterSMS;
    SharedPrefs mPrefs;

    /**
     * isflash is the torch state last set by mFlashTask, while isLight says whether the current
     * SMS wants blinking at all.
     */
    boolean isflash = false, isLight = false;
    // isReady is set once onInit has the engine ready; a speak due before that waits for it.
    boolean isReady = false, isSpeakPending = false;
    /**
     * Counts the speaks of the current announcement. With a repeat count of 2, the first speak
     * makes it 1, onDone speaks again to make it 2, and the next onDone sees 2 < 2 is false and
     * stops, so the phrase is heard twice.
     */
    int repeatTimer = 0;
    /**
     * Set by speakText and reused unchanged for every repeat.
     */
    String textToSpeak = "";
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the service.
     */
    Handler mHandler = new Handler();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        mPrefs = new SharedPrefs(NotificationService.this);
        String sourceApp = sbn.getPackageName();

        if (isNotificationComesFromSmsApp(sourceApp) && mPrefs.isAnnounceOnSMS()) {
            textBeforeSMS = mPrefs.getTextBeforeSMS();
            textUnknownSMS = mPrefs.getTextUnknownSMS();
            textAfterSMS = mPrefs.getTextAfterSMS();

            // Read for every SMS, so turning the flash off stops the blinking too.
            isLight = false;
            if (mPrefs.isFlashEnable()) {
                if (mPrefs.isFlashOnSMS()) {
                    isLight = true;
                }
            }

            Notification notification = sbn.getNotification();
            Bundle extras = notification.extras;
            // The title is the part spoken as the sender.
            String title = extras.getString(Notification.EXTRA_TITLE);

            String text = "";
            try {
                // If the text extra is missing, toString throws, the exception is caught, and text
                // stays empty.
                text = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new engine is made for each notification and replaces the field, so the listener
            // below and onInit act on the latest one. The one before is shut down.
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            isReady = false;
            isSpeakPending = false;
            // Passing this makes onInit run later, once the new engine has finished starting.
            textToSpeech = new TextToSpeech(NotificationService.this, this);

            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    mHandler.removeCallbacks(mFlashTask);
                    if (isflash)
                        torchToggle(false);
                    // When the repeat count is 0, the phrase is spoken again at the end of every
                    // utterance, with no counter check.
                    if (mPrefs.getAnnounceRepeatTimeSMS() == 0) {
                        textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    } else {
                        if (repeatTimer < mPrefs.getAnnounceRepeatTimeSMS()) {
                            int delay = mPrefs.getDelayBetweenAnnouncementSMS();
                            // The delay is in seconds and is turned into milliseconds for
                            // postDelayed.
                            if (delay == 0) {
                                textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                                repeatTimer = repeatTimer + 1;
                            } else {
                                // In this path the counter goes up only when the delayed speak
                                // actually runs.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                                        repeatTimer = repeatTimer + 1;
                                    }
                                }, delay * 1000);
                            }
                        }
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    Utility.logCatMsg("onError " + utteranceId);
                }
            });

            // When message content is read, title and text are joined by one space.
            if (mPrefs.isReadMessageContent())
                speakText(title + " " + text);
            else
                speakText(title);

            if (isLight) {
                // The first blink comes after 250 ms. After that mFlashTask reposts itself until
                // onDone or onDestroy removes it.
                mHandler.postDelayed(mFlashTask, 250);
            }

        }
    }

    // Blinks the torch once per second while an announcement is running
    private Runnable mFlashTask = new Runnable() {
        public void run() {
            // Flipping on every run alternates the torch: on at 250 ms, off at 1250 ms, on again
            // at 2250 ms.
            isflash = !isflash;
            torchToggle(isflash);
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Looks up the display name for a phone number through the contacts phone lookup. Only the
     * first matching row is used, and null is returned when the query gives no cursor or no row
     * matches.
     */
    public static String getContactName(final Context context, final String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        // Encoding keeps characters such as '+' or '#' inside one path segment of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String name = null;

        Cursor cursor = cr.query(uri, projection, null, null, null);

        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return name;
    }


    @Override
    public void onInit(int status) {
        Utility.logCatMsg("onInit sms" + status);
        if (status == TextToSpeech.SUCCESS) {
            if (textToSpeech != null) {
                // If the UK English data is missing or unsupported, the code only logs and skips
                // voice selection, but the engine is still marked ready below.
                int result = textToSpeech.setLanguage(Locale.UK);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Utility.logCatMsg("This language is not supported");
                } else if (mPrefs.getSpeakVoiceSMS().equals("Male")) {
                    // A male voice is one whose name holds both "#male" and "en-us". If none
                    // matches, voice ends as null and the default voice stays.
                    for (Voice tmpVoice : textToSpeech.getVoices()) {
                        // The else branch clears voice on each non-matching voice, so only a match
                        // followed by break leaves it set.
                        if (tmpVoice.getName().contains("#male")  && tmpVoice.getName().contains("en-us")) {
                            voice = tmpVoice;
                            break;
                        }else{
                            voice = null;
                        }
                    }
                    if (voice != null) {
                        textToSpeech.setVoice(voice);
                    }
                }
                // This is reached only after a successful init. If init fails, isReady stays false
                // and a pending speak never plays.
                isReady = true;
                if (isSpeakPending) {
                    isSpeakPending = false;
                    // This plays the speak that speakText deferred because the engine was not
                    // ready when its delay ran out.
                    textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    repeatTimer = repeatTimer + 1;
                }
            }
        }
    }

    private void speakText(String name) {

        // An empty title only logs, and nothing is spoken. A null name takes the unknown-sender
        // wording below.
        if (name != null && name.isEmpty()) {
            Utility.logCatMsg("Unknown Number");
        } else {
            if (name != null) {
                if (mPrefs.isAnnounceNameOrNumberOnlySMS()) {
                    textToSpeak = name;
                } else {
                    // With before text "A", name "B" and after text "C", this gives "A, B C".
                    textToSpeak = textBeforeSMS + ", " + name + " " + textAfterSMS;
                }
            } else {
                if (mPrefs.isAnnounceNameOrNumberOnlySMS()) {
                    textToSpeak = "Message from unknown";
                } else {
                    // No separator is added between the before text and the unknown text: "A" +
                    // "U" + " " + "C" gives "AU C".
                    textToSpeak = textBeforeSMS + textUnknownSMS + " " + textAfterSMS;
                }
            }

            int delay = mPrefs.getInitialDelayTimeSMS();
            // The counter is reset for every SMS so each one gets its full number of repeats.
            repeatTimer = 0;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The engine may still be starting when the delay ends. Setting the flag hands
                    // the first speak over to onInit.
                    if (!isReady) {
                        isSpeakPending = true;
                        return;
                    }
                    textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    repeatTimer = repeatTimer + 1;
                }
            }, delay * 1000);
        }
    }

    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            // Stopping cuts off any current utterance before the engine is released.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        mHandler.removeCallbacks(mFlashTask);
        // Turns the torch off if the service is destroyed while it is on.
        if (isflash)
            torchToggle(false);
        Utility.logCatMsg("On Notification Service onDestroy");
        super.onDestroy();
    }

    private void torchToggle(boolean setON) {
        // Below API 23 this method does nothing. From API 23 it drives the torch of the first
        // camera id the system lists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String cameraId = null;
            try {
                if (cameraManager != null) {
                    cameraId = cameraManager.getCameraIdList()[0];
                }
                if (cameraManager != null) {
                    if (setON) {
                        cameraManager.setTorchMode(cameraId, true);
                    } else {
                        cameraManager.setTorchMode(cameraId, false);
                    }
                }

            } catch (CameraAccessException e) {
                // A camera access failure is ignored, so the torch simply keeps its state.
                e.getMessage();
            }
        }
    }

    /*Define supported sms app*/
    private boolean isNotificationComesFromSmsApp(String name) {
        // Only exact matches on twelve package names count as SMS apps. Any other source,
        // including variants of these names, is ignored.
        if (name.equals("com.android.mms") ||
                name.equals("com.google.android.apps.messaging") ||
                name.equals("com.jb.gosms") ||
                name.equals("com.messaging.textrasms.manager") ||
                name.equals("com.thinkyeah.message") ||
                name.equals("com.banana.studio.sms") ||
                name.equals("com.textra") ||
                name.equals("com.promessage.message") ||
                name.equals("com.link.messages.sms") ||
                name.equals("com.contapps.android.messaging") ||
                name.equals("com.p1.chompsms") ||
                name.equals("com.samsung.android.messaging")) {
            return true;
        }
        return false;
    }
}
