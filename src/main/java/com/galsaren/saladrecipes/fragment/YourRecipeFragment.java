/*
 * Lists the user's own recipes when the posting resource flag is on, and otherwise shows the
 * "unavailable" layout. LoadRecipesTask does the loading. Its onPreExecute hides the list and
 * empty layout and shows the spinner. doInBackground reads recipes through RecipeDao and builds an
 * adapter only when some were found. showRecipes then shows either the list or the empty layout
 * and hides the spinner 200 ms later. The task shares the recipes and recipeAdapter fields with
 * the fragment.
 */
package com.galsaren.saladrecipes.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.adapter.RecipeAdapter;
import com.galsaren.saladrecipes.data.RecipeDao;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

public class YourRecipeFragment extends Fragment {

    /**
     * The Fragment's Views
     */
    ProgressBar loadingBar;
    LinearLayout emptyLayout;
    RelativeLayout recipesLayout;
    LinearLayout unavailableLayout;

    private boolean postEnabled;


    public YourRecipeFragment() {
        // Required empty public constructor
    }


    static boolean enabled = true;

    // recyclerview declaration
    RecyclerView recipeList;
    private LinearLayoutManager layoutManager;

    ArrayList<Recipe> recipes;
    RecipeAdapter recipeAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same boolean resource as the post screen decides whether this list appears at all.
        postEnabled = getResources().getBoolean(R.bool.enable_post_recipe);

        if(!postEnabled) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_yourrecipe, container, false);

        // fade in animation
        v.setAlpha(0f);
        v.animate()
                .alpha(1f)
                .setDuration(1000)
                .setListener(null);

        //---- Set de fault visibility ----//
        recipesLayout = v.findViewById(R.id.layout_your_recipe);
        unavailableLayout = v.findViewById(R.id.layout_available_soon);


        // Only this branch looks up the list, spinner and empty layout, so those fields stay null
        // when posting is disabled.
        if(postEnabled) {
            if(recipesLayout.getVisibility() != View.VISIBLE) recipesLayout.setVisibility(View.VISIBLE);
            if(unavailableLayout.getVisibility() != View.GONE) unavailableLayout.setVisibility(View.GONE);

            // recipe list references
            recipeList = v.findViewById(R.id.rv);

            //---- Initialize views ----//
            loadingBar = v.findViewById(R.id.progressBar2);
            emptyLayout = v.findViewById(R.id.linear_layout_empty);

            // Started after the view lookups because onPreExecute touches recipeList, loadingBar
            // and emptyLayout immediately.
            new LoadRecipesTask().execute();

            // fade in animation
            v.setAlpha(0f);
            v.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setListener(null);
        } else {
            if(recipesLayout.getVisibility() != View.GONE) recipesLayout.setVisibility(View.GONE);
            if(unavailableLayout.getVisibility() != View.VISIBLE) unavailableLayout.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log.i("FragmentFavorite", "onResume has been called");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.i("FragmentFavorite", "onSaveInstanceState has been called");
    }


    private class LoadRecipesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {


            // The query runs on the background thread; recipes is then read on the main thread in
            // showRecipes, after this method returns.
            recipes = new RecipeDao(getActivity()).getYourRecipes();
            Log.i("FragmentFavorite", "recipes size: " + recipes.size());

            // check if there are recipes loaded
            if (recipes.size() > 0) {

                // initialize the adapter
                recipeAdapter = new RecipeAdapter(getActivity(), recipes);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void none) {
            // showRecipes holds the main-thread work; onPostExecute only forwards to it.
            showRecipes(none);
        }

        protected void showRecipes(Void none) {
            super.onPostExecute(none);

            // A non-empty list means doInBackground also created recipeAdapter, so it is ready to
            // attach here.
            if (recipes.size()>0) {
                recipeList.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(getActivity());
                recipeList.setLayoutManager(layoutManager);
                recipeList.setAdapter(recipeAdapter);
                recipeList.setVisibility(View.VISIBLE);
            }
            else {
                emptyLayout.setVisibility(View.VISIBLE);
            }

            // The spinner stays visible for 200 ms after the list or empty state appears, then
            // becomes invisible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // stops the loading and shows the recipes
                    loadingBar.setVisibility(View.INVISIBLE);
                }
            }, 200);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list and empty layout start hidden so only the spinner shows while loading.
            recipeList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
        }
    }
}
