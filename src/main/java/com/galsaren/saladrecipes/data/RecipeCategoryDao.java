/*
 * Counts the recipe-category links of one category, using the open, query, close pattern of
 * BaseDao.
 */
package com.galsaren.saladrecipes.data;

import android.content.Context;
import android.database.Cursor;

public class RecipeCategoryDao extends BaseDao {

    private boolean unusedFlag = false;
    private Context context;
    private RecipeDao recipeDao;

    public RecipeCategoryDao(Context context) {
        super(context);
        this.context = context;
        recipeDao = new RecipeDao(context);
    }

    public int countByCategory(int category_id) {
        int count = 0;
        openReadable();
        // Every link row is counted, so a recipe linked twice to the category counts twice. An id
        // with no links gives 0.
        String countQuery = "SELECT count(*) FROM " + DatabaseHelper.TABLE_REL_RECIPE_CATEGORY + " WHERE " + DatabaseHelper.id_category + "=" + category_id;
        Cursor cursor = database.rawQuery(countQuery, null);
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        close();
        return count;
    }
}
