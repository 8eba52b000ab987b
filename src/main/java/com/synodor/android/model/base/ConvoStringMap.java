/*
 * ConvoObject that wraps a map of strings to strings so that the map can be passed as a single
 * ConvoObject.
 */
package com.synodor.android.model.base;

import java.util.Map;

public class ConvoStringMap extends ConvoObject {

    Map<String, String> convoObjects;

    public Map<String, String> getConvoObjects() {
        return convoObjects;
    }

    public void setConvoObjects(Map<String, String> convoObjects) {
        this.convoObjects = convoObjects;
    }

    /**
     * The constructor stores the given map reference without copying it.
     */
    public ConvoStringMap(Map<String,String> map) {
        this.convoObjects = map;
    }
}
