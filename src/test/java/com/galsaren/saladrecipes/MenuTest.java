/*
 * Drives the drawer menu of MainActivity under Robolectric and checks what each entry starts or
 * shows: the share chooser, the star rating with its feedback or store link, the banner and
 * interstitial ads, and the back-press rules for the drawer and for leaving the app. Started
 * intents are read back in order through next(). labels() reads both halves of the rating label.
 * Most tests launch a fresh MainActivity through AppHost and open an entry with drawer(). The
 * interstitial threshold test instead builds an InterstitialManager by itself.
 */
package com.galsaren.saladrecipes;

import static com.galsaren.saladrecipes.AppHost.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.galsaren.saladrecipes.activity.DetailActivity;
import com.galsaren.saladrecipes.activity.MainActivity;
import com.galsaren.saladrecipes.ads.App;
import com.galsaren.saladrecipes.ads.InterstitialManager;
import com.galsaren.saladrecipes.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Pops the oldest intent that Robolectric recorded as started and not yet read. Consecutive
     * calls therefore walk through started activities in order, and a call gives null once none is
     * left.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the label's two views; the newest label is one of them. */
    static List<String> labels(MainActivity main) {
        // A TextSwitcher alternates between its two TextViews on each new text, so the newest
        // label may sit in either child. Checking both avoids depending on how many switches came
        // before.
        TextSwitcher label = main.findViewById(R.id.textView);
        return Arrays.asList(((TextView) label.getChildAt(0)).getText().toString(),
                ((TextView) label.getChildAt(1)).getText().toString());
    }

    @Test
    public void shareOpensAChooserWithTheShareTextAndLeavesTheScreen() throws Exception {
        MainActivity main = AppHost.launch();
        drawer(main, R.id.nav_share);

        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, so the type and text checks
        // below run on that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Don't miss this awesome Salad Recipes App.\nYou can download in google play now!\nHere:\n"
                + "http://play.google.com/store/apps/details?id=com.galsaren.saladrecipes", send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing does not swap the container fragment, so the screen is still HomeFragment under
        // the "All Recipes" title.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment);
        assertEquals("All Recipes", main.getSupportActionBar().getTitle());
    }

    @Test
    public void threeStarsOrFewerAskForFeedbackAndSendItByEmail() throws Exception {
        MainActivity main = AppHost.launch();
        drawer(main, R.id.nav_rate);
        RatingBar stars = main.findViewById(R.id.ratingBar);
        EditText feedback = main.findViewById(R.id.editText);

        // Indexed by rating - 1. For example, rating 3 reads expected[2], "Fair!".
        String[] expected = {"Very Disatisfied!", "Disatisfied!", "Fair!", "Good!", "Excellent!"};
        for (int rating = 1; rating <= 5; rating++) {
            stars.setRating(rating);
            AppHost.run(1000);
            assertTrue(labels(main).contains(expected[rating - 1]));
        }

        // A rating of three or less is the feedback path, so the text field must now be visible.
        stars.setRating(2);
        AppHost.run(1000);
        assertEquals(android.view.View.VISIBLE, feedback.getVisibility());
        feedback.setText("More pictures, please");
        main.findViewById(R.id.buttonSubmit).performClick();
        Intent email = next();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        // The mail body puts the star count in parentheses on its own line, then the typed text:
        // rating 2 gives "(2 Stars)\n" plus the feedback.
        assertEquals("(2 Stars)\nMore pictures, please", email.getStringExtra(Intent.EXTRA_TEXT));

        // The dislike button sends a mail with only the subject and no body text.
        main.findViewById(R.id.dislike).performClick();
        Intent plain = next();
        assertEquals("Feedback for Salad Recipes", plain.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(plain.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreThanThreeStarsOpenTheStoreOrElseItsWebPage() throws Exception {
        MainActivity main = AppHost.launch();
        drawer(main, R.id.nav_rate);
        ((RatingBar) main.findViewById(R.id.ratingBar)).setRating(4);
        main.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(Uri.parse("market://details?id=com.galsaren.saladrecipes"), next().getData());
        main.findViewById(R.id.like).performClick();
        assertEquals(Uri.parse("market://details?id=com.galsaren.saladrecipes"), next().getData());

        // A device without a store: only a browser answers.
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // that nothing resolves. Registering only a browser for the http page leaves the market
        // Uri unresolved, so the app has to fall back to the web address.
        shadowOf(app).checkActivities(true);
        Uri page = Uri.parse("http://play.google.com/store/apps/details?id=com.galsaren.saladrecipes");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        main.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(page, next().getData());
    }

    @Test
    public void bannersGetTheirAdAndBackPressesCountTowardTheInterstitial() throws Exception {
        MainActivity main = AppHost.launch();
        // In the ad stubs a banner reads "Ad" only after loadAd was called on it, so this proves
        // the screen requested a banner ad.
        assertEquals("Ad", ((TextView) main.findViewById(R.id.adView)).getText().toString());
        for (String title : new String[]{"Asian Slaw", "Caesar Salad", "Caprese Salad"}) {
            DetailActivity detail = DetailTest.open(main, title);
            assertEquals("Ad", ((TextView) detail.findViewById(R.id.adView)).getText().toString());
            // Each back press on a detail screen finishes it and counts once toward the
            // interstitial.
            detail.onBackPressed();
            assertTrue(detail.isFinishing());
        }
        // Three back presses plus this call make four, the point where the next test's pattern
        // shows its first ad. The call after it is false because showing the ad starts a new
        // count.
        assertTrue(App.getInstance(main.getApplication()).getAdManager().showAdIfReady());
        assertFalse(App.getInstance(main.getApplication()).getAdManager().showAdIfReady());
    }

    @Test
    public void eachShownInterstitialRaisesTheThresholdUpToFiveCounts() throws Exception {
        AppHost.newProcess();
        InterstitialManager ads = new InterstitialManager(RuntimeEnvironment.getApplication());
        ads.loadAd();
        StringBuilder shown = new StringBuilder();
        // Records one character per call: X for a shown ad, a dot for a miss. The gaps between ads
        // are 3, 4, 5 and then 5 again, so each shown ad adds one to the wait until it stays at
        // five.
        for (int i = 0; i < 24; i++) shown.append(ads.showAdIfReady() ? 'X' : '.');
        assertEquals("...X....X.....X.....X...", shown.toString());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity main = AppHost.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is fully open before the first back press, which
        // must close it rather than exit.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // DrawerLayout moves its closing slide forward while it is drawn. Drawing the window every
        // 16 ms step for 40 steps lets the slide finish before isDrawerOpen is checked.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            AppHost.run(16);
            main.getWindow().getDecorView().draw(screen);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // With the drawer closed, the first back press only warns with a toast.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms, past two seconds, makes the next press count as a first press again.
        // The press after it, 1500 ms later, falls inside the window and finishes the activity.
        AppHost.run(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AppHost.run(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
