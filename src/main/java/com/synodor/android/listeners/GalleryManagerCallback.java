/*
 * Relays gallery gestures and load states to the host: background alpha, taps, long press, zoom,
 * swipes, touch state, and whether the thumbnail and main images loaded.
 */
package com.synodor.android.listeners;

public interface GalleryManagerCallback
{
    public void setBackgroundAlpha(int alpha, boolean animated);
    public void imageThumbnailLoaded(boolean valid);
    public void longPressDetected();
    public void singleTapDetected();
    public void onTouch(boolean isTouch);
    public void swipeUpOrDownDetected();
    public void swipeToCloseInProgress();

    void zoomDetected();

    void swipeStarted();

    void mainImageLoaded(boolean loaded );
}
