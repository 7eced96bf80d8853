/*
 * Stand-in for the Google Mobile Ads SDK, which no package registry here serves. It has only the
 * members that the app calls, and shows no ad and uses no network.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
