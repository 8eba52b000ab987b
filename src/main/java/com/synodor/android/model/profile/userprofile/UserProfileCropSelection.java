/*
 * Holds a crop rectangle's position and size as floats.
 */
package com.synodor.android.model.profile.userprofile;

public class UserProfileCropSelection {
    private float x;
    private float y;
    private float width;
    private float height;

    public float getX() {
        return x;
    }

    /**
     * Takes an Integer that is unboxed and widened to float, so a null argument throws
     * NullPointerException. The other three setters behave the same.
     */
    public void setX(Integer x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
