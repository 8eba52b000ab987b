/*
 * ConvoObject that wraps a list of ConvoObjects so that a list can be passed where a single
 * ConvoObject is expected.
 */
package com.synodor.android.model.base;

import java.util.ArrayList;

public class ConvoObjectArray extends ConvoObject {

    ArrayList<ConvoObject> convoObjects;

    public ArrayList<ConvoObject> getConvoObjects() {
        return convoObjects;
    }

    public void setConvoObjects(ArrayList<ConvoObject> convoObjects) {
        this.convoObjects = convoObjects;
    }

    /**
     * The constructor stores the given list reference without copying it.
     */
    public ConvoObjectArray(ArrayList<ConvoObject> strings) {
        this.convoObjects = strings;
    }
}
