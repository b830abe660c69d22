package com.galsaren.saladrecipes.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.bumptech.glide.Glide;
import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.network.RequestManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loads a recipe image from the app assets, then external storage, then the server, and writes
 * downloads to external storage.
 */
public class RecipeImageLoader {

    // region [VARIABLES]
    private Context context;
    /**
     * loadImage overwrites these on every call. Each download keeps the view and name it was
     * started for, so a later call on the same loader does not take over earlier downloads.
     */
    private String imageUrl, imageName;
    private ImageView imageView;
    private AssetChecker assetChecker; // checks whether asset exists
    private int imageHeight, imageWidth;
    boolean loaded;

    // endregion

    // region [CONSTRUCTOR]

    /**
     * Converts the given image height and width from dp to pixels,
     * used as the maximum size of downloaded bitmaps.
     * @param height image height in dp
     * @param width image width in dp
    **/
    public RecipeImageLoader(Context context, int height, int width) {
        this.context = context;
        this.assetChecker = new AssetChecker(context);

        Resources r = context.getResources();
        // Example: 100 dp at density 2.0 gives 200 px; the cast drops any fraction.
        this.imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
            r.getDisplayMetrics()
        );

        this.imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
            r.getDisplayMetrics()
        );

        Log.i("RVrecipeAdapter", "(pixels) imageWidth: " + imageWidth + ", imageHeight: " + imageHeight);
    }

    // endregion

    // region [METHODS]

    public void saveBitmap(Bitmap bitmap, String name) {
        // Saved as JPG
        String dirName = "/saladrecipes/images";
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + dirName);
        myDir.mkdirs();

        // Files are written as name + ".jpg" at JPEG quality 80.
        File file = new File (myDir, name + ".jpg");

        // An existing file is left as it is and never overwritten.
        if (!file.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean loadImage(ImageView imageView, String imageName) {
        // Reset on every call. Only the asset and storage paths return true; a server load returns
        // false right away, since the download finishes later.
        loaded = false;
        this.imageView = imageView;
        this.imageName = imageName;

        String dirName = "/saladrecipes/images";
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + dirName);
        myDir.mkdirs();

        String assetName = this.imageName + ".webp";
        File file = new File(myDir, this.imageName + ".jpg");
        Uri imageUri = Uri.fromFile(file);

        // 1. First load image from device assets, if found.
        if (assetChecker.hasAsset(assetName)) {
            Log.i("RVRecipeAdapter", "Image load from ASSETS '" + assetName + "'");
            Glide.with(context).load(Uri.parse("file:///android_asset/" + assetName)).into(this.imageView);
            loaded = true;
        }
        // 2. Second load image from sd card if already there, so does not have to download from server
        else if (file.exists()) {
            Log.i("RVRecipeAdapter", "Image load from SD CARD '" + assetName + "'");
            Glide.with(context).load(imageUri).into(this.imageView);
            loaded = true;
        }
        // 3. Third load image from web server
        else {
            Log.i("RVRecipeAdapter", "Image load from SERVER '" + assetName + "'");
            // The ip_image string is a plain prefix, so it must end where the image name can
            // follow directly, for example with a slash.
            imageUrl = context.getResources().getString(R.string.ip_image) + this.imageName + ".jpg";

            this.imageView.setImageResource(R.drawable.recipe_no_image); // Placeholder until the download finishes

            // Volley decodes the bitmap to fit within these pixel bounds and keeps its aspect
            // ratio under CENTER_INSIDE.
            ImageRequest request = new ImageRequest(imageUrl,

                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            // Volley delivers responses on the main thread, so the view can be set
                            // here; only the file write goes to the background.
                            imageView.setImageBitmap(bitmap);
                            // Save the downloaded image in the background
                            new SaveImageTask(imageUri, bitmap, imageName, imageView).execute(new Void[0]);
                        }
                    },

                    // Maximum bitmap width and height
                    this.imageWidth,
                    this.imageHeight,

                    ImageView.ScaleType.CENTER_INSIDE,
                    Bitmap.Config.RGB_565, // RGB_565 is lower memory

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            imageView.setImageResource(R.drawable.recipe_no_image);
                        }
                    }
            );

            RequestManager.getInstance(context).addToRequestQueue(request);
        }

        Log.i("RVrecipeAdapter", "onBindViewHolder has been called");
        return loaded;
    }

    /**
     * The raw AsyncTask hands its parameters over as Object[]. The cast to Void[] below holds only
     * because execute is given a Void array.
     */
    class SaveImageTask extends AsyncTask {
        Uri uri;
        Bitmap bitmap;
        String fileName;
        ImageView view;

        public SaveImageTask (Uri uri, Bitmap bitmap, String fileName, ImageView view) {
            this.view = view;
            this.uri = uri;
            this.bitmap = bitmap;
            this.fileName = fileName;
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return saveImage((Void[])voids);
        }

        protected Void saveImage(Void... voids) {
            saveBitmap(bitmap, fileName);
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            // Runs on the main thread after the save, so Glide can touch the view; the result
            // passed in is always null.
            showSavedImage((Void)aVoid);
        }

        protected void showSavedImage(Void aVoid) {
            super.onPostExecute(aVoid);
            Glide.with(context).load(uri).into(view);
        }
    }

    // endregion
}
