/*
 * Pairs an arbitrary data object with a string type label.
 */
package com.synodor.android.ui.widget;

public class RefineDataObject {
    public  Object dataObject;
    public String type;
}
