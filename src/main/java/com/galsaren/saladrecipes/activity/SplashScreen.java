/*
 * Shows a splash layout with a fade-in while a background task prepares the database, then opens
 * MainActivity one second after that task ends. The order matters because MainActivity counts
 * recipes and categories in its onCreate, so the database is prepared before it starts.
 */
package com.galsaren.saladrecipes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.data.DatabaseHelper;

public class SplashScreen extends Activity{
    String ipAddress;
    ImageView logoView;
    LinearLayout contentLayout;

    /**
     * Delay in milliseconds between the end of the data task and the start of MainActivity, so the
     * splash stays up for the load time plus this delay.
     */
    private static int SPLASH_DELAY_MS = 1000;

    void openMainActivity(){
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashScreen.this,
                                MainActivity.class);
                        startActivity(intent);
                        // Finishing the splash keeps back on the main screen from returning here;
                        // the transition is set right after startActivity and finish so it applies
                        // to this switch.
                        SplashScreen.this.finish();
                        overridePendingTransition(R.anim.fade_in_trans,
                                R.anim.fade_out_trans);
                    }
                }, SPLASH_DELAY_MS);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logoView=findViewById(R.id.logo);

        contentLayout = findViewById(R.id.linear_layout);
        ipAddress = getString(R.string.ip);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fade_in2);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fade_out2);
        contentLayout.setAnimation(fadeInAnimation);
        // The task starts at once, so the database work runs while the fade-in plays.
        DataLoadTask loadTask = new DataLoadTask();
        loadTask.execute(new Void[0]);
    }

    // prepares the database, then opens the main screen
    class DataLoadTask extends AsyncTask{

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadData(((Void[])params));
        }

        @Override
        protected void onPostExecute(Object v){
            onLoadComplete(((Void)v));
        }

        protected void onLoadComplete(Void v){
            super.onPostExecute(v);
            // Called on the main thread, so the delayed Runnable in openMainActivity is posted to
            // the main queue.
            openMainActivity();
        }

        /**
         * A failed copy is printed and then ignored, so the main screen still opens.
         */
        protected Void loadData(Void... params){
            DatabaseHelper databaseHelper = new DatabaseHelper(SplashScreen.this);
            try {
                databaseHelper.createDatabaseIfNeeded();
            } catch (Error e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
