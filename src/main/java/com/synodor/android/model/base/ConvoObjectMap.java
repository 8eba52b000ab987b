/*
 * ConvoObject that wraps a map from string keys to ConvoObjects so that a whole map can be passed
 * as a single ConvoObject.
 */
package com.synodor.android.model.base;

import java.util.Map;

public class ConvoObjectMap extends ConvoObject {

    Map<String, ConvoObject> convoObjects;

    public Map<String, ConvoObject> getConvoObjects() {
        return convoObjects;
    }

    public void setConvoObjects(Map<String, ConvoObject> convoObjects) {
        this.convoObjects = convoObjects;
    }

    /**
     * The constructor stores the given map reference without copying it.
     */
    public ConvoObjectMap(Map<String,ConvoObject> map) {
        this.convoObjects = map;
    }
}
