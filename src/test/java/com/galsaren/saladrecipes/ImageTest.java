/*
 * Tests where the home grid's pictures come from: the bundled assets, a download from the local
 * HTTP server that is then saved to external storage, a copy already saved there, or a
 * placeholder. Each picture is judged by the colour at its centre, drawn with native graphics.
 */
package com.galsaren.saladrecipes;

import static com.galsaren.saladrecipes.AppHost.assertShows;
import static com.galsaren.saladrecipes.AppHost.row;
import static com.galsaren.saladrecipes.AppHost.shows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.galsaren.saladrecipes.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    /**
     * Gives the server a fresh copy of the pictures in each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The path where the app saves a downloaded picture and looks for one, keyed by the recipe's
     * image name.
     */
    static File stored(String name) {
        return new File(Environment.getExternalStorageDirectory(), "saladrecipes/images/" + name + ".jpg");
    }

    /**
     * In name order, position 0 is Asian Slaw, 1 Caesar Salad and 6 Nicoise Salad.
     */
    static ImageView picture(MainActivity main, int position) {
        return row(main.findViewById(R.id.rv), position).findViewById(R.id.imageView);
    }

    @Test
    public void gridPicturesComeFromTheAssetsOrAreDownloadedAndSaved() throws Exception {
        // The server starts before launch so the grid's first load can reach it; it stops in
        // finally so port 8321 is free for the next test.
        HttpServer server = AppHost.server(folder.getRoot().toPath());
        try {
            MainActivity main = AppHost.launch();
            AppHost.waitFor("the downloaded picture", () -> shows(0xc62828, picture(main, 1)));
            AppHost.waitFor("the saved copy", () -> stored("caesar_salad").length() > 0);
            // After saving, the row is expected to show the picture again with a tag set.
            AppHost.waitFor("the saved copy on screen", () -> picture(main, 1).getTag() != null && shows(0xc62828, picture(main, 1)));
            assertShows(0x37474f, picture(main, 0));
            // Asian Slaw comes from the assets, so nothing is saved for it.
            assertTrue(!stored("asian_slaw").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutTheServerTheStoredCopyOrElseThePlaceholderShows() throws Exception {
        // No server runs here, so every download fails.
        AppHost.splash();
        stored("caesar_salad").getParentFile().mkdirs();
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff00ff00);
        try (FileOutputStream out = new FileOutputStream(stored("caesar_salad"))) {
            green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        MainActivity main = AppHost.main();

        AppHost.waitFor("the stored copy", () -> shows(0x00ff00, picture(main, 1)));
        AppHost.waitFor("the placeholder", () -> shows(0x9e9e9e, picture(main, 6)));
        // After the failed download has had time to settle, the placeholder must stay and no copy
        // may be saved.
        AppHost.run(2000);
        assertShows(0x9e9e9e, picture(main, 6));
        assertTrue(!stored("nicoise_salad").exists());
    }
}
