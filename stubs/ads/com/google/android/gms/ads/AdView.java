// Stand-in for the Google Mobile Ads banner (an ad service, not rebuilt here): a plain grey
// banner that says "Ad" once an ad is requested. Nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFFE0E0E0);
        setText("Ad");
    }
}
