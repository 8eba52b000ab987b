/*
 * Keeps a set of gallery listeners and fans out single-tap, long-press, zoom and swipe-to-close
 * events to each of them. Listeners are held in a HashSet, so a listener added twice is notified
 * once, and the call order is not defined.
 */
package com.synodor.android.managers;

import android.content.Context;

import com.synodor.android.listeners.GalleryManagerCallback;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GalleryManager {
    //@formatter:off
    private static String TAG = "GalleryManager";
    private Context context;
    private Set<GalleryManagerCallback> galleryManagerCallbacks;

    public GalleryManager(Context context) {
        this.context = context;
        this.galleryManagerCallbacks = new HashSet<>();
    }

    public void broadcastSingleTap() {
        // Iterates the live set, as do the long-press and zoom broadcasts, so a listener that
        // registers or unregisters inside these callbacks causes a
        // ConcurrentModificationException.
        Iterator<GalleryManagerCallback> iterator = galleryManagerCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().singleTapDetected();
        }
    }

    public void broadcastLongPress() {
        Iterator<GalleryManagerCallback> iterator = this.galleryManagerCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().longPressDetected();
        }
    }

    public void broadcastZoom() {
        Iterator<GalleryManagerCallback> iterator = this.galleryManagerCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().zoomDetected();
        }
    }

    public void broadcastSwipeToCloseInProgress() {
        // Iterates an array copy, so listeners may unregister from inside swipeToCloseInProgress.
        for (Object cb : galleryManagerCallbacks.toArray()) {
            GalleryManagerCallback callback = ((GalleryManagerCallback) cb);
            callback.swipeToCloseInProgress();
        }
    }

    public void registerListener(GalleryManagerCallback callback) {
        galleryManagerCallbacks.add(callback);
    }

    public void unregisterListener(GalleryManagerCallback callback) {
        this.galleryManagerCallbacks.remove(callback);
    }

    //@formatter:on
}
