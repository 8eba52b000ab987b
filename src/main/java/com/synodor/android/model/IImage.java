package com.synodor.android.model;

/**
 * An image of an IImageList; no member of it is called.
 */
public interface IImage {
}
