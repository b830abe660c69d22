/*
 * Hosts the app's single content container and switches it among sections chosen from a navigation
 * drawer or a category tap. A drawer choice goes through showSection, which picks a fragment and
 * title and stores a load; runPendingLoad posts it, and RecipeLoadTask fetches recipes in the
 * background, hands them to a HomeFragment, then swaps the fragment in and rebuilds the menu. The
 * static fields searchQuery, categoryId, currentSection and canBack are shared by the task, the
 * search box and back handling. The options menu offers live search only while a HomeFragment is
 * shown, and back either closes the drawer, asks twice before exiting, or returns to the category
 * list.
 */
package com.galsaren.saladrecipes.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.ads.App;
import com.galsaren.saladrecipes.adapter.CategoryAdapter;
import com.galsaren.saladrecipes.data.CategoryDao;
import com.galsaren.saladrecipes.data.RecipeDao;
import com.galsaren.saladrecipes.fragment.CalendarFragment;
import com.galsaren.saladrecipes.fragment.CategoryFragment;
import com.galsaren.saladrecipes.fragment.FavoritesFragment;
import com.galsaren.saladrecipes.fragment.HomeFragment;
import com.galsaren.saladrecipes.fragment.PostRecipeFragment;
import com.galsaren.saladrecipes.fragment.RateAppFragment;
import com.galsaren.saladrecipes.fragment.YourRecipeFragment;
import com.galsaren.saladrecipes.model.Recipe;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        CategoryAdapter.OnCategoryClickListener,
        CalendarFragment.CalendarHost{

    /**
     * Index of the last section chosen through showSection, 0 to 7 in the order of its switch;
     * being static it lives past this instance, and onCreate resets it to 0.
     */
    public static int currentSection;
    /**
     * When true, back returns to the category list instead of prompting to exit; cleared by any
     * drawer choice except share and by that return itself.
     */
    public static boolean canBack;
    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press inside that
     * window finishes the activity.
     */
    private boolean backPressedOnce;

    private static int VIEW_TYPE_LIST = 1;
    private static int VIEW_TYPE_GRID = 2;
    private ArrayList<Recipe> recipeList;
    private RecipeDao recipeRepository;
    ProgressBar progressBar;
    String title;

    //current fragment reference
    Fragment currentFragment;

    /**
     * Set in onCreate: hasRecipes when the recipe table has rows, hasCategories checked only when
     * it has none; nothing here sets them back to false.
     */
    static boolean hasCategories = false;
    static boolean hasRecipes = false;

    RelativeLayout blackLoadingLayout;

    /**
     * Current search text, written by the search box and read by RecipeLoadTask, so a section load
     * keeps filtering by the last query typed.
     */
    public static String searchQuery = "";
    SearchView searchView;

    /**
     * showSection (but for share) and the category branch of back reset this to 0. The status-0
     * search also passes 0 instead of this value.
     */
    public static int categoryId = 0;
    final String prefsFileName = "MyPrefsFile";

    /**
     * pendingLoad holds the load built by showSection until runPendingLoad posts it through
     * handler.
     */
    Handler handler;
    Runnable pendingLoad;

    ArrayList<Recipe> categoryRecipes;

    AdView adView;

    public MainActivity() {
    }
    /**
     * Lowercases the word before querying, so "Tomato" searches as "tomato"; firstRow and lastRow
     * pass straight to RecipeDao, and the new DAO replaces recipeRepository, which RecipeLoadTask
     * also reads.
     */
    private ArrayList<Recipe> searchRecipes(String searchword, int categoryId, int firstRow, int lastRow){
        searchword = searchword.toLowerCase();
        recipeRepository = new RecipeDao(this);
        return recipeRepository.searchRecipes(searchword,
                categoryId, firstRow, lastRow);
    }
    /**
     * Prepares a section without showing it: picks the fragment and title for the index and stores
     * a load in pendingLoad, which runs only when runPendingLoad is called next. An index outside
     * 0 to 7 leaves currentFragment null, as share does, so the later load swaps in no screen.
     */
    private void showSection(int section){
        currentSection = section;
        currentFragment = null;
        title = getString(R.string.app_name);
            switch (currentSection) {
                case 0:
                    //Home Fragment
                    HomeFragment hf = new HomeFragment();
                    currentFragment = hf;
                    title=getString(R.string.title_home);
                    // Status 0 marks the unfiltered list, which the search box queries with
                    // category 0.
                    hf.setStatus(0);
                    break;
                case 1:
                    currentFragment = new CategoryFragment();
                    title=getString(R.string.title_category);
                    break;

                case 2:
                    currentFragment = new FavoritesFragment();
                    title=getString(R.string.title_favorite);
                    break;

                case 3:
                    currentFragment = new CalendarFragment();
                    title=getString(R.string.title_calendar);
                    break;

                case 4:
                    currentFragment = new PostRecipeFragment();
                    title=getString(R.string.title_submit);
                    break;

                case 5:
                    currentFragment = new YourRecipeFragment();
                    title=getString(R.string.title_your_recipe);
                    break;

                case 6:
                    // Share opens the system chooser with a plain-text message and leaves
                    // currentFragment null, so no fragment replaces the current one.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    String androidPackage =
                            "http://play.google.com/store/apps/details?id=" +
                                    getPackageName();

                    String quoteToSend = "Don't miss this awesome " +
                            getResources().getString(R.string.app_name) +
                            " App." + "\nYou can download in google play " +
                            "now!\nHere:\n" + androidPackage;

                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this " +
                            getResources().getString(R.string.app_name) +
                            "recipe app! ");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, quoteToSend);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent,
                            "Share using"));
                    break;
                case 7:
                    currentFragment = new RateAppFragment();
                    title=getString(R.string.title_rate);
                    break;

            }
        // Resets the category filter so the load below and later searches are not limited to the
        // last category chosen. Share keeps the screen, and with it the filter.
        if (currentFragment != null) categoryId = 0;
        pendingLoad = new Runnable() {
                @Override
                public void run() {
                    // From API 11 plain execute runs tasks one at a time; the thread pool lets
                    // this load run alongside other tasks instead of queuing behind them.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        // recipeList is read when the load runs and passed as the preloaded list;
                        // when it is null the task queries the repository itself.
                        RecipeLoadTask task = new RecipeLoadTask(recipeList);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{});
                    }
                    else{
                        RecipeLoadTask task = new RecipeLoadTask(recipeList);
                        task.execute(new ArrayList[]{});
                    }
                }
            };
    }

    /**
     * Posts the stored load to the main thread's queue rather than running it here, so it starts
     * after the current callback returns; clearing pendingLoad keeps a second call from running it
     * again.
     */
    private void runPendingLoad() {
        if(pendingLoad != null){
            handler = new Handler();
            handler.post(pendingLoad);
            pendingLoad = null;
        }
    }

    @Override
    public void onCategorySelected(int id_category, String category_name) {
        // Shows one category's list at once, without showSection or pendingLoad; status 1 makes
        // the search box filter by categoryId. For id 3 named Greens the title becomes "Category:
        // Greens" and, with categoryRecipes null, the task loads rows 1 to 80 of category 3
        // matching searchQuery.
        categoryId = id_category;
        currentFragment = new HomeFragment();
        ((HomeFragment)currentFragment).setStatus(1);
        title ="Category: "+category_name;
        RecipeLoadTask task = new RecipeLoadTask(categoryRecipes);
        task.execute(new ArrayList[]{});

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer item maps to the section index showSection switches on; an unknown id calls
        // no section.
        if (id == R.id.nav_all_recipes) {
            showSection(0);
        } else if (id == R.id.nav_categories) {
            showSection(1);
        } else if (id == R.id.nav_favorite) {
            showSection(2);
        } else if (id == R.id.nav_schedule) {
            showSection(3);
        } else if (id == R.id.nav_submit) {
            showSection(4);
        } else if (id == R.id.nav_your_recipes) {
            showSection(5);

        } else if (id == R.id.nav_share) {
            showSection(6);
        } else if (id == R.id.nav_rate) {
            showSection(7);

        }
        // Leaving through the drawer returns back handling to the exit prompt. Share stays.
        if (id != R.id.nav_share) canBack = false;
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(
                android.support.v4.view.GravityCompat.START);
        runPendingLoad();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
    }

    @Override
    public void onBackPressed(){
        // The ad check runs on every back press, before the drawer, exit or category branches.
        App.getInstance(getApplication()).getAdManager().showAdIfReady();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START)) {
            drawer.closeDrawer(android.support.v4.view.GravityCompat.START);
        }else if(!canBack){
            // a second press within two seconds exits
            if (backPressedOnce) {
                finish();
            }else{
                backPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit",
                        Toast.LENGTH_SHORT).show();

                // If the window lapses the flag is cleared, and the next press shows the toast
                // again.
                Handler handler = new Handler();
                Runnable r = new Runnable(){
                    public void run(){
                        backPressedOnce = false;
                    }
                };
                handler.postDelayed(r, 2000);
            }
        }else {
            // Returns to the category list by replacing the fragment without a back stack entry,
            // and clears the filter so later loads are not limited to the category just left.
            canBack = false;
            categoryId = 0;
            currentFragment = new CategoryFragment();
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.container_body,currentFragment);
            transaction.commit();
            // As after a load: the rebuilt menu must see the category list, which has no search.
            manager.executePendingTransactions();
            invalidateOptionsMenu();
            getSupportActionBar().setTitle("Category");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        title =getResources().getString(R.string.app_name);
        currentSection = 0;
        Toolbar toolbar = findViewById(R.id.toolbar);
        blackLoadingLayout = findViewById(R.id.black_loading);
        progressBar = findViewById(R.id.progressBar3);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FrameLayout frame = findViewById(R.id.content_frame);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The counts set the static flags before the first section loads.
        recipeRepository = new RecipeDao(this);
        CategoryDao categoryRepository = new CategoryDao(this);
        if(recipeRepository.countRecipes() > 0){
            hasRecipes = true;
        }else{
            if(categoryRepository.countCategories() >0){
                hasCategories = true;
            }
        }
        // Home is prepared and its load posted directly, since no drawer item was chosen.
        showSection(0);
        runPendingLoad();

        adView = this.findViewById(R.id.adView);
        // One banner ad request is sent each time the screen is created.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_recipes, menu);
        // Runs again after every invalidateOptionsMenu, so the search box is set up for whatever
        // fragment is in container_body at that moment.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final Fragment fragment = getFragmentManager().findFragmentById(R.id.container_body);
        searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchItem);
        if (searchView==null) {
            Log.i("searchView Check", " null ");
        }
        // With no fragment shown yet, the menu asks to be rebuilt so the fragment is checked again
        // later.
        if(fragment == null){
            invalidateOptionsMenu();
        }
        else if(fragment instanceof HomeFragment){
            searchView.setVisibility(View.VISIBLE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Each keystroke resets paging and replaces the first page: rows 1 to 10
                    // across all categories on the unfiltered list (status 0), or within
                    // categoryId on a category list. The fragment is looked up again so the list
                    // reaches the one now shown.
                    searchQuery = query;
                    HomeFragment.resetPaging();
                    ArrayList<Recipe> list;
                    if(((HomeFragment)fragment).getStatus() == 0){
                        list = searchRecipes(searchQuery,
                                0,1,10);
                    }else{
                        list = searchRecipes(searchQuery,
                                categoryId,1,10);
                    }
                    Fragment fragment = getFragmentManager()
                            .findFragmentById(R.id.container_body);
                    ((HomeFragment)fragment).appendRecipes(list,0);
                    return false;
                }
            });
        }else{
            Log.i("FragHome","no");
            searchView.setVisibility(View.INVISIBLE);
            searchItem.setVisible(false);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; other items get the default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("canback",canBack+"");
        super.onSaveInstanceState(outState);
        // Stored under the key CAN_BACK.
        outState.putBoolean("CAN_BACK",canBack);
    }

    //region Inner Class RecipeLoadTask
    // loads recipes in the background, then shows the current fragment
    private class RecipeLoadTask extends AsyncTask{

        /**
         * Copy of the preloaded list, or null so that loadRecipes queries the repository.
         */
        ArrayList<Recipe> results;
        /**
         * Any non-null list is copied, so later changes to the caller's list do not reach this
         * task; an empty list is copied too and then shown as is, with no query.
         */
        public RecipeLoadTask(ArrayList<Recipe> preloadedList)
        {
            if(preloadedList != null && (preloadedList != null || !preloadedList.isEmpty())){
                results = new ArrayList<>(preloadedList);
            }
        }

        /**
         * Runs on the background thread: queries rows 1 to 80 using searchQuery and categoryId as
         * they stand at that moment, then hands the list to a HomeFragment target and resets its
         * paging. Other fragments receive no list.
         */
        protected Void loadRecipes(ArrayList<Recipe>... params){
            if(results == null){
                results = recipeRepository.searchRecipes(searchQuery,
                        categoryId, 1, 80);
            }
            if(currentFragment!= null
                    && currentFragment instanceof HomeFragment){
                ((HomeFragment)currentFragment).setRecipes(results);
                HomeFragment.resetPaging();
            }
            return null;
        }

        /**
         * Runs on the main thread after the load; with currentFragment null, as after share,
         * nothing is replaced and the title stays.
         */
        protected void onLoadComplete(Void v) {
            super.onPostExecute(v);
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if(currentFragment!=null){
                transaction.setCustomAnimations(android.R.animator.fade_in,
                        android.R.animator.fade_out);
                transaction.replace(R.id.container_body, currentFragment);
                // Each section change adds a back stack entry. The load may end after the user
                // has left the app and its state was saved; the screen is still shown on return.
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                // Executing at once puts the new fragment in container_body before
                // invalidateOptionsMenu, so the rebuilt menu finds it.
                manager.executePendingTransactions();
                invalidateOptionsMenu();
                getSupportActionBar().setTitle(title);
            }
        }

        /**
         * Bridges the raw AsyncTask to the typed helpers; params is the empty array given to
         * execute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadRecipes(((ArrayList[])params));
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadComplete((Void) result);
        }
    }
    //endregion
}
