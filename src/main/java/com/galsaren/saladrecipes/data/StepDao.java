/*
 * Loads the steps of one recipe as Step objects, opening and closing the helper connection around
 * a single query.
 */
package com.galsaren.saladrecipes.data;

import android.content.Context;
import android.database.Cursor;

import com.galsaren.saladrecipes.model.Step;

import java.util.ArrayList;

public class StepDao extends BaseDao{

    Step step = new Step();
    Context context;
    Boolean unusedFlag = false;

    public StepDao(Context context) {
        super(context);
        this.context = context;
    }
    public ArrayList<Step> getStepsByRecipe(int id_recipe){
        ArrayList<Step> steps = new ArrayList<>();

        openReadable();
        // Grouping by id_step gives one row per step id, and no order is given. Positions 0 to 2
        // are id_step, step and id_recipe from STEP_COLUMNS, read into number, text and duration.
        // Each row gets a new Step.
        Cursor cursor = database.query(DatabaseHelper.TABLE_STEP, DatabaseHelper.STEP_COLUMNS, DatabaseHelper.id_recipe + " = " + id_recipe, null,
                DatabaseHelper.id_step, null, null);
        while (cursor.moveToNext()){
            step = new Step();
            step.setNumber(cursor.getInt(0));
            step.setText(cursor.getString(1));
            step.setDuration(cursor.getInt(2));
            steps.add(step);
        }
        cursor.close();
        close();
        return steps;
    }
}
