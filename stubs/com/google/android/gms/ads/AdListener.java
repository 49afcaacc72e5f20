/*
 * Stand-in for Google Mobile Ads' listener, which no package registry here serves. The app
 * overrides onAdClosed; with no ad service no ad is ever shown, so only a test calls it here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
