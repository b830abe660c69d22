/*
 * Tests the recipe detail screen, opened either by tapping a home-grid row or by building
 * DetailActivity from an intent carrying a recipe id, and what it writes back. Checks cover the
 * header, summary, time grid, author, ingredients and steps, the time format, where the header
 * picture comes from, and the favourite and "your recipes" marks. Writes are checked in the
 * database through AppHost.count, then seen again on the main screen's drawer lists.
 */
package com.galsaren.saladrecipes;

import static com.galsaren.saladrecipes.AppHost.allTitles;
import static com.galsaren.saladrecipes.AppHost.assertShows;
import static com.galsaren.saladrecipes.AppHost.count;
import static com.galsaren.saladrecipes.AppHost.drawer;
import static com.galsaren.saladrecipes.AppHost.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galsaren.saladrecipes.activity.DetailActivity;
import com.galsaren.saladrecipes.activity.MainActivity;
import com.galsaren.saladrecipes.fragment.FragmentDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics are needed for the colour checks on the header picture and the heart button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

    /** Taps the recipe on the home grid and shows the detail screen that it opens. */
    static DetailActivity open(MainActivity main, String title) {
        // The tap starts DetailActivity by an intent; startNext builds it from that intent and 500
        // ms lets its recipe load.
        AppHost.tap(main.findViewById(R.id.rv), title);
        DetailActivity detail = AppHost.startNext(DetailActivity.class);
        AppHost.run(500);
        return detail;
    }

    /**
     * Skips the grid and passes the recipe id as the "id" extra; it needs the database the splash
     * prepared, so tests call AppHost.splash first.
     */
    static DetailActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", id);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        AppHost.run(500);
        return detail;
    }

    /** Opens a list screen from the drawer: its titles, or none when it shows its empty view. */
    static List<String> listOn(MainActivity main, int item) {
        drawer(main, item);
        // A drawer screen shows either its list or an empty view; waiting for either avoids a
        // timeout when the list is empty.
        AppHost.waitFor("the list or its empty view", () -> main.findViewById(R.id.rv).getVisibility() == View.VISIBLE
                || main.findViewById(R.id.linear_layout_empty).getVisibility() == View.VISIBLE);
        View list = main.findViewById(R.id.rv);
        // An empty screen yields no titles instead of reading rows from a hidden grid.
        return list.getVisibility() == View.VISIBLE ? allTitles((RecyclerView) list) : Collections.emptyList();
    }

    @Test
    public void detailShowsTheRecipeThatWasTapped() throws Exception {
        DetailActivity detail = open(AppHost.launch(), "Greek Salad");

        assertEquals("Greek Salad", ((CollapsingToolbarLayout) detail.findViewById(R.id.collapseToolbar)).getTitle());
        assertShows(0x2e7d32, detail.findViewById(R.id.imageView2));
        assertEquals("Crisp cucumber, ripe tomato and feta with oregano and olive oil.",
                ((TextView) detail.findViewById(R.id.summary)).getText().toString());
        // With a cook time of 0 the test expects no cook row, leaving three rows; the recipes with
        // a cook time have a fourth, as the next test reads.
        assertEquals(Arrays.asList("Serve: 4 servings", "Prep Time: 15 Minutes", "Total Time: 15 Minutes"),
                rows(detail.findViewById(R.id.gridDetail)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.author).getVisibility());
        assertEquals("Eleni Papadaki", ((TextView) detail.findViewById(R.id.author)).getText().toString());
        assertEquals(Arrays.asList("2 tomatoes", "1 cucumber", "1 red onion", "200 g feta cheese", "12 kalamata olives",
                "3 tbsp olive oil", "1 tsp dried oregano"), rows(detail.findViewById(R.id.recyclerIngredients)));
        // rows() joins each row's text views with a space, so the step label and its text come out
        // as one string.
        assertEquals(Arrays.asList("Step 1 Cut the tomatoes and cucumber into chunks.", "Step 2 Slice the onion thinly.",
                "Step 3 Top with olives and the block of feta.", "Step 4 Drizzle with olive oil and sprinkle with oregano."),
                rows(detail.findViewById(R.id.rSteps)));

        // No recipe to show leaves the screen as it is.
        ((FragmentDetail) detail.getFragmentManager().findFragmentById(R.id.fragmentDetail)).showRecipe(null);
        assertEquals("Crisp cucumber, ripe tomato and feta with oregano and olive oil.",
                ((TextView) detail.findViewById(R.id.summary)).getText().toString());
    }

    @Test
    public void totalTimeIsShownInMinutesAnHourOrHoursAndMinutes() throws Exception {
        AppHost.splash();
        // Totals of 60 minutes or more switch format: 75 minutes reads "1 h 15 m", exactly 60
        // reads "1 Hour", and under 60, like Greek Salad's 15, stays in minutes.
        assertEquals("Total Time: 1 h 15 m", rows(open(9).findViewById(R.id.gridDetail)).get(3));
        assertEquals("Total Time: 1 Hour", rows(open(12).findViewById(R.id.gridDetail)).get(3));
    }

    @Test
    public void headerPictureIsTheStoredCopyBeforeTheAssetElseThePlaceholder() throws Exception {
        AppHost.splash();
        // The saved copy lives on external storage under saladrecipes/images, named after the
        // recipe's image name.
        File stored = new File(Environment.getExternalStorageDirectory(), "saladrecipes/images/greek_salad.jpg");
        stored.getParentFile().mkdirs();
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // JPEG compression may shift the colour slightly; assertShows allows 12 per channel.
        blue.eraseColor(0xff0000ff);
        try (FileOutputStream out = new FileOutputStream(stored)) {
            blue.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // Recipe 1 has the saved copy, so it shows instead of the asset; recipe 2 is expected to
        // fall back to the placeholder colour. No server runs in this test.
        assertShows(0x0000ff, open(1).findViewById(R.id.imageView2));
        assertShows(0x9e9e9e, open(2).findViewById(R.id.imageView2));
    }

    @Test
    public void theHeartTogglesAFavouriteThatTheFavoritesScreenLists() throws Exception {
        MainActivity main = AppHost.launch();
        // The favourites list starts empty, shown by its empty view.
        assertEquals(Collections.emptyList(), listOn(main, R.id.nav_favorite));
        // open() taps R.id.rv, and the favourites screen uses that id too, so the full grid must
        // be back first.
        drawer(main, R.id.nav_all_recipes);

        DetailActivity detail = open(main, "Cobb Salad");
        FloatingActionButton heart = detail.findViewById(R.id.fab);
        heart.performClick();
        // count() returns the first column of the first row, here the favourite flag itself: 1
        // after one tap.
        assertEquals(1, count("SELECT favorite FROM recipe WHERE name = 'Cobb Salad'"));
        // The heart's colour follows the flag.
        assertShows(0xe53935, heart);
        heart.performClick();
        assertEquals(0, count("SELECT favorite FROM recipe WHERE name = 'Cobb Salad'"));
        assertShows(0xe0e0e0, heart);
        // A third tap leaves Cobb Salad a favourite, so the list shows it after back.
        heart.performClick();
        detail.onBackPressed();

        assertEquals(Collections.singletonList("Cobb Salad"), listOn(main, R.id.nav_favorite));
    }

    @Test
    public void tickingAnIngredientMakesTheRecipeYoursOnTheYourRecipesScreen() throws Exception {
        MainActivity main = AppHost.launch();
        assertEquals(Collections.emptyList(), listOn(main, R.id.nav_your_recipes));
        drawer(main, R.id.nav_all_recipes);

        DetailActivity detail = open(main, "Tabbouleh");
        RecyclerView ingredients = detail.findViewById(R.id.recyclerIngredients);
        // Children are indexed in on-screen order, so rows 2 and 4 must be visible without
        // scrolling.
        ingredients.getChildAt(2).findViewById(R.id.checkbox).performClick();
        ingredients.getChildAt(4).findViewById(R.id.checkbox).performClick();
        // There is one yourrecipe row per recipe, not per ticked ingredient: two ticks still give
        // a count of 1 for Tabbouleh, id 7.
        assertEquals(1, count("SELECT count(*) FROM yourrecipe WHERE id_recipe = 7"));
        ingredients.getChildAt(4).findViewById(R.id.checkbox).performClick();
        // Unticking one ingredient while another stays ticked keeps the recipe's row.
        assertEquals(1, count("SELECT count(*) FROM yourrecipe WHERE id_recipe = 7"));
        ingredients.getChildAt(2).findViewById(R.id.checkbox).performClick();
        assertEquals("no ingredient ticked", 0, count("SELECT count(*) FROM yourrecipe WHERE id_recipe = 7"));
        // Ticking again before leaving makes Tabbouleh yours, so the list shows it; finish closes
        // the screen rather than back.
        ingredients.getChildAt(4).findViewById(R.id.checkbox).performClick();
        detail.finish();

        assertEquals(Collections.singletonList("Tabbouleh"), listOn(main, R.id.nav_your_recipes));
    }
}
