package com.galsaren.saladrecipes.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.util.LruCache;

/**
 * Holds one Volley queue and one image loader for the whole process, reached through getInstance.
 */
public class RequestManager {

    // region [VARIABLES]

    private static RequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private static Context appContext;

    // endregion

    // region [CONSTRUCTOR]

    private RequestManager(Context context) {
        // Private constructor, instances come from getInstance(Context). The application context
        // is kept, so the static field never holds on to an Activity.
        appContext = context.getApplicationContext();
        // appContext must be assigned before this call, because getRequestQueue builds the queue
        // from it.
        requestQueue = getRequestQueue();

        // Small LRU (Least recently used) cache for Bitmap images
        imageLoader = new ImageLoader(requestQueue,

            new ImageLoader.ImageCache() {

                // Volley's ImageLoader passes a key built from the requested size, scale type and
                // URL, so one URL may fill several of the 20 slots.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            }
        );
    }

    /**
     *
     * @param context Context used to create the instance on the first call.
     * @return Returns a Singleton RequestManager instance
     */

    public static synchronized RequestManager getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    // endregion

    // region [METHODS]

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The application context keeps the queue from holding on to an Activity.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Requests from every caller share this one queue.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    // endregion
}
