package com.synodor.android.model;

import android.net.Uri;

import java.util.HashMap;

/**
 * IImageList defines an interface which allows access to a list of images.
 */
public interface IImageList {
    /**
     * Close this list.
     */
    public void close();

    /**
     * Retrieve the number of images in the list.
     */
    public int getCount();

    /**
     * Returns true if the list is empty.
     *
     * @return true if the list is empty.
     */
    public boolean isEmpty();

    /**
     * Retrieve the IImage at the given relative position in the list.
     */
    public IImage getImageAt(int index);

    /**
     * Remove the image at the given position.
     *
     * @param index the index of the image to remove
     * @return true if the operation succeeds
     */
    public boolean removeImageAt(int index);

    /**
     * Remove the given image.
     *
     * @param image the image to remove
     * @return true if the operation succeeds
     */
    public boolean removeImage(IImage image);

    /**
     * Get the IImage for the given content Uri.
     */
    public IImage getImageForUri(Uri contentUri);

    /**
     * Get the index of the given IImage in this list.
     */
    public int getImageIndex(IImage img);

    /**
     * Return a HashMap of bucket ids to bucket display names
     *
     * @return hashmap of bucket ids and names
     */
    public HashMap<String, String> getBucketIds();

}
