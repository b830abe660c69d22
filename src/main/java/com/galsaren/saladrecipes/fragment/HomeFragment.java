/*
 * Shows recipes matching MainActivity's search query and category in a grid and loads more pages
 * as the user scrolls. onCreateView starts RecipesLoadTask. Unless recipes already holds a list,
 * the task reads the first page of pageSize rows, then builds the adapter. On the main thread it
 * sets up a grid whose column count follows screen width and attaches a scroll listener. That
 * listener queries the next rows when the end is near, appends them to the adapter's list, and
 * stops after a short page. The paging state in hasMore and page is static and shared by all
 * instances, and resetPaging restores it.
 */
package com.galsaren.saladrecipes.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.activity.MainActivity;
import com.galsaren.saladrecipes.adapter.RecipeAdapter;
import com.galsaren.saladrecipes.data.RecipeDao;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    public static int pageStart;
    public static int pageEnd;
    /**
     * Counts the pages requested; resetPaging sets it to 2 and only the scroll listener increments
     * it, while the row bounds themselves come from the adapter's item count.
     */
    public static int page = 2;
    RecipeAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<Recipe> recipes;

    int status;
    /**
     * Static, so it carries over to new instances; only a short page clears it, and only
     * resetPaging sets it again.
     */
    static boolean hasMore = true;
    int visibleCount;
    int totalCount;
    int lastVisible;
    int pageSize = 30;

    private GridLayoutManager layoutManager;

    ProgressBar progressBar;

    /**
     * Without this, a short page from an earlier query leaves hasMore false and scrolling loads
     * nothing more.
     */
    public static void resetPaging(){
        hasMore = true;
        page = 2;
    }

    /**
     * Gives one column per full 300 dp of screen width and at least one: 360 dp gives 1, and 853
     * dp gives 2.
     */
    private int calculateSpanCount(){

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float widthDp = metrics.widthPixels/metrics.density;
        if (widthDp > 300){
            return (int)(widthDp/300);
        } else {
            return 1;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach this fragment; a
     * non-null list here makes the next load skip the database query.
     */
    public void setRecipes(ArrayList<Recipe> recipes) {
        this.recipes = new ArrayList<Recipe>(recipes);
    }

    /**
     * Replaces the adapter's data with the given full list, then scrolls to firstPosition.
     */
    public void appendRecipes(ArrayList<Recipe> recipes, int firstPosition){
        updateAdapter(recipes);
        recyclerView.scrollToPosition(firstPosition);
    }

    public int getStatus() {
        return status;
    }

    public void updateAdapter(ArrayList<Recipe> recipes){
        adapter.setRecipes(recipes);
        Log.i("FragHomeReci", ""+ recipes.size());
    }

    public HomeFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so recipes keeps its loaded list and the
        // rebuilt view reuses it instead of querying again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_home, container, false);

        // Get the recipes RecyclerView
        recyclerView = v.findViewById(R.id.rv);
        progressBar = v.findViewById(R.id.progressBar2);

        // status is restored from saved state when there is one and saved again in
        // onSaveInstanceState.
        if(savedInstanceState != null) {
            status = savedInstanceState.getInt("status");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RecipesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RecipesLoadTask().execute();
        }

        Log.i("FragmentHome", "onCreateView Has Been Called");

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("status", status);
    }

    private class RecipesLoadTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            // The list stays hidden until showRecipes attaches the adapter.
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Void loadRecipes(Void... noVoids){

            // Only a load with no list yet queries the database; otherwise the task just builds a
            // fresh adapter over the existing list.
            if (recipes == null){
                RecipeDao recipeDao = new RecipeDao(getActivity());
                recipes = new ArrayList<>();

                // Getting the first page of records from the database
                recipes = recipeDao.searchRecipes(MainActivity.searchQuery, MainActivity.categoryId, 1, pageSize);
            }

            // Create base adapter
            adapter = new RecipeAdapter(getActivity(), recipes);

            return null;
        }


        protected void showRecipes(Void noVoids){
            super.onPostExecute(noVoids);
            // The user left while this loaded; a new view starts its own load.
            if (getActivity() == null) return;

            // Setting up RecyclerView
            recyclerView.setHasFixedSize(true);
            layoutManager = new GridLayoutManager(getActivity(), calculateSpanCount());

            // The last item fills the remaining spans of its row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    final int itemCount = layoutManager.getItemCount();
                    final int spanCount = layoutManager.getSpanCount();
                    final int span;

                    // Only the last position can take more than one span. With 3 columns and 7
                    // items, remaining is 1 and the last item takes 3 spans; with 8 items it takes
                    // 2, filling its row; with 9 it takes 1.
                    if (position == itemCount - 1) {
                        final int remaining = itemCount % spanCount;
                        if (remaining != 0) {
                            span = spanCount - remaining + 1;
                            Log.i("lastPosition", "span: " + span);
                            return span;
                        }
                    }

                    return 1;
                }
            });

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            // Setting up OnScrollListener which implements lazy loading
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // visibleCount is a count of attached children and lastVisible is a position,
                    // so their sum is a rough nearness test. For example, 6 children with
                    // lastVisible 22 of 30 items gives 28, which meets 30 - 2 and triggers a load.
                    visibleCount = recyclerView.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    lastVisible = layoutManager.findLastVisibleItemPosition();

                    // Load more records from the database if necessary
                    if (hasMore && ((visibleCount + lastVisible) >= totalCount - 2)) {

                        // Page bounds are 1-based and inclusive and follow the rows shown: with 80
                        // shown the next page is rows 81 to 110, with 10 search results rows 11
                        // to 40. page counts the pages asked for.
                        pageStart = adapter.getItemCount() + 1;
                        pageEnd = pageStart + pageSize - 1;
                        page++;

                        // Query the database again with new offsets
                        final ArrayList<Recipe> moreRecipes = new RecipeDao(getActivity()).searchRecipes(MainActivity.searchQuery, MainActivity.categoryId, pageStart, pageEnd);

                        Log.i("FragHome", "LoadMore Start/End=" + pageStart + "/" + pageEnd);
                        Log.i("FragHome", "LoadMore moreRecipesSize=" + moreRecipes.size());

                        // The new rows are appended to the adapter's own list, and that same list
                        // is then set back through appendRecipes.
                        ArrayList<Recipe> allRecipes = adapter.getRecipes();
                        allRecipes.addAll(moreRecipes);

                        // Scrolls to the position just past the one that was last visible.
                        appendRecipes(allRecipes, lastVisible + 1);

                        // No more records to load from the database
                        if (moreRecipes.size() < pageSize) hasMore = false;

                        Log.i("FragHome", "LoadMore recipesSize = " + allRecipes.size());
                        Log.i("FragHome", "LOADING = " + hasMore);
                    }
                }
            });

            // The bar is hidden 200 ms after the grid becomes visible, so it stays on screen
            // briefly after the content appears.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, 200);
        }


        @Override
        protected Void doInBackground(Void... noVoids) {
            return loadRecipes(noVoids);
        }

        @Override
        protected void onPostExecute(Void noVoids) {
            showRecipes(noVoids);
        }
    }
}
