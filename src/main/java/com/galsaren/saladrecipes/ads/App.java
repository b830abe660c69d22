package com.galsaren.saladrecipes.ads;

import android.app.Application;

public class App extends Application {
    // region [VARIABLES]

    private static App instance;
    InterstitialManager adManager;

    // endregion

    // region [INITIATE INSTANCE]
    /**
     * Returns the app instance, taken from the given Application on the first call.
     * @param context the running Application
     * @return Returns static instance
     */
    public static synchronized App getInstance(Application context) {
        // The first caller's Application is cast to App and kept for good. Later arguments are
        // ignored, and an Application of another class throws ClassCastException here.
        if (instance == null) instance = (App) context;
        return instance;
    }
    // endregion

    // region [INTERSTITIAL METHODS]
    public void initAds() {
        // Each call builds a new manager, so its counter and threshold start over.
        adManager = new InterstitialManager(this);
        adManager.loadAd();
    }

    public InterstitialManager getAdManager() {
        // The manager is created on first use, which also starts the first ad load.
        if (adManager == null) {
            initAds();
        }
        return adManager;
    }
    // endregion

    // region ############ SYSTEM METHODS ############
    @Override
    public void onCreate() {
        super.onCreate();
    }
    // endregion
}
