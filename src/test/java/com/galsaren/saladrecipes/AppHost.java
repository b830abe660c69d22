package com.galsaren.saladrecipes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsaren.saladrecipes.activity.MainActivity;
import com.galsaren.saladrecipes.activity.SplashScreen;
import com.galsaren.saladrecipes.adapter.RecipePopupAdapter;
import com.galsaren.saladrecipes.ads.App;
import com.galsaren.saladrecipes.fragment.HomeFragment;
import com.galsaren.saladrecipes.network.RequestManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dalvik.system.CloseGuard;
import stubs.server.RecipeServer;

/**
 * The host's part, as Android does it: start activities from their intents, run the main looper
 * while the app's background tasks finish, and a clean process for each test.
 */
public class AppHost {

    /** Clears what the app keeps in statics, as a new process would. */
    public static void newProcess() throws Exception {
        CloseGuard.setEnabled(false);
        // A device's clock shows today; Robolectric's starts in 1970.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
        clear(App.class, "instance");
        clear(RequestManager.class, "instance");
        clear(Glide.class, "glide");
        MainActivity.canBack = false;
        MainActivity.searchQuery = "";
        MainActivity.categoryId = 0;
        HomeFragment.resetPaging();
        RecipePopupAdapter.selectionMode = false;
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper, 20 ms of clock at a time, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            run(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the given milliseconds pass on the main looper. */
    public static void run(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The lifecycle of the activity that startNext showed last: the user leaves and returns through it. */
    public static ActivityController<? extends Activity> shown;

    /** Builds and shows the activity that the app started last. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        shown = controller;
        return controller.get();
    }

    /** Starts the app from its launcher intent and returns the main screen once its grid shows. */
    public static MainActivity launch() throws Exception {
        splash();
        return main();
    }

    /** Starts the app from its launcher intent and lets the splash screen prepare the database. */
    public static void splash() throws Exception {
        newProcess();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        waitFor("the splash to finish", splash::isFinishing);
    }

    /** Shows the main screen that the splash screen started, once its grid shows. */
    public static MainActivity main() {
        MainActivity main = startNext(MainActivity.class);
        waitFor("the home grid", () -> titles(main.findViewById(R.id.rv)).size() > 0);
        return main;
    }

    /** Picks a drawer item as a tap on it does, and waits for its screen. */
    public static void drawer(MainActivity main, int item) {
        Fragment before = main.getFragmentManager().findFragmentById(R.id.container_body);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        if (item != R.id.nav_share) {
            waitFor("the new screen", () -> main.getFragmentManager().findFragmentById(R.id.container_body) != before);
        }
        run(500);
    }

    /** The titles of the rows on screen, in order. */
    public static List<String> titles(View list) {
        List<String> titles = new ArrayList<>();
        if (!(list instanceof RecyclerView) || list.getVisibility() != View.VISIBLE) return titles;
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.textView4)).getText().toString());
        }
        return titles;
    }

    /** The text of each row of a list, its text views joined by a space. */
    public static List<String> rows(View list) {
        List<String> rows = new ArrayList<>();
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++) rows.add(text(recycler.getChildAt(i)).trim());
        return rows;
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        String text = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The titles of all rows, scrolling the list through from the top. */
    public static List<String> allTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.textView4)).getText().toString());
        }
        return titles;
    }

    /** Taps the row with the title, scrolling to it. */
    public static void tap(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.textView4)).getText().toString().equals(title)) {
                row.performClick();
                run(100);
                return;
            }
        }
        fail("no row " + title);
    }

    /** The row at the position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        run(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Checks the colour in the middle of what an image view shows (needs native graphics). */
    public static void assertShows(int rgb, ImageView view) {
        if (!shows(rgb, view)) fail(String.format("expected #%06x, shown #%06x", rgb, shown(view)));
    }

    public static boolean shows(int rgb, ImageView view) {
        int shown = shown(view);
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((shown >> shift & 0xff) - (rgb >> shift & 0xff)) > 12) return false;
        }
        return true;
    }

    private static int shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) return -1;
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(picture));
        return picture.getPixel(20, 20) & 0xffffff;
    }

    /** The app's database, as the app left it. */
    public static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("db_recipes").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static int count(String sql, String... args) {
        SQLiteDatabase db = db();
        try {
            return (int) DatabaseUtils.longForQuery(db, sql, args);
        } finally {
            db.close();
        }
    }

    /** The stand-in recipe server on the port that strings.xml names, serving a copy of its pictures. */
    public static HttpServer server(Path folder) throws IOException {
        try (var pictures = Files.list(Paths.get("stubs/server/images"))) {
            for (Path p : (Iterable<Path>) pictures::iterator) Files.copy(p, folder.resolve(p.getFileName()));
        }
        return RecipeServer.start(8321, folder);
    }
}
