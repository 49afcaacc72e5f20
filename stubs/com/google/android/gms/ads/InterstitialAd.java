/*
 * Stand-in for Google Mobile Ads' full-screen ad, which no package registry here serves. There is
 * no ad service on this host, so an ad never loads: isLoaded() stays false and show() does nothing.
 * It keeps the listener it is given, so a test can close an ad through getAdListener().
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
