/*
 * Stand-in for Google Mobile Ads' ad request, which no package registry here serves. It carries
 * nothing: there is no ad service on this host to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
