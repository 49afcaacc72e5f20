/*
 * Stand-in for Google Mobile Ads' banner view, which no package registry here serves. There is no
 * ad service on this host, so loadAd shows nothing: the view only keeps the banner's place in the
 * layout.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
