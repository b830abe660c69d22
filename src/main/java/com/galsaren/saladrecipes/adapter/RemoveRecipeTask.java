/*
 * Deletes cooking schedules for a list of recipes off the UI thread. doInBackground passes
 * cookTime and the first list given to execute to CookingScheduleDao.deleteSchedules, and
 * onPostExecute then shows a toast when that call reports success.
 */
package com.galsaren.saladrecipes.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galsaren.saladrecipes.data.CookingScheduleDao;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

class RemoveRecipeTask extends AsyncTask<ArrayList<Recipe>, Void, Boolean> {
    Context context;
    int cookTime;

    public RemoveRecipeTask(Context context, int cookTime) {
        this.context = context;
        this.cookTime = cookTime;
    }

    protected Boolean removeRecipe(ArrayList<Recipe>... sources) {
        // Only sources[0] is read; any further lists passed to execute are ignored.
        return new CookingScheduleDao(context).deleteSchedules(cookTime, sources[0]);
    }

    protected void showRemovedMessage(Boolean result) {
        super.onPostExecute(result);
        if (result) Toast.makeText(context, "Removed Succesfully.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Boolean doInBackground(ArrayList<Recipe>[] arrays) {
        return removeRecipe(arrays);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The toast appears only when deleteSchedules removed the schedules.
        showRemovedMessage(aBoolean);
    }
}
