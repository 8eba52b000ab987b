package com.synodor.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Loads small images (favicons) into image views through Volley, with an in-memory cache. One
 * instance per process, until destroy.
 */
public class ImageLoader {

    private static final int CACHE_SIZE = 64;
    private static ImageLoader instance;

    private final RequestQueue requestQueue;
    private final com.android.volley.toolbox.ImageLoader loader;

    private ImageLoader(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        final LruCache<String, Bitmap> cache = new LruCache<>(CACHE_SIZE);
        loader = new com.android.volley.toolbox.ImageLoader(requestQueue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized ImageLoader getInstance(Context context, Resources resources) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * The view keeps what it shows when the image cannot be loaded.
     */
    public void get(String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            return;
        }
        loader.get(url, com.android.volley.toolbox.ImageLoader.getImageListener(imageView, 0, 0));
    }

    /**
     * Shows the placeholder until the image arrives, and keeps it when the image cannot be loaded.
     */
    public void get(String url, ImageView imageView, Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
        get(url, imageView);
    }

    public void destroy() {
        synchronized (ImageLoader.class) {
            requestQueue.stop();
            instance = null;
        }
    }
}
