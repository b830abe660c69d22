package com.galsaren.saladrecipes;

import static com.galsaren.saladrecipes.AppHost.drawer;
import static com.galsaren.saladrecipes.AppHost.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galsaren.saladrecipes.activity.MainActivity;
import com.galsaren.saladrecipes.activity.PopUpActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The host's gallery: it answers the picked image's Uri with the file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. pick() must set it
         * before the app queries.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Launches the app and switches to the post-a-recipe entry of the drawer.
     */
    static MainActivity postScreen() throws Exception {
        MainActivity main = AppHost.launch();
        drawer(main, R.id.nav_submit);
        return main;
    }

    /** Taps the picture button and picks a photo in the host's gallery. */
    void pickPhoto(MainActivity main) throws Exception {
        // TemporaryFolder.newFile throws if the name already exists in the folder, so this helper
        // can run only once per test. The file name matters: the upload test expects the server to
        // store it as my_salad.png.
        File photo = folder.newFile("my_salad.png");
        // A 90x60 opaque green bitmap saved as PNG gives a small file that decodes as a real
        // picture. The quality argument of 100 is ignored for PNG.
        Bitmap green = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff33aa33);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(main, photo);
    }

    /** Taps the picture button and picks the file in the host's gallery. */
    static void pick(MainActivity main, File photo) {
        Gallery.path = photo.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("media");

        main.findViewById(R.id.ibSelectImage).performClick();
        // The click must start an activity for result with ACTION_PICK. receiveResult then
        // delivers RESULT_OK and the picked Uri to the activity as the answer to that same request
        // intent.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /**
     * Passes once the latest toast begins with the given text. A prefix is enough because some
     * messages go on after the part the tests care about.
     */
    void submit(MainActivity main, String toast) {
        main.findViewById(R.id.btn_submit).performClick();
        AppHost.waitFor("the toast " + toast, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(toast));
    }

    @Test
    public void submitUploadsThePickedPictureToTheRecipeServer() throws Exception {
        // The server writes uploads into this folder and serves the same folder under /images/, so
        // one file lets the test check both the upload and the download.
        File served = folder.newFolder("served");
        HttpServer server = AppHost.server(served.toPath());
        try {
            MainActivity main = postScreen();
            main.findViewById(R.id.btnAddMoreIngredient).performClick();
            main.findViewById(R.id.btnAddMoreStep).performClick();
            main.findViewById(R.id.btnAddMoreStep).performClick();
            AppHost.run(100);
            // One extra ingredient makes two rows, and two extra steps make three. The third
            // step's hint is numbered from 1 as "Step #3".
            assertEquals(2, ((RecyclerView) main.findViewById(R.id.rv_post_ingredient)).getChildCount());
            assertEquals("Step #3", ((EditText) ((RecyclerView) main.findViewById(R.id.rv_post_step)).getChildAt(2)).getHint());

            pickPhoto(main);
            submit(main, "200: Your recipe was sent. Thank you!");

            byte[] uploaded = Files.readAllBytes(served.toPath().resolve("my_salad.png"));
            // Bytes 1 to 3 of every PNG file spell "PNG". This shows the saved upload is the
            // decoded picture, not its base64 text.
            assertEquals("PNG", new String(uploaded, 1, 3, "US-ASCII"));
            // The copy fetched back over HTTP must match the stored bytes exactly.
            assertArrayEquals(uploaded, new URL("http://localhost:8321/images/my_salad.png").openStream().readAllBytes());
        } finally {
            server.stop(0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
    public void submitWithoutAPictureOrWhenTheServerRefusesShowsWhy() throws Exception {
        MainActivity main = postScreen();
        // With no picture chosen, submitting is refused with a toast before anything is sent.
        submit(main, "You must select image from gallery before you try to upload");
        // An empty file is not a decodable image under native graphics. The app reports "Something
        // went wrong" and leaves no progress dialog showing.
        pick(main, folder.newFile("not_a_picture.png"));
        submit(main, "Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        pickPhoto(main);
        // statuses[i] pairs with toasts[i]: 404 and 500 have their own wording, while for 403 the
        // toast is the upload URL directly followed by "Error Occured".
        int[] statuses = {404, 500, 403};
        String[] toasts = {"Requested resource not found", "Something went wrong at server end",
                "http://localhost:8321/uploadError Occured"};
        for (int i = 0; i < statuses.length; i++) {
            final int status = statuses[i];
            // A fresh server per status on the same port. It is stopped in finally so the next
            // loop can bind 8321 again. The handler drains the body and replies with length -1,
            // meaning no body.
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8321), 0);
            server.createContext("/upload", exchange -> {
                exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            server.start();
            try {
                submit(main, toasts[i]);
            } finally {
                server.stop(0);
            }
        }
    }

    @Test
    public void leavingWhileTheUploadRunsEndsQuietly() throws Exception {
        // received opens when the server has read the whole upload. answer holds the reply back
        // until the activity has been destroyed, so the answer always arrives after the screen is
        // gone.
        CountDownLatch received = new CountDownLatch(1), answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8321), 0);
        server.createContext("/upload", exchange -> {
            exchange.getRequestBody().readAllBytes();
            received.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            MainActivity main = postScreen();
            pickPhoto(main);
            main.findViewById(R.id.btn_submit).performClick();
            // Taken right after the click, while the upload's progress dialog is the latest one,
            // so it can be watched after the activity dies.
            Dialog progress = ShadowDialog.getLatestDialog();
            AppHost.waitFor("the upload", () -> received.getCount() == 0);
            // Pauses, stops and destroys the shown activity while the request is still waiting for
            // its reply.
            AppHost.shown.pause().stop().destroy();
            answer.countDown();
            // Once the delayed 200 arrives, the dialog must close and no result toast may appear.
            AppHost.waitFor("the answer", () -> !progress.isShowing());
            AppHost.run(500);
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    /** Whether each category row of the picker shows a tick. */
    static List<Boolean> ticks(RecyclerView list) {
        // Walks the adapter's item count rather than the attached child views, reading each row's
        // checkbox through AppHost.row.
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ticks.add(((CheckBox) AppHost.row(list, i).findViewById(R.id.checkbox)).isChecked());
        }
        return ticks;
    }

    @Test
    public void thePickerFiltersAsYouTypeAndReturnsTheTickedCategories() throws Exception {
        MainActivity main = postScreen();
        main.findViewById(R.id.et_choose_category).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from the request intent that the main screen started, so the picker's result can
        // be handed back to that request below.
        PopUpActivity picker = Robolectric.buildActivity(PopUpActivity.class, request).setup().get();
        RecyclerView list = picker.findViewById(R.id.rvSearch);
        EditText search = picker.findViewById(R.id.compatEditText);
        AppHost.run(100);
        assertEquals(List.of("Hearty", "Fruity", "Classic", "Mediterranean", "Vegetarian"), rows(list));

        // The filter is case-insensitive. "AN" keeps only Vegetarian and Mediterranean, and from
        // here on rows come back in reverse of the first order.
        search.setText("AN");
        AppHost.run(500);
        assertEquals(List.of("Vegetarian", "Mediterranean"), rows(list));
        // Ticks row 0, Vegetarian.
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        search.setText("");
        AppHost.run(500);
        assertEquals(List.of("Vegetarian", "Mediterranean", "Classic", "Fruity", "Hearty"), rows(list));
        // In the cleared, reversed list row 3 is Fruity. Filtering by "Med" and clearing again
        // checks that both ticks survive a filter that hides them.
        list.getChildAt(3).findViewById(R.id.checkbox).performClick();
        search.setText("Med");
        AppHost.run(500);
        search.setText("");
        AppHost.run(500);
        assertEquals(List.of(true, false, false, true, false), ticks(list));
        picker.findViewById(R.id.fab).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries sizeExtra with the count, plus a resultIdCategoryN and a
        // resultTextCategoryN per ticked category, indexed from 0. Here Vegetarian has id 1 and
        // Fruity has id 4.
        assertEquals(2, result.getIntExtra("sizeExtra", -1));
        assertEquals(1, result.getIntExtra("resultIdCategory0", 0));
        assertEquals("Vegetarian", result.getStringExtra("resultTextCategory0"));
        assertEquals(4, result.getIntExtra("resultIdCategory1", 0));
        assertEquals("Fruity", result.getStringExtra("resultTextCategory1"));

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        // The main screen writes the returned names in the form of a List's toString.
        assertEquals("[Vegetarian, Fruity]", ((EditText) main.findViewById(R.id.et_choose_category)).getText().toString());
    }

    @Test
    public void withNothingTickedThePickerReturnsNone() throws Exception {
        MainActivity main = postScreen();
        main.findViewById(R.id.et_choose_category).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        PopUpActivity picker = Robolectric.buildActivity(PopUpActivity.class, request).setup().get();
        picker.findViewById(R.id.fab).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(0, result.getIntExtra("sizeExtra", -1));
        // With nothing ticked, sizeExtra is the only extra, and the field shows an empty list,
        // "[]".
        assertEquals(1, result.getExtras().size());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("[]", ((EditText) main.findViewById(R.id.et_choose_category)).getText().toString());
    }
}
