package com.galsaren.saladrecipes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galsaren.saladrecipes.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import stubs.server.RecipeServer;

/**
 * The start of the app, as Android starts it, with Robolectric as the device: the stand-in recipe
 * server on this machine, then SplashScreen from the launcher intent, the main looper run until
 * the home grid shows. Prints the screen's title and recipes and writes target/home-screen.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = RecipeServer.start(8321, Paths.get("stubs/server/images"));
        try {
            MainActivity main = AppHost.launch();
            for (int i = 0; i < 40; i++) {
                AppHost.run(100);
                Thread.sleep(50);
            }
            System.out.println("Title: " + main.getSupportActionBar().getTitle());
            for (String title : AppHost.titles(main.findViewById(R.id.rv))) System.out.println("  " + title);

            View screen = main.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/home-screen.png");
        } finally {
            server.stop(0);
        }
    }
}
