package com.galsaren.saladrecipes.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.ads.App;
import com.galsaren.saladrecipes.data.CookingScheduleDao;
import com.galsaren.saladrecipes.data.RecipeDao;
import com.galsaren.saladrecipes.fragment.DatePickerFragment;
import com.galsaren.saladrecipes.fragment.FragmentDetail;
import com.galsaren.saladrecipes.image.AssetChecker;
import com.galsaren.saladrecipes.image.ImageAnimation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one recipe, chosen by the int extra "id", and lets the user mark it as a favourite or
 * schedule it for a date.
 */
public class DetailActivity extends AppCompatActivity
        implements DatePickerFragment.OnDateSelectedListener {


    FloatingActionButton favoriteButton, dateButton;
    Boolean isFavorite = false, dateSelected = false;
    RecipeDao recipeDatabase;
    CookingScheduleDao scheduleDao;
    int recipeId;
    com.galsaren.saladrecipes.model.Recipe recipe;
    FragmentDetail detailFragment;
    ImageAnimation imageAnimation;
    FrameLayout collapseFrame;
    int frameHeight;
    String imagePath;
    Bitmap image;
    AssetChecker assetChecker;

    static int counter = 0;

    AdView adView;

    private Toolbar toolbar;

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public static Bitmap loadAssetBitmap(Context context, String imageName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream stream = assetManager.open(imageName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /*
    * Load a bitmap from the local image path
    *
    * @return Bitmap. The decoded image, or null if it could not be decoded.
    */
    private Bitmap loadLocalBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 uses 4 bytes per pixel. Returns null if the file is missing or cannot be
        // decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(imagePath, options);

    }

    @Override
    public void onDateSelected(String date) {
        // The date string must be numeric, or Integer.valueOf throws NumberFormatException.
        saveDate(Integer.valueOf(date));
    }

    void saveDate(int date) {
        scheduleDao.insertSchedule(date, recipe.getId());
    }

    @Override
    public void onBackPressed() {
        // The ad is shown only on the back path. Closing through the home button calls finish()
        // and skips this.
        super.onBackPressed();

        // Show Ad
        App.getInstance(this.getApplication()).getAdManager().showAdIfReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("DetailActivity", "onCreate");

        setContentView(R.layout.activity_detail);
        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Floating Action Buttons
        favoriteButton = findViewById(R.id.fab);
        dateButton = findViewById(R.id.fab2);

        collapseFrame = findViewById(R.id.collapseFrame);

        // Get the id of the recipe
        Bundle extras = getIntent().getExtras(); // get the extras from the intent
        // getInt returns 0 when the key is absent.
        recipeId = extras.getInt("id"); // get the recipeId value
        Log.i("DetailActivity", "extrasValue: " + recipeId);

        assetChecker = new AssetChecker(this);

        recipe = new com.galsaren.saladrecipes.model.Recipe(); // initialize the recipe object

        recipeDatabase = new RecipeDao(this);
        scheduleDao = new CookingScheduleDao(this);
        // Get the recipe specified by the id in the extras
        recipe = recipeDatabase.getRecipe(recipeId);

        imagePath = Environment.getExternalStorageDirectory() + "/saladrecipes/images/" + recipe.getSlug() + ".jpg";

        // check whether recipe is favorite; display in View
        if (recipe.getFavorite() != 0) {
            // Any favorite value other than 0 counts. The toggle below only ever writes 1
            // or 0.
            isFavorite = true;
            Log.i("fav", "" + isFavorite);
            favoriteButton.setImageResource(R.drawable.ic_action_hearted);
        }

        // Favorite button onclick
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change icon and status based on its previous status
                if (!isFavorite) {
                    favoriteButton.setImageResource(R.drawable.ic_action_hearted);
                    isFavorite = true;
                    // The in-memory value is changed first, so the database call receives the new
                    // value.
                    recipe.setFavorite(1);
                    // set the favorite column to reflect that the recipe is now a favorite
                    recipeDatabase.updateFavorite(recipe.getId(), recipe.getFavorite());
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_action_heart);
                    isFavorite = false;
                    recipe.setFavorite(0);
                    // set the favorite column to reflect that the recipe is no longer a favorite
                    recipeDatabase.updateFavorite(recipe.getId(), recipe.getFavorite());
                }
            }
        });

        // Date picker button onclick
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon changes only on the first click. The picker opens on every click.
                if (!dateSelected) {
                    dateButton.setImageResource(R.drawable.ic_action_date_checked);
                    dateSelected = true;
                }

                DatePickerFragment dialog = new DatePickerFragment();
                dialog.show(getFragmentManager().beginTransaction(), "DatePicker");
            }
        });

        Log.i("DetailActivity", "extasValue = " + recipeId);

        CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapseToolbar);
        collapsingToolbar.setTitle(recipe.getTitle());

        // collapsing toolbar colors
        collapsingToolbar.setStatusBarScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
        collapsingToolbar.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.colorAccent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));

        ImageView recipeImage = findViewById(R.id.imageView2);
        String assetFilename = recipe.getSlug() + ".webp";
        // Lookup order: local file first, then the .webp asset, then the bundled placeholder.
        // Every branch assigns image before it is handed to ImageAnimation.
        image = loadLocalBitmap();

        if (image != null) { // the image is on the local drive
            recipeImage.setImageBitmap(image);
        } else if (assetChecker.hasAsset(assetFilename)) { // check whether the asset directory contains an image with the supplied filename
            image = loadAssetBitmap(this, assetFilename);
            recipeImage.setImageBitmap(image);
        } else {
            recipeImage.setImageResource(R.drawable.recipe_no_image);
            // The placeholder is decoded as well, so the animation has a bitmap to work with.
            image = BitmapFactory.decodeResource(getResources(), R.drawable.recipe_no_image); // convert "no recipe image" into a bitmap
        }

        // animation of the header image
        imageAnimation = new ImageAnimation(this, recipeImage, image);

        Log.i("nameDetailActivity", recipe.getTitle());
        Log.i("serveDetailActivity", recipe.getServe());

        detailFragment = (FragmentDetail) getFragmentManager()
                .findFragmentById(R.id.fragmentDetail);

        detailFragment.setDatabase(recipeDatabase); // pass the database to the fragment

        detailFragment.showRecipe(recipe);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad request is made once per onCreate.
        adView.loadAd(adRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes the screen directly. onBackPressed, and with it the ad, is not reached.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.i("DetailActivity", "onWindowFocusChanged");

        // get the height of the collapsing frame
        Log.i("DetailActivity", "height: " + collapseFrame.getHeight());
        // Read here rather than in onCreate because views have been laid out by the time the
        // window gets focus. In onCreate, getHeight() would still return 0.
        frameHeight = collapseFrame.getHeight();
        imageAnimation.setViewHeight(frameHeight);
        // hasFocus is not checked, so the animation restarts on every focus change, whether focus
        // is gained or lost.
        imageAnimation.startAnimation();
    }


}
