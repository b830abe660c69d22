package com.galsaren.saladrecipes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

/**
 * sessionOpen lets searchRecipes keep one handle open while getRecipeDetails runs for each row.
 */
public class RecipeDao extends BaseDao {

    Context context;
    private boolean unusedFlag = false;
    int count;
    private boolean sessionOpen = false;

    public RecipeDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads by column name, so the cursor's projection must contain every RECIPE_COLUMNS name.
     */
    private Recipe toRecipe(Cursor cursor){
        return new Recipe(
                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id_recipe)),
                cursor.getString(cursor.getColumnIndex(DatabaseHelper.name)),
                cursor.getString(cursor.getColumnIndex(DatabaseHelper.summary)),
                cursor.getString(cursor.getColumnIndex(DatabaseHelper.image)),
                cursor.getString(cursor.getColumnIndex(DatabaseHelper.serve)),
                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.prep_time)),
                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.cook_time)),
                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.total_time)),
                cursor.getString(cursor.getColumnIndex(DatabaseHelper.author)),
                cursor.getInt(cursor.getColumnIndex(DatabaseHelper.favorite))
        );
    }


    /**
     * Get a recipe's complete details.
     * @param id Unique recipe id
     * @return Recipe object with complete details.
     */
    public Recipe getRecipe(int id){
        Recipe recipe = new Recipe();
        // While sessionOpen is set, the caller's handle is reused and left open.
        if (!sessionOpen) openReadable();
        Cursor cursor = database.query(DatabaseHelper.TABLE_RECIPE, DatabaseHelper.RECIPE_COLUMNS,
                DatabaseHelper.id_recipe + "=" + id, null, null, null, null);

        // id must exist: with no matching row, moveToFirst returns false and the reads below fail.
        // Positions follow RECIPE_COLUMNS.
        cursor.moveToFirst();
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
        cursor.close();
        if (!sessionOpen) close();

        //get ingredients
        IngredientDao ingredientDao = new IngredientDao(context);
        recipe.setIngredients(ingredientDao.getIngredientsByRecipe(id));

        //get steps
        StepDao stepDao = new StepDao(context);
        recipe.setSteps(stepDao.getStepsByRecipe(id));
        return recipe;
    }

    /**
     * Marking adds a yourrecipe row; unmarking deletes it. Nothing is written when the stored
     * state already matches. In both cases yourRecipe is set to 1 or 0.
     */
    public Recipe markYourRecipe(Recipe recipe, boolean mark){
        int marked = 0;
        if (mark) marked = 1;
        if (mark == isYourRecipe(recipe.getId())){
            recipe.setYourRecipe(marked);
        } else {
            openWritable();
            ContentValues values = new ContentValues();
            // A null AUTOINCREMENT key lets SQLite assign id_yourrecipe.
            values.putNull(DatabaseHelper.id_yourrecipe);
            values.put(DatabaseHelper.id_recipe, recipe.getId());
            if (mark) {
                database.insert(DatabaseHelper.TABLE_YOURRECIPE, null, values);
            } else {
                // Deletes every yourrecipe row for this recipe, duplicates included.
                database.delete(DatabaseHelper.TABLE_YOURRECIPE,
                        DatabaseHelper.id_recipe + "=" + recipe.getId(), null);
            }
            recipe.setYourRecipe(marked);
            close();
        }
        return recipe;
    }

    /**
     * Reads the favorite column of recipe, which updateFavorite writes. It does not read the
     * yourrecipe rows that markYourRecipe and isYourRecipe use.
     */
    public ArrayList<Recipe> getFavoriteRecipes(){
        ArrayList<Recipe> recipeArrayList = new ArrayList<>();
        String query = "SELECT " + DatabaseHelper.TABLE_RECIPE + "." +DatabaseHelper.id_recipe +
                ", "  + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.name +
                ", "  + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.summary +
                ", "  + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.image +
                ", "  + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.serve +
                ", "  + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.prep_time +
                ", "  + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.cook_time +
                ", "  + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.total_time +
                ", "  + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.author +
                ", "  + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.favorite +
                " from " + DatabaseHelper.TABLE_RECIPE +
                " WHERE favorite = 1";

        openReadable();
        Cursor cursor = database.rawQuery(query, null);
        while(cursor.moveToNext()){
            recipeArrayList.add(toRecipe(cursor));
        }
        cursor.close();
        close();
        return  recipeArrayList;
    }

    /**
     * Reads the recipes that markYourRecipe gave a yourrecipe row, each once.
     */
    public ArrayList<Recipe> getYourRecipes(){
        ArrayList<Recipe> recipeArrayList = new ArrayList<>();
        String query = "SELECT * FROM " + DatabaseHelper.TABLE_RECIPE +
                " WHERE " + DatabaseHelper.id_recipe + " IN (SELECT " + DatabaseHelper.id_recipe +
                " FROM " + DatabaseHelper.TABLE_YOURRECIPE + ")";

        openReadable();
        Cursor cursor = database.rawQuery(query, null);
        while(cursor.moveToNext()){
            recipeArrayList.add(toRecipe(cursor));
        }
        cursor.close();
        close();
        return  recipeArrayList;
    }

    public ArrayList<Recipe> searchRecipes(String keyword, int category_id, int firstRow, int lastRow){
        // The left joins repeat a recipe once per matching category and ingredient row. GROUP BY
        // id_recipe returns each recipe once, ordered by name.
        ArrayList<Recipe> recipeArrayList = new ArrayList<>();

        //This is only used to search through the Recipes table
        String query = "SELECT " + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.id_recipe + " from " + DatabaseHelper.TABLE_RECIPE +
                " LEFT JOIN " + DatabaseHelper.TABLE_REL_RECIPE_CATEGORY + " ON "+ DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.id_recipe + " = "+
                DatabaseHelper.TABLE_REL_RECIPE_CATEGORY + "." + DatabaseHelper.id_recipe + " LEFT JOIN " + DatabaseHelper.TABLE_CATEGORY +" ON "+
                DatabaseHelper.TABLE_REL_RECIPE_CATEGORY + "." + DatabaseHelper.id_category + " = " + DatabaseHelper.TABLE_CATEGORY + "." + DatabaseHelper.id_category +
                " LEFT JOIN " + DatabaseHelper.TABLE_INGREDIENT + " ON " + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.id_recipe + " = " + DatabaseHelper.TABLE_INGREDIENT + "." + DatabaseHelper.id_recipe;


        // The condition stays empty and no WHERE is added when keyword is null and category_id is
        // 0. In the limiter, rows 3 to 20 give "2,18": offset 2, at most 18 rows.
        String condition = "";

        //offset and row count for the LIMIT clause
        String limiter = ((firstRow - 1) + "," + (lastRow - (firstRow - 1)));

        //Check if there is a keyword or category in the param
        if (keyword !=  null || category_id != 0) {

            //check if we have both keyword and a category to be used
            if (keyword != null && category_id != 0){

                // The parentheses keep the name/ingredient OR together, so the category AND
                // applies to both.
                //query for searching by recipe name or ingredient
                String recipeInquiry = "("+ DatabaseHelper.TABLE_RECIPE + "."+ DatabaseHelper.name + " LIKE " + DatabaseUtils.sqlEscapeString("%" + keyword + "%") + " ";
                recipeInquiry = recipeInquiry + " OR " + DatabaseHelper.TABLE_INGREDIENT + "." + DatabaseHelper.ingredient + " LIKE " + DatabaseUtils.sqlEscapeString("%" + keyword + "%") + ") ";

                //query for searching with a category
                condition = DatabaseHelper.TABLE_CATEGORY + "." + DatabaseHelper.id_category + " = " + Integer.toString(category_id) + " ";

                //merge them using AND operator
                condition = recipeInquiry + " AND " + condition;
                //append the right SQL Query if the user only searched from the search bar
            } else if ((keyword != null)) {
                condition = DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.name + " LIKE " + DatabaseUtils.sqlEscapeString("%" + keyword + "%") + " ";
                condition = condition + " OR " + DatabaseHelper.TABLE_INGREDIENT + "." + DatabaseHelper.ingredient + " LIKE " + DatabaseUtils.sqlEscapeString("%" + keyword + "%") + " ";
                //append right SQL query when user only searched from category
            } else if (category_id != 0) {
                // A category_id of 0 means no category filter.
                condition = DatabaseHelper.TABLE_CATEGORY + "." + DatabaseHelper.id_category + " = " + Integer.toString(category_id) + " ";
            }

            //put the condition in the query
            query = query + " WHERE " + condition;
        }

        //put group by and limiter statements
        query = query + " GROUP BY " + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.id_recipe + " ORDER BY " + DatabaseHelper.TABLE_RECIPE + "." + DatabaseHelper.name + " LIMIT " + limiter + ";";

        // Set before opening so getRecipeDetails reuses this handle and does not close it
        // mid-loop.
        sessionOpen = true;
        openReadable();
        Cursor cursor = database.rawQuery(query, null);

        while(cursor.moveToNext()){
            // getRecipeDetails returns a separate Recipe for each list entry.
            recipeArrayList.add(getRecipeDetails(cursor.getInt(0)));
        }
        cursor.close();

        // Reset before closing so later standalone calls open and close their own handle.
        sessionOpen = false;
        close();

        return recipeArrayList;
    }

    /**
     * Writes any int into the favorite column of the recipe whose id is key.
     */
    public void updateFavorite(int key, int favorite){
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.favorite, favorite);
        openWritable();
        database.update(DatabaseHelper.TABLE_RECIPE, values, DatabaseHelper.id_recipe + "=" + key, null);
        close();
    }

    public int countRecipes(){
        openReadable();
        String countQuery = "SELECT count(*) FROM " + DatabaseHelper.TABLE_RECIPE;
        // count(*) always yields one row; count is a field and is overwritten by it.
        Cursor cursor = database.rawQuery(countQuery, null);
        while (cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        close();
        return count;
    }

    /**
     * Get only the 'details' of the recipe, not the complete detail.
     *
     * @param id Unique Recipe ID used as the basis
     * @return details of a Recipe passed by the ID
     */
    public Recipe getRecipeDetails(int id) {

        Recipe recipe = new Recipe();
        //currently not using the ingredients table
        if (!sessionOpen) openReadable();
        // Loads RECIPE_COLUMNS positions 0 to 8 as getRecipe does; the favourite, ingredients and
        // steps are not filled. The id must exist.
        Cursor cursor = database.query(DatabaseHelper.TABLE_RECIPE, DatabaseHelper.RECIPE_COLUMNS,
                DatabaseHelper.id_recipe + "=" + id, null, null, null, null);

        cursor.moveToFirst();
        recipe.setId(cursor.getInt(0));
        recipe.setTitle(cursor.getString(1));
        recipe.setSlug(cursor.getString(2));
        recipe.setSummary(cursor.getString(3));
        recipe.setServe(cursor.getString(4));
        recipe.setPrepTime(cursor.getInt(5));
        recipe.setCookTime(cursor.getInt(6));
        recipe.setTotalTime(cursor.getInt(7));
        recipe.setAuthor(cursor.getString(8));
        cursor.close();

        if (!sessionOpen) close();

        return recipe;
    }

    /**
     * True when at least one yourrecipe row references this recipe.
     */
    public boolean isYourRecipe(int id_recipe){
        openReadable();
        Cursor cursor = database.query(DatabaseHelper.TABLE_YOURRECIPE, DatabaseHelper.YOURRECIPE_COLUMNS,
                DatabaseHelper.id_recipe + "=" + id_recipe, null, null, null, null);
        int rows = cursor.getCount();
        cursor.close();
        close();
        return rows >= 1;
    }
}
