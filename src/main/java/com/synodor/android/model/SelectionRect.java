/*
 * Extends Rectangle with horizontal and vertical scroll positions, mapped to the hScrollPos and
 * vScrollPos JSON keys, plus a calculated flag. Both constructors simply pass their arguments
 * through to Rectangle.
 */
package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;

public class SelectionRect extends Rectangle {
    @SerializedName("hScrollPos")
    private int hScrollPos;

    @SerializedName("vScrollPos")
    private int vScrollPos;

    /**
     * Package-private and without a SerializedName annotation. When Gson serializes this object,
     * it writes this non-transient field under its Java name, calculated.
     */
    boolean calculated;

    public SelectionRect(){
        super();
    }

    public SelectionRect(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public int gethScrollPos() {
        return hScrollPos;
    }

    public void sethScrollPos(int hScrollPos) {
        this.hScrollPos = hScrollPos;
    }

    public int getvScrollPos() {
        return vScrollPos;
    }

    public void setvScrollPos(int vScrollPos) {
        this.vScrollPos = vScrollPos;
    }

    public boolean isCalculated() {
        return calculated;
    }

    public void setCalculated(boolean calculated) {
        this.calculated = calculated;
    }
}
