/*
 * Finds the recipes scheduled for a given cook time, and adds or removes schedule rows. The lookup
 * runs two queries on one open connection: first the schedule rows for that time, then the recipe
 * rows whose ids those rows hold. insertSchedule opens, writes and closes within the call.
 * deleteSchedules checks its input and shows errors in a Toast before it touches the database.
 */
package com.galsaren.saladrecipes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

public class CookingScheduleDao extends BaseDao {

    Context context;
    ArrayList<Recipe> schedules;

    public CookingScheduleDao(Context context) {
        super(context);
        this.context = context;
    }

    public ArrayList<Recipe> getSchedulesByCookTime(int cook_time) {
        openReadable();
        Cursor cursor = database.query(DatabaseHelper.TABLE_COOKING_SCHEDULE, DatabaseHelper.SCHEDULE_COLUMNS,
                "cook_time = ? ", new String[]{Integer.toString(cook_time)}, null, null, null);
        schedules = new ArrayList<>();


        // With no schedule rows the method returns an empty list before it builds the recipe
        // query. Otherwise that query would have no WHERE and would match every recipe.
        if (cursor.getCount() < 1) {
            cursor.close();
            close();
            return schedules;
        } else {
            boolean first = true;
            //Create a query to get all recipes with the param id as id
            String rawQuery = "SELECT * FROM " + DatabaseHelper.TABLE_RECIPE;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (first) {
                    // Position 2 of SCHEDULE_COLUMNS is id_recipe. Rows for recipes 4 and 9 give
                    // "SELECT * FROM recipe WHERE id_recipe = 4 OR id_recipe = 9". A recipe
                    // scheduled twice matches its single recipe row, so it is returned once.
                    rawQuery += " WHERE " + DatabaseHelper.id_recipe + " = " + cursor.getInt(2);
                    first = false;
                } else {
                    rawQuery += " OR " + DatabaseHelper.id_recipe + " = " + cursor.getInt(2);
                }
                cursor.moveToNext();
            }

            cursor.close();
            cursor = database.rawQuery(rawQuery, null);
            cursor.moveToFirst();
            //get list of recipes according to the id_recipe in table cooking schedule
            while (!cursor.isAfterLast()) {
                Recipe recipe = new Recipe();
                // SELECT * returns columns in the order of CREATE_RECIPE_TABLE: id_recipe, name,
                // image, summary, serve, prep_time, cook_time, total_time, author, favorite. These
                // positions follow that order.
                recipe.setId(cursor.getInt(0));
                recipe.setTitle(cursor.getString(1));
                recipe.setSlug(cursor.getString(2));
                recipe.setSummary(cursor.getString(3));
                recipe.setServe(cursor.getString(4));
                recipe.setPrepTime(cursor.getInt(5));
                recipe.setCookTime(cursor.getInt(6));
                recipe.setTotalTime(cursor.getInt(7));
                recipe.setAuthor(cursor.getString(8));
                recipe.setFavorite(cursor.getInt(9));
                schedules.add(recipe);
                cursor.moveToNext();
            }
            cursor.close();
            close();
            return schedules;
        }
    }

    //just insert the cooking time date and id_recipe
    public void insertSchedule(int cookTime, int id_recipe) {
        ContentValues values = new ContentValues();
        // id_schedule is left out, so SQLite assigns it through AUTOINCREMENT.
        values.put(DatabaseHelper.cook_time, Integer.valueOf(cookTime));
        values.put(DatabaseHelper.id_recipe, Integer.valueOf(id_recipe));
        openWritable();
        database.insert(DatabaseHelper.TABLE_COOKING_SCHEDULE, null, values);
        close();
    }

    public boolean deleteSchedules(int cookTime, ArrayList<Recipe> recipes) {
        // A null list or a cook time below 1 is rejected with a message and false, and no database
        // call is made.
        if (recipes == null || cookTime < 1) {
            Toast.makeText(context, "Error while getting recipes or date.", Toast.LENGTH_LONG).show();
            return false;
        } else {
            //empty recipe list
            if (recipes.size() < 1) {
                Toast.makeText(context, "Error while getting recipes data.", Toast.LENGTH_LONG).show();
                return false;
            } else {
                openWritable();
                String whereClause = DatabaseHelper.cook_time + " = " + cookTime + " AND " + DatabaseHelper.id_recipe + " IN" + " (";
                for (int i = 0; i < recipes.size(); i++) {
                    // Commas go only between ids, so cook time 5 with recipes 3 and 7 builds
                    // "cook_time = 5 AND id_recipe IN (3, 7)".
                    whereClause = (i == recipes.size() - 1) ? whereClause + recipes.get(i).getId() : whereClause + recipes.get(i).getId() + ", ";
                }
                whereClause = whereClause + ")";
                //delete multiple data in cooking schedule
                database.delete(DatabaseHelper.TABLE_COOKING_SCHEDULE, whereClause, null);
                database.close();
                // True means the delete ran, not that any row matched.
                return true;
            }
        }
    }
}
