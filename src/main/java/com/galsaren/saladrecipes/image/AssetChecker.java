package com.galsaren.saladrecipes.image;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the assets root once, when the checker is built; hasAsset only searches that list
 * afterwards.
 */
public class AssetChecker {

    // region [VARIABLES]
    Context context;
    AssetManager assetManager;
    List<String> assetFiles = null;

    // endregion

    // region [CONSTRUCTOR]
    /**
     * Reads the list of files in the root of the assets folder.
     * @param context context used to reach the assets
     */
    public AssetChecker(Context context) {
        this.context = context;

        if (assetFiles == null) {
            assetManager = this.context.getAssets();
            try{
                // list("") returns bare file names from the root, not paths, and no entries from
                // subfolders.
                assetFiles = Arrays.asList(assetManager.list(""));
            } catch (IOException e) {
            }
        }
    }

    // endregion

    // region [METHODS]
    public boolean hasAsset(String imageName) {
        // Needs the exact file name with its extension, for example "name.webp".
        return assetFiles.contains(imageName);
    }

    // endregion
}
