/*
 * Drives the app under Robolectric to check browsing: searching the home grid, the categories list
 * with its counts and preview pictures, one category's recipes, and a category with none. Each
 * test starts through AppHost, which clears the app's statics (search query, category, paging) and
 * waits on the main looper for the app's background loads before reading rows. Rows are read by
 * scrolling to each adapter position, so the checks cover the whole list and not only the rows
 * that fit on screen.
 */
package com.galsaren.saladrecipes;

import static com.galsaren.saladrecipes.AppHost.allTitles;
import static com.galsaren.saladrecipes.AppHost.assertShows;
import static com.galsaren.saladrecipes.AppHost.drawer;
import static com.galsaren.saladrecipes.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaren.saladrecipes.activity.MainActivity;
import com.galsaren.saladrecipes.data.RecipeDao;
import com.galsaren.saladrecipes.model.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics let assertShows draw an image view's drawable and read a real pixel colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    /**
     * The view is looked up by type inside the toolbar, and setIconified(false) opens it first;
     * setQuery with submit false only changes the text, so just the text-change callback sees it,
     * and 500 ms of looper time lets the filtered load finish.
     */
    static void type(MainActivity main, String text) {
        SearchView search = AppHost.find(main.findViewById(R.id.toolbar), SearchView.class);
        search.setIconified(false);
        search.setQuery(text, false);
        AppHost.run(500);
    }

    /**
     * Yields one "name: count" string per category, e.g. "Hearty: 4 Recipes", scrolling to every
     * position so rows below the screen are read too.
     */
    static List<String> categoryRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.textView4)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.total_recipe)).getText());
        }
        return rows;
    }

    @Test
    public void searchNarrowsTheGridByNameOrIngredientAndClearingShowsAllAgain() throws Exception {
        MainActivity main = AppHost.launch();
        RecyclerView grid = main.findViewById(R.id.rv);

        type(main, "FETA");
        // Greek Salad has feta only as an ingredient, so this checks ingredient matching, and the
        // upper-case query checks that case is ignored.
        assertEquals(Arrays.asList("Greek Salad", "Watermelon Feta Salad"), allTitles(grid));
        type(main, "no such salad");
        // A query that matches nothing is expected to leave zero items, not an error.
        assertEquals(Collections.emptyList(), allTitles(grid));
        type(main, "");
        assertEquals(HomeTest.ALL, allTitles(grid));
    }

    @Test
    public void categoriesListCountsAndPreviewsAndOpenTheirRecipesUntilBack() throws Exception {
        MainActivity main = AppHost.launch();
        drawer(main, R.id.nav_categories);
        RecyclerView list = main.findViewById(R.id.rv_category);
        // The list's adapter is set only once its load ends, so a null adapter means the
        // categories are still loading.
        AppHost.waitFor("the categories", () -> list.getAdapter() != null);

        assertEquals("Category", main.getSupportActionBar().getTitle());
        // The counts sum to 20 across five categories for 12 recipes, so a recipe is expected to
        // sit in more than one category.
        assertEquals(Arrays.asList("Hearty: 4 Recipes", "Fruity: 2 Recipes", "Classic: 4 Recipes",
                "Mediterranean: 4 Recipes", "Vegetarian: 6 Recipes"), categoryRows(list));
        // Row 4, Vegetarian, loads its preview picture in the background; the colour check waits
        // until a drawable is set.
        AppHost.waitFor("the preview picture", () -> ((ImageView) row(list, 4).findViewById(R.id.image)).getDrawable() != null);
        assertShows(0x37474f, row(list, 4).findViewById(R.id.image));

        row(list, 4).performClick();
        AppHost.waitFor("the category's recipes", () -> main.findViewById(R.id.rv) != null);
        assertEquals("Category: Vegetarian", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Asian Slaw", "Caprese Salad", "Greek Salad", "Quinoa Kale Salad", "Tabbouleh",
                "Watermelon Feta Salad"), allTitles(main.findViewById(R.id.rv)));

        // Search also works inside a category: "feta" narrows Vegetarian's six recipes to two.
        type(main, "feta");
        assertEquals(Arrays.asList("Greek Salad", "Watermelon Feta Salad"), allTitles(main.findViewById(R.id.rv)));

        // Back is expected to return to the categories rather than leave the app; both the view
        // and its adapter are awaited because the list loads again.
        main.onBackPressed();
        AppHost.waitFor("the categories again", () -> main.findViewById(R.id.rv_category) != null
                && ((RecyclerView) main.findViewById(R.id.rv_category)).getAdapter() != null);
        assertEquals("Category", main.getSupportActionBar().getTitle());
        assertEquals(5, categoryRows(main.findViewById(R.id.rv_category)).size());
        SearchView search = AppHost.find(main.findViewById(R.id.toolbar), SearchView.class);
        // A search view that is gone or hidden both pass.
        assertTrue("the list of categories has no search", search == null || !search.isShown());
    }

    @Test
    public void searchResultsHoldTheRecipesDetailsAndKeepThem() throws Exception {
        AppHost.splash();
        RecipeDao recipes = new RecipeDao(RuntimeEnvironment.getApplication());
        // Reads through RecipeDao directly once the splash has prepared the database, with no main
        // screen shown.
        Recipe greek = recipes.searchRecipes("greek", 0, 1, 10).get(0);
        Recipe cobb = recipes.getRecipe(5);

        // Prep 15 plus cook 0 gives the total of 15.
        assertEquals(Arrays.asList("Greek Salad", "4 servings", 15, 0, 15, "Eleni Papadaki"), Arrays.asList(greek.getTitle(),
                greek.getServe(), greek.getPrepTime(), greek.getCookTime(), greek.getTotalTime(), greek.getAuthor()));
        assertEquals("Cobb Salad", cobb.getTitle());
    }

    @Test
    public void aCategoryWithNoRecipesShowsNoneAndNoPicture() throws Exception {
        AppHost.splash();
        SQLiteDatabase db = AppHost.db();
        // Inserted after the splash but before the main screen, so the categories' first load
        // already sees it.
        db.execSQL("INSERT INTO category(id_category, category_name) VALUES (6, 'Winter')");
        db.close();
        MainActivity main = AppHost.main();
        drawer(main, R.id.nav_categories);
        RecyclerView list = main.findViewById(R.id.rv_category);
        AppHost.waitFor("the categories", () -> list.getAdapter() != null);

        // The new, empty category is expected first in the list.
        assertEquals("Winter: 0 Recipes", categoryRows(list).get(0));
        // With no recipes there is no preview picture, so the drawable stays null.
        assertNull(((ImageView) row(list, 0).findViewById(R.id.image)).getDrawable());
        row(list, 0).performClick();
        AppHost.waitFor("the category's recipes", () -> main.findViewById(R.id.rv) != null);
        // Extra looper time lets any late load add rows before the empty check.
        AppHost.run(500);
        assertEquals("Category: Winter", main.getSupportActionBar().getTitle());
        assertEquals(Collections.emptyList(), allTitles(main.findViewById(R.id.rv)));
    }
}
