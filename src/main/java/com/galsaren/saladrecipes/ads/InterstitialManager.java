/*
 * Decides when to show an interstitial ad. loadAd creates the shared ad, requests its first fill
 * and reloads it each time it is closed. showAdIfReady counts calls and shows the ad only once
 * enough calls have passed. loadAd must run before showAdIfReady, because showAdIfReady reads the
 * ad that loadAd creates.
 */
package com.galsaren.saladrecipes.ads;

import android.content.Context;

import com.galsaren.saladrecipes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialManager {

    // region [VARIABLES]

    Context context;
    static InterstitialAd interstitialAd;
    private static int maxAdThreshold = 5;
    private static int initialAdThreshold = 3;
    private int adThreshold = initialAdThreshold;
    private int counter = 0;

    // endregion

    // region [CONSTRUCTOR]

    public InterstitialManager(Context context) {
        this.context = context;
    }

    // endregion

    // region [METHODS]

    public void loadAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.InterstitialAd_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request the next ad
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public boolean showAdIfReady() {
        boolean isShown = false;

        // With adThreshold at 3, calls one to three only raise counter to 3, and the fourth call
        // tries to show the ad. Each show raises adThreshold, but maxAdThreshold caps the gap at
        // five counted calls.
        if(counter < maxAdThreshold && counter < adThreshold) {
            counter++;
        } else {
            // If the ad has not loaded yet, counter stays where it is, so the next call tries
            // again.
            if (interstitialAd.isLoaded()) {
                counter = 0;
                interstitialAd.show();
                adThreshold++;
                isShown = true;
            }
        }
        return isShown;
    }

   // endregion

}
