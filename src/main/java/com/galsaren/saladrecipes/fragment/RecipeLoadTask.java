/*
 * The listener is chosen once in the constructor: a fragment that does not implement
 * OnRecipesLoadedListener gets no callback, and the results are dropped.
 */
package com.galsaren.saladrecipes.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.galsaren.saladrecipes.data.CookingScheduleDao;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

/**
 * Loads recipes from the cooking schedule database in the background and hands them to the
 * fragment if it listens for them.
 */
class RecipeLoadTask extends AsyncTask<Integer, Void, ArrayList<Recipe>> {

    Context context;

    public interface OnRecipesLoadedListener {
        void onRecipesLoaded(ArrayList<Recipe> recipes);
    }
    OnRecipesLoadedListener listener;

    public RecipeLoadTask(Context context, Fragment fragment){
        this.context = context;

        if (fragment instanceof  OnRecipesLoadedListener ) {
            listener = (OnRecipesLoadedListener) fragment;
        }
    }

    /**
     * Only the first argument is used as the cook timestamp, so execute must be called with at
     * least one value.
     */
    protected ArrayList<Recipe> loadRecipes(Integer... cookTimestamp) {
        CookingScheduleDao cookingScheduleDao = new CookingScheduleDao(context);
        return cookingScheduleDao.getSchedulesByCookTime(cookTimestamp[0]);
    }

    protected void notifyListener(ArrayList<Recipe> recipes) {
        super.onPostExecute(recipes);


        // With no listener the loaded list is simply discarded.
        if(listener != null)
            listener.onRecipesLoaded(recipes);
    }

    @Override
    protected ArrayList<Recipe> doInBackground(Integer... cookingTimestamp) {
        return loadRecipes(cookingTimestamp);
    }

    @Override
    protected void onPostExecute(ArrayList<Recipe> recipes) {
        notifyListener(recipes);
    }
}
