/*
 * Wraps one private SharedPreferences file, "callerNameAnnouncer", with a typed getter and setter
 * for each setting: call announcement options, SMS announcement options, flash options and a few
 * app flags and counters. Each getter supplies its own default when the key has never been
 * written, and each setter writes a single key and commits it at once. Getter and setter of one
 * setting must use the same key string, since that string is the only link between them and to
 * data already stored on the device.
 */
package com.prisazo.tracker.caller.name.announcer.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    /**
     * Both fields stay null when the constructor gets a null context, and then any getter or
     * setter throws NullPointerException.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public SharedPrefs(Context context) {
        if (context != null) {
            // MODE_PRIVATE limits the file to this app; every SharedPrefs instance built from any
            // Context reads and writes the same file.
            prefs = context.getSharedPreferences("callerNameAnnouncer", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public void setTextBeforeCalling(String textBeforeCalling) {
        // commit writes to disk synchronously on the calling thread and returns a success flag
        // that the setters ignore; the value is readable through prefs right after.
        editor.putString("textBeforeCalling", textBeforeCalling);
        editor.commit();
    }

    public String getTextBeforeCalling() {
        // Defaults to "Hello", which the service puts before the caller's name.
        return prefs.getString("textBeforeCalling", "Hello");
    }

    public void setTextAfterCalling(String textAfterCalling) {
        editor.putString("textAfterCalling", textAfterCalling);
        editor.commit();
    }

    public String getTextAfterCalling() {
        return prefs.getString("textAfterCalling", "is calling you");
    }

    /**
     * The key starts with a capital T, unlike "textBeforeCalling"; changing its case would make
     * the getter miss values already saved.
     */
    public void setTextUnknownCalling(String TextUnknownCalling) {
        editor.putString("TextUnknownCalling", TextUnknownCalling);
        editor.commit();
    }

    public String getTextUnknownCalling() {
        return prefs.getString("TextUnknownCalling", "Unknown Number");
    }

    public void setSpeakVoiceCalling(String SpeakVoiceCalling) {
        editor.putString("SpeakVoiceCalling", SpeakVoiceCalling);
        editor.commit();
    }

    public String getSpeakVoiceCalling() {
        // The service compares this value with "Male" using equals, so any other stored string
        // leaves the engine's default voice.
        return prefs.getString("SpeakVoiceCalling", "Male");
    }

    public boolean isReduceRingVolumeCalling() {
        // Defaults to true, so the ring is lowered during announcements until the user turns it
        // off.
        return prefs.getBoolean("reduceRingVolumeCalling", true);
    }

    public void setReduceRingVolumeCalling(boolean reduceRingVolumeCalling) {
        editor.putBoolean("reduceRingVolumeCalling", reduceRingVolumeCalling);
        editor.commit();
    }

    public void setAnnounceNameOrNumberOnlyCalling(boolean AnnounceNameOrNumberOnlyCalling) {
        editor.putBoolean("AnnounceNameOrNumberOnlyCalling", AnnounceNameOrNumberOnlyCalling);
        editor.commit();
    }

    public boolean isAnnounceNameOrNumberOnlyCalling() {
        // When true the service speaks only the contact name, or a fixed phrase for unknown
        // callers, without the before and after texts.
        return prefs.getBoolean("AnnounceNameOrNumberOnlyCalling", false);
    }

    public int getInitialDelayTimeCalling() {
        // Delay in seconds before the first call announcement; the service multiplies it by 1000,
        // so the default 1 means 1000 ms.
        return prefs.getInt("InitialDelayTimeCalling", 1);
    }

    public void setDelayBetweenAnnouncementCalling(int DelayBetweenAnnouncementCalling) {
        editor.putInt("DelayBetweenAnnouncementCalling", DelayBetweenAnnouncementCalling);
        editor.commit();
    }

    public int getDelayBetweenAnnouncementCalling() {
        // Seconds between repeated call announcements; the default 0 repeats as soon as the
        // previous utterance finishes.
        return prefs.getInt("DelayBetweenAnnouncementCalling", 0);
    }

    public void setAnnounceRepeatTimeCalling(int AnnounceRepeatTimeCalling) {
        editor.putInt("AnnounceRepeatTimeCalling", AnnounceRepeatTimeCalling);
        editor.commit();
    }

    public int getAnnounceRepeatTimeCalling() {
        // Total utterances per ring; the default 2 gives the first announcement plus one repeat,
        // and 0 repeats without limit.
        return prefs.getInt("AnnounceRepeatTimeCalling", 2);
    }

    public void setAnnounceOnCall(boolean AnnounceOnCall) {
        editor.putBoolean("AnnounceOnCall", AnnounceOnCall);
        editor.commit();
    }

    public boolean isAnnounceOnCall() {
        // Defaults to true, unlike isAnnounceOnSMS, which defaults to false.
        return prefs.getBoolean("AnnounceOnCall", true);
    }



    public void setTextBeforeSMS(String textBeforeSMS) {
        editor.putString("textBeforeSMS", textBeforeSMS);
        editor.commit();
    }

    public String getTextBeforeSMS() {
        return prefs.getString("textBeforeSMS", "SMS From ");
    }

    public void setTextAfterSMS(String textAfterSMS) {
        editor.putString("textAfterSMS", textAfterSMS);
        editor.commit();
    }

    public String getTextAfterSMS() {
        return prefs.getString("textAfterSMS", "Thank you.");
    }

    public void setTextUnknownSMS(String TextUnknownSMS) {
        editor.putString("TextUnknownSMS", TextUnknownSMS);
        editor.commit();
    }

    public String getTextUnknownSMS() {
        return prefs.getString("TextUnknownSMS", "Unknown Number");
    }

    public void setSpeakVoiceSMS(String SpeakVoiceSMS) {
        editor.putString("SpeakVoiceSMS", SpeakVoiceSMS);
        editor.commit();
    }

    public String getSpeakVoiceSMS() {
        return prefs.getString("SpeakVoiceSMS", "Male");
    }

    public boolean isReadMessageContent() {
        return prefs.getBoolean("readMessageContent", false);
    }

    public void setReadMessageContent(boolean readMessageContent) {
        editor.putBoolean("readMessageContent", readMessageContent);
        editor.commit();
    }

    public void setAnnounceNameOrNumberOnlySMS(boolean AnnounceNameOrNumberOnlySMS) {
        editor.putBoolean("AnnounceNameOrNumberOnlySMS", AnnounceNameOrNumberOnlySMS);
        editor.commit();
    }

    public boolean isAnnounceNameOrNumberOnlySMS() {
        return prefs.getBoolean("AnnounceNameOrNumberOnlySMS", false);
    }

    public int getInitialDelayTimeSMS() {
        return prefs.getInt("InitialDelayTimeSMS", 1);
    }

    public void setDelayBetweenAnnouncementSMS(int DelayBetweenAnnouncementSMS) {
        editor.putInt("DelayBetweenAnnouncementSMS", DelayBetweenAnnouncementSMS);
        editor.commit();
    }

    public int getDelayBetweenAnnouncementSMS() {
        return prefs.getInt("DelayBetweenAnnouncementSMS", 0);
    }

    public void setAnnounceRepeatTimeSMS(int AnnounceRepeatTimeSMS) {
        editor.putInt("AnnounceRepeatTimeSMS", AnnounceRepeatTimeSMS);
        editor.commit();
    }

    public int getAnnounceRepeatTimeSMS() {
        // SMS announcements default to one utterance, where calls default to two.
        return prefs.getInt("AnnounceRepeatTimeSMS", 1);
    }

    public void setAnnounceOnSMS(boolean AnnounceOnSMS) {
        editor.putBoolean("AnnounceOnSMS", AnnounceOnSMS);
        editor.commit();
    }

    public boolean isAnnounceOnSMS() {
        return prefs.getBoolean("AnnounceOnSMS", false);
    }

    public void setFlash(boolean flash) {
        editor.putBoolean("flash", flash);
        editor.commit();
    }

    public boolean isFlashEnable() {
        // Reads the key "flash"; the service flashes on a call only when this and isFlashOnCall
        // are both true.
        return prefs.getBoolean("flash", false);
    }

    public void setFlashOnCall(boolean flashOnCall) {
        editor.putBoolean("flashOnCall", flashOnCall);
        editor.commit();
    }

    public boolean isFlashOnCall() {
        return prefs.getBoolean("flashOnCall", false);
    }

    public void setFlashOnSMS(boolean flashOnSMS) {
        editor.putBoolean("flashOnSMS", flashOnSMS);
        editor.commit();
    }

    public boolean isFlashOnSMS() {
        return prefs.getBoolean("flashOnSMS", false);
    }

    public boolean isPrivacyPolicyLinkChecked() {
        return prefs.getBoolean("privacyPolicy", false);
    }

    public void setPrivacyPolicyLinkChecked(boolean privacyPolicyLinkChecked) {
        editor.putBoolean("privacyPolicy", privacyPolicyLinkChecked);
        editor.commit();
    }


    public boolean isRewardedVideoOpen() {
        return prefs.getBoolean("rewarded", false);
    }

    public void setRewardedVideoClick(boolean rewardedVideoClick) {
        editor.putBoolean("rewarded", rewardedVideoClick);
        editor.commit();
    }

    public void setRateClickCount(int rateClickCount) {
        editor.putInt("rateCount", rateClickCount);
        editor.commit();
    }

    public int getRateClickCount() {
        // Both counters default to 1 rather than 0 when never set.
        return prefs.getInt("rateCount", 1);
    }

    public void setCount(int count) {
        editor.putInt("count", count);
        editor.commit();
    }

    public int getCount() {
        return prefs.getInt("count", 1);
    }

    public void setInitialDelayTimeCalling(int initialDelayTime) {
        // Writes the same "InitialDelayTimeCalling" key that getInitialDelayTimeCalling reads,
        // with the value in seconds.
        editor.putInt("InitialDelayTimeCalling", initialDelayTime);
        editor.commit();
    }

    public void setInitialDelayTimeSMS(int initialDelayTime) {
        // Pairs with getInitialDelayTimeSMS through the key "InitialDelayTimeSMS".
        editor.putInt("InitialDelayTimeSMS", initialDelayTime);
        editor.commit();
    }
}
