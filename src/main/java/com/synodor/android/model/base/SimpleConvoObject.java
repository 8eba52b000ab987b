package com.synodor.android.model.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Base ConvoObject whose request parameter map is empty
 */
public class SimpleConvoObject extends ConvoObject {
    /**
     * Returns a new map on each call, so callers can add entries without affecting later calls.
     */
    @Override
    public Map<String, String> getHashMap() {
        return new HashMap<>();
    }
}
