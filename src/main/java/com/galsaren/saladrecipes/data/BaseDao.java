package com.galsaren.saladrecipes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds one helper per DAO instance. database is set by the open methods and is null after
 * close().
 */
public class BaseDao {

    protected SQLiteDatabase database;
    private DatabaseHelper helper;
    private Context context;

    public BaseDao(Context context) {
        this.context = context;
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
    }

    /**
     * Execute a SQL statement
     */
    public void execSql(String sql) {
        openWritable();
        database.execSQL(sql);
        close();
    }

    //open the database to mutate the data
    public void openWritable() {
        database = helper.getWritableDatabase();

    }

    //open the database for read only
    public void openReadable() {
        database = helper.getReadableDatabase();
    }

    /**
     * Closing the helper closes the handle it gave out, so any cursor must be read before calling
     * this.
     */
    public void close() {
        helper.close();
        database = null;
    }


}
