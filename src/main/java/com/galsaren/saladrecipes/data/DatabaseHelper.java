package com.galsaren.saladrecipes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens db_recipes at version 1. The schema comes from a prebuilt file in assets, and three extra
 * tables are created right after copying it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The TABLE_ constants index into this array, so reordering it changes which table each
     * constant names.
     */
    public static final String[] TABLE_NAMES = {
        "recipe",
        "ingredient",
        "step",
        "category",
        "rel_recipe_category",
        "log",
        "yourrecipe",
        "cooking_schedule",
        "author"
    };

    //Table names
    public static final String TABLE_RECIPE = TABLE_NAMES[0];
    public static final String TABLE_INGREDIENT = TABLE_NAMES[1];
    public static final String TABLE_STEP = TABLE_NAMES[2];
    public static final String TABLE_CATEGORY = TABLE_NAMES[3];
    public static final String TABLE_REL_RECIPE_CATEGORY = TABLE_NAMES[4];
    public static final String TABLE_LOG = TABLE_NAMES[5];
    public static final String TABLE_YOURRECIPE = TABLE_NAMES[6];
    public static final String TABLE_COOKING_SCHEDULE = TABLE_NAMES[7];
    public static final String TABLE_AUTHOR = TABLE_NAMES[8];

    //Columns for RECIPE Table
    public static final String id_recipe = "id_recipe";
    public static final String name = "name";
    public static final String image = "image";
    public static final String summary = "summary";
    public static final String serve = "serve";
    public static final String prep_time = "prep_time";
    public static final String cook_time = "cook_time";
    public static final String total_time = "total_time";
    public static final String author = "author";
    public static final String favorite = "favorite";
    /**
     * DAOs read recipe cursors by position, so this order fixes what index 0 to 9 mean.
     */
    public static final String [] RECIPE_COLUMNS = {
            id_recipe, name, image, summary, serve, prep_time, cook_time, total_time, author, favorite
    };

    //Columns for INGREDIENT Table
    public static final String id_ingredient = "id_ingredient";
    public static final String ingredient = "ingredient";
    public static final String stat = "stat";
    /**
     * IngredientDao reads index 1 as the text, 2 as id_recipe and 3 as stat.
     */
    public static final String [] INGREDIENT_COLUMNS = {
            id_ingredient, ingredient, id_recipe, stat
    };

    //Columns for STEP Table
    public static final String id_step = "id_step";
    public static final String step = "step";
    /**
     * StepDao reads indexes 0 to 2 in this order.
     */
    public static final String [] STEP_COLUMNS = {
            id_step, step, id_recipe
    };

    //Columns for CATEGORY Table
    public static final String id_category = "id_category" ;
    public static final String category_name = "category_name";
    /**
     * CategoryDao reads index 1 as category_name.
     */
    public static final String [] CATEGORY_COLUMNS = {
            id_category, category_name
    };

    //Columns for REL_RECIPE_CATEGORY
    public static final String id_rel_recipe_category = "id_rel_recipe_category";
    public static final String [] REL_RECIPE_CATEGORY_COLUMNS = {
            id_rel_recipe_category, id_recipe, id_category
    };

    //Columns for YOURRECIPE TABLE
    public static final String id_yourrecipe = "id_yourrecipe";
    public static final String time_start = "time_start";
    public static final String time_end= "time_end";
    public static final String [] YOURRECIPE_COLUMNS = {
            id_yourrecipe, id_recipe, time_start, time_end
    };

    //Column for COOKING_SCHEDULE TABLE
    public static final String id_schedule = "id_schedule";
    /**
     * CookingScheduleDao reads id_recipe at index 2.
     */
    public static final String [] SCHEDULE_COLUMNS = {
            id_schedule, cook_time, id_recipe
    };

    //Columns for AUTHOR Table
    public static final String id_author = "id_author";
    public static final String [] AUTHOR_COLUMNS = {
            id_author, author
    };

    private static final String databaseName = "db_recipes";
    private String dbPath;
    Context context;

    //create log table condition
    private static final String CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_LOG + "(" +
            "id_log INTEGER PRIMARY KEY, " +
            "recipe_update INTEGER, " +
            "recipe_delete INTEGER, " +
            "ingredient_update INTEGER, " +
            "ingredient_delete INTEGER, " +
            "step_update INTEGER, " +
            "step_delete INTEGER, " +
            "category_update INTEGER, " +
            "category_delete INTEGER, " +
            "recipe_category_delete INTEGER" +
            ")";

    //create recipe table condition
    private static final String CREATE_RECIPE_TABLE = "CREATE TABLE " + TABLE_RECIPE + "(" +
            id_recipe + " INTEGER PRIMARY KEY, " +
            name + " TEXT, " +
            image + " TEXT, " +
            summary + " TEXT, " +
            serve + " TEXT, " +
            prep_time + " INTEGER, " +
            cook_time + " INTEGER, " +
            total_time + " INTEGER, " +
            author + " TEXT," +
            favorite + " INTEGER" +
            ")";

    //create ingredient table condition
    private static final String CREATE_INGREDIENT_TABLE = "CREATE TABLE " + TABLE_INGREDIENT + "(" +
            id_ingredient + " INTEGER PRIMARY KEY," +
            ingredient + " TEXT," +
            id_recipe + " INTEGER," +
            stat + " INTEGER" +
            ")";

    //create step table condition
    private static final String CREATE_STEP_TABLE = "CREATE TABLE " + TABLE_STEP + "(" +
            id_step + " INTEGER PRIMARY KEY," +
            step + " TEXT," +
            id_recipe + " INTEGER" +
            ")";

    //create category table condition
    private static final String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY + "(" +
            id_category + " INTEGER PRIMARY KEY," +
            category_name + " TEXT" +
            ")";

    //create rel recipe - category table condition
    private static final String CREATE_REL_RECIPE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_REL_RECIPE_CATEGORY + "(" +
            id_rel_recipe_category + " INTEGER PRIMARY KEY," +
            id_recipe + " INTEGER," +
            id_category + " INTEGER" +
            ")";

    //create your recipe table condition
    private static final String CREATE_YOURRECIPE_TABLE = "CREATE TABLE " + TABLE_YOURRECIPE + "(" +
            id_yourrecipe + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            id_recipe + " INTEGER, " +
            time_start + " DATE," +
            time_end + " DATE" +
            ")";

    //create cooking schedule table condition
    private static final String CREATE_SCHEDULE_TABLE = "CREATE TABLE " + TABLE_COOKING_SCHEDULE + "(" +
            id_schedule + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            cook_time + " DATE, " +
            id_recipe + " INTEGER" +
            ")";

    //create author table condition
    private static final String CREATE_AUTHOR_TABLE = "CREATE TABLE " + TABLE_AUTHOR + "(" +
            id_author + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            author + " TEXT" + " )";

    //column name with sql converters
    public static String orderBy(String column_name, boolean desc){
        // orderBy("id_category", true) returns "id_category DESC " with a trailing space; false
        // gives ASC.
        return column_name + " " + (desc ? "DESC" : "ASC") + " ";
    }

    public DatabaseHelper(Context context) {
        // Version 1 with an onUpgrade that only logs, so raising the version leaves the schema
        // unchanged.
        super(context, databaseName, null, 1);
        this.context = context;
        // databaseExists and the copy both depend on this pointing at the file the helper opens.
        dbPath = this.context.getDatabasePath(databaseName).getParent() + "/";
    }

    /**
     * Copies the database from the local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring byte stream.
     */
    private void copyDatabaseFromAssets() throws IOException {
        //Open your local db as the input stream
        InputStream dbInputStream = context.getAssets().open("db/" + databaseName);
        //Path to the just created empty db
        String outFileName = dbPath + databaseName;

        //Open the empty db as the output stream
        OutputStream dbOutputStream = new FileOutputStream(outFileName);
        //transfer bytes from the input-stream to the output-stream
        byte[] buffer = new byte[1024];
        int length;
        // Copies 1024 bytes at a time. read returns -1 at end of stream, which ends the loop.
        while ((length = dbInputStream.read(buffer)) > 0) {
            dbOutputStream.write(buffer, 0, length);
        }

        //Close the streams
        dbOutputStream.flush();
        dbOutputStream.close();
        dbInputStream.close();
    }

    /**
     * Check if the database exists in the DB location.
     * This method does not create the database.
     *
     * @return true if the database exists, false if not.
     */

    public boolean databaseExists() {
        // Only checks for the file; it never opens or creates the database.
        File dbFile = new File(dbPath + databaseName);
        return dbFile.exists();
    }


    /**
     * Creates empty database and then copies the database from the assets-folder
     * to the system-databases dir by streams.
     */
    public void createDatabaseIfNeeded() {
        // The copy runs only when the file is missing, so an existing database is never
        // overwritten.
        if (!databaseExists()) {
            //Call this method, although it does nothing, but creates the system dirs,
            //so we later can transfer bytes to the just created, empty dirs.
            this.getReadableDatabase();
            // Closed before the file is replaced, so no open connection keeps the empty database.
            this.close();
            try {
                copyDatabaseFromAssets();

                //create extra tables here for this specific database
                BaseDao baseDao = new BaseDao(context);
                baseDao.execSql(CREATE_LOG_TABLE);
                baseDao.execSql(CREATE_YOURRECIPE_TABLE);
                baseDao.execSql(CREATE_SCHEDULE_TABLE);
                Log.i("SplahScreen", "DatabaseCreated");

            } catch (IOException e) {
                // The IOException is rethrown as an unchecked Error to the caller.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Initial one-time creation of the database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DBHelper", "onCreate has been called");
        createDatabaseIfNeeded();
    }

    /**
     * Called when the database version changes; only logs the call.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DBHelper", "onUpgrade has been called");
    }

}
