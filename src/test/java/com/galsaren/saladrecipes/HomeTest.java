/*
 * Tests the app's start and its home grid: the splash copying the database and adding its tables,
 * the grid in name order, paging as the grid scrolls, and lifecycle changes while loads are
 * pending. Two tests swap AsyncTask's executor for a PausedExecutorService, so each test decides
 * when the background loads run relative to pause, stop, destroy and resume.
 */
package com.galsaren.saladrecipes;

import static com.galsaren.saladrecipes.AppHost.allTitles;
import static com.galsaren.saladrecipes.AppHost.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.galsaren.saladrecipes.activity.MainActivity;
import com.galsaren.saladrecipes.activity.SplashScreen;
import com.galsaren.saladrecipes.fragment.CategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The twelve recipes of the prepared database in name order, as the home grid and an empty
     * search show them; BrowseTest uses it too.
     */
    static final List<String> ALL = Arrays.asList("Asian Slaw", "Caesar Salad", "Caprese Salad",
            "Chicken Pasta Salad", "Cobb Salad", "Greek Salad", "Nicoise Salad", "Potato Salad",
            "Quinoa Kale Salad", "Tabbouleh", "Waldorf Salad", "Watermelon Feta Salad");

    @Test
    public void firstStartCopiesTheDatabaseAddsItsTablesAndOpensTheMainScreen() throws Exception {
        AppHost.newProcess();
        // A plain ACTION_MAIN intent, not the launcher intent, still runs the splash through to
        // the main screen.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppHost.waitFor("the splash to finish", splash::isFinishing);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, count("SELECT count(*) FROM recipe"));
        // A count of 3 means each of the three tables exists after the first start.
        assertEquals(3, count("SELECT count(*) FROM sqlite_master WHERE name IN ('log', 'yourrecipe', 'cooking_schedule')"));
    }

    @Test
    public void homeGridListsTheRecipesByName() throws Exception {
        MainActivity main = AppHost.launch();

        assertEquals("All Recipes", main.getSupportActionBar().getTitle());
        assertEquals(ALL, allTitles(main.findViewById(R.id.rv)));
    }

    /** Starts the app and picks the drawer item, with the app's background work held until the test runs it. */
    static PausedExecutorService pickWithWorkHeld(int item) throws Exception {
        MainActivity main = AppHost.launch();
        // The executor is swapped only after launch, so the first grid loads normally and just the
        // drawer pick's work is held.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Lets the main-thread part of the pick run and queue its background work.
        AppHost.run(100);
        return background;
    }

    @Test
    public void leavingWhileTheGridLoadsEndsQuietly() throws Exception {
        PausedExecutorService background = pickWithWorkHeld(R.id.nav_all_recipes);
        background.runAll(); // the section's load, which shows a new grid and starts its load
        AppHost.run(100);
        background.runAll(); // the grid's load
        // The grid's result is posted but not yet delivered when the activity is destroyed;
        // run(500) then delivers it to a destroyed screen, and the test passes as long as nothing
        // throws.
        AppHost.shown.pause().stop().destroy();
        AppHost.run(500);
    }

    @Test
    public void aSectionThatLoadsWhileTheAppIsAwayShowsOnReturn() throws Exception {
        PausedExecutorService background = pickWithWorkHeld(R.id.nav_categories);
        // Saving instance state, as Android does on stop, before the held section load finishes
        // while the screen is stopped.
        AppHost.shown.pause().stop().saveInstanceState(new Bundle());
        background.runAll();
        AppHost.run(100);

        // On return the categories screen is expected; the second runAll runs any loads that
        // restarting begins.
        AppHost.shown.restart().resume();
        background.runAll();
        AppHost.run(500);
        MainActivity main = (MainActivity) AppHost.shown.get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container_body) instanceof CategoryFragment);
        assertEquals("Category", main.getSupportActionBar().getTitle());
    }

    @Test
    public void scrollingToTheEndPagesThirtyMoreUntilThereAreNoMore() throws Exception {
        AppHost.splash();
        SQLiteDatabase db = AppHost.db();
        // 100 added rows make 112; the %03d names, "Bean Salad 000" to "Bean Salad 099", stay
        // distinct and sort in number order.
        for (int i = 0; i < 100; i++) {
            db.execSQL("INSERT INTO recipe(name, image, summary, serve, prep_time, cook_time, total_time, author, favorite)"
                    + " VALUES (?, 'bean_salad', 'Beans.', '2 servings', 5, 5, 10, 'Ana Silva', 0)",
                    new Object[]{String.format("Bean Salad %03d", i)});
        }
        db.close();
        MainActivity main = AppHost.main();
        RecyclerView grid = main.findViewById(R.id.rv);
        // The first page holds 80 of the 112 rows.
        assertEquals(80, grid.getAdapter().getItemCount());

        // Each scroll to the end adds up to 30: 80 to 110, then only 2 remain so 112, then 112
        // again with nothing left.
        int[] expected = {110, 112, 112};
        for (int count : expected) {
            grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1);
            // Gives the smooth scroll and the next page's load time to finish.
            AppHost.run(3000);
            assertEquals(count, grid.getAdapter().getItemCount());
        }
        List<String> titles = allTitles(grid);
        // 112 distinct titles means no page repeats or skips a row.
        assertEquals(112, titles.stream().distinct().count());
        // "Bean Salad ..." sorts before "W", so the last seeded name stays last.
        assertEquals("Watermelon Feta Salad", titles.get(111));
    }
}
