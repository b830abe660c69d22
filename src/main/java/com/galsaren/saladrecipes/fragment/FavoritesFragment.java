/*
 * Shows the favorite recipes in a vertical list, or an empty-state layout when there are none.
 * LoadFavoritesTask is started from onCreateView and again on each onResume. Its pre-execute step
 * hides the list and the empty view and shows the progress bar. The background step queries the
 * favorites and builds an adapter, and the post-execute step shows whichever of the list or the
 * empty view applies. The progress bar is hidden 200 ms after the results are shown.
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

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.adapter.RecipeAdapter;
import com.galsaren.saladrecipes.data.RecipeDao;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    static boolean firstLoad = true;
    RecipeAdapter favoritesAdapter;
    ArrayList<Recipe> favorites;
    private LinearLayoutManager layoutManager;
    RecyclerView favoritesList;
    LinearLayout emptyView;
    ProgressBar progressBar;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_favorite, container, false);

        // Get the favorites RecyclerView
        favoritesList = v.findViewById(R.id.rv);
        progressBar = v.findViewById(R.id.progressBar2);
        emptyView = v.findViewById(R.id.linear_layout_empty);

        new LoadFavoritesTask().execute();

        // Animate the opacity from 0 to 1
        v.setAlpha(0f);
        v.animate().alpha(1f).setDuration(1000).setListener(null);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("FragmentFavorite", "onResume has been called");

        // Reloads on each resume, so the list reflects the database every time the fragment
        // returns; on first display this runs in addition to the load started in onCreateView.
        new LoadFavoritesTask().execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("FragmentFavorite", "onSaveInstanceState has been called");
    }

    private class LoadFavoritesTask extends AsyncTask<Void, Void, Void>{

        protected Void loadFavorites(Void... noVoids){
            // Get favorite recipes
            RecipeDao recipeDao = new RecipeDao(getActivity());
            favorites = recipeDao.getFavoriteRecipes();
            Log.i("FragmentFavorite", "recipes size: " + favorites.size());
            // The adapter is rebuilt only when there is something to show; with zero favorites the
            // previous adapter stays set, but the list remains hidden.
            if (favorites.size() > 0) favoritesAdapter = new RecipeAdapter(getActivity(), favorites);
            return null;
        }

        protected void showFavorites(Void noVoids){
            super.onPostExecute(noVoids);

            // Reads the favorites field that the background step assigned, now on the main thread.
            if (favorites.size() > 0 ) {
                favoritesList.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(getActivity());
                favoritesList.setLayoutManager(layoutManager);
                favoritesList.setAdapter(favoritesAdapter);
                favoritesList.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // A Handler created here on the main thread posts to the main looper; the 200 ms delay
            // keeps the bar on screen briefly after the content appears.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, 200);

        }

        @Override
        protected Void doInBackground(Void... noVoids){

            return loadFavorites(noVoids);
        }

        @Override
        protected void onPostExecute(Void noVoids){
            showFavorites(noVoids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding both the list and the empty view here means the post-execute step only has to
            // show one of them.
            favoritesList.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }
}
