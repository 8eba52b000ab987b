/*
 * ConvoObject that wraps a list of strings so that the list can be passed where a ConvoObject is
 * expected.
 */
package com.synodor.android.model.base;

import java.util.ArrayList;

public class ConvoStringArray extends ConvoObject {

    ArrayList<String> stringObjects;

    /**
     * The constructor stores the given list reference without copying it.
     */
    public ConvoStringArray(ArrayList<String> strings) {
        this.stringObjects = strings;
    }

    public ArrayList<String> getStringObjects() {
        return stringObjects;
    }

    public void setStringObjects(ArrayList<String> stringObjects) {
        this.stringObjects = stringObjects;
    }
}
