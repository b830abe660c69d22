/*
 * Loads the ingredient rows of one recipe. RecipeDao.getRecipe calls it after closing its own
 * connection, to fill that recipe's ingredient list.
 */
package com.galsaren.saladrecipes.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galsaren.saladrecipes.model.Ingredient;

import java.util.ArrayList;

public class IngredientDao extends BaseDao {

    private boolean unusedFlag = false;
    Context context;
    ArrayList<Ingredient> ingredients;
    Ingredient ingredient;

    public IngredientDao(Context context) {
        super(context);
        this.context = context;
    }

    public ArrayList<Ingredient> getIngredientsByRecipe(int recipe_id){
        openReadable();
        // The recipe id is joined into the selection text. No order is given, so rows come back in
        // the order SQLite returns them.
        Cursor cursor = database.query(DatabaseHelper.TABLE_INGREDIENT, DatabaseHelper.INGREDIENT_COLUMNS,
                DatabaseHelper.id_recipe + " = " + recipe_id ,null,null,null,null);
        ingredients = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            ingredient = new Ingredient();

            Log.i("IngredientDAO_id:", Integer.toString(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id_ingredient))));

            ingredient.setId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id_ingredient)));
            // Positions 1 to 3 follow INGREDIENT_COLUMNS: ingredient text, id_recipe and stat.
            // Each row gets a new Ingredient, so the list entries are separate objects.
            ingredient.setName(cursor.getString(1));
            ingredient.setRecipeId(cursor.getInt(2));
            ingredient.setStat(cursor.getInt(3));
            ingredients.add(ingredient);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return ingredients;
    }
}
