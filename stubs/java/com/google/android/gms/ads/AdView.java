/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView (an ad service, not rebuilt here): a plain
 * view that logs each request it is asked to load and draws only its background.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "banner ad requested");
    }
}
