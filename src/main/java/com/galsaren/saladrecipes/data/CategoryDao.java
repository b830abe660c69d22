/*
 * Reads the category table for listing, keyword search and counting. Each method opens the BaseDao
 * connection, reads through a cursor, closes the cursor and then calls close(), which sets
 * database to null. So every call does its own open, and calls cannot be nested on one instance.
 * The list methods put a new list into the categories field before filling it, so a list returned
 * earlier is left alone.
 */
package com.galsaren.saladrecipes.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.galsaren.saladrecipes.model.Category;

import java.util.ArrayList;

public class CategoryDao extends BaseDao {

    private boolean unusedFlag = false;
    Context context;
    ArrayList<Category> categories;
    Category category;

    public CategoryDao(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Get a list of all Categories
     *
     * @return ArrayList<Category>
     */
    public ArrayList<Category> getAllCategories() {

        openReadable();
        // orderBy(id_category, true) yields "id_category DESC ", so the newest ids come first.
        Cursor cursor = database.query(DatabaseHelper.TABLE_CATEGORY, DatabaseHelper.CATEGORY_COLUMNS, null, null, null, null, DatabaseHelper.orderBy(DatabaseHelper.id_category, true));
        categories = new ArrayList<>();

        // On an empty table the cursor is already after the last row, so the method returns an
        // empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            category = new Category();

            Log.i("CategoryDAO_id:", Integer.toString(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id_category))));

            category.setId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id_category)));
            // Position 1 is category_name, as in CATEGORY_COLUMNS.
            category.setName(cursor.getString(1));

            categories.add(category);

            cursor.moveToNext();
        }

        cursor.close();
        close();
        return categories;
    }

    public ArrayList<Category> searchCategories(String keyword) {
        openReadable();
        //build query
        String query = "SELECT * FROM " + DatabaseHelper.TABLE_CATEGORY + " WHERE " + DatabaseHelper.category_name + " LIKE " + DatabaseUtils.sqlEscapeString("%" + keyword + "%");

        // sqlEscapeString quotes the whole pattern and doubles single quotes, so "it's" becomes
        // '%it''s%'. A % or _ typed by the user still acts as a wildcard, and a null keyword
        // becomes the text "null".
        Cursor cursor = database.rawQuery(query, null);
        categories = new ArrayList<>();


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            category = new Category();
            category.setId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.id_category)));
            category.setName(cursor.getString(1));
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return categories;
    }


    public int countCategories() {
        int count = 0;
        openReadable();
        String countQuery = "SELECT count(*) FROM " + DatabaseHelper.TABLE_CATEGORY;
        Cursor cursor = database.rawQuery(countQuery, null);
        // count(*) always returns one row, so the loop runs once, and an empty table gives 0.
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        close();
        return count;
    }

}
