/*
 * Gives subclasses a new, empty, mutable map on each getHashMap call, which they fill with their
 * own non-empty fields.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;

import java.util.HashMap;
import java.util.Map;

public class MultiParams extends ConvoObject {
    @Override
    public Map<String, String> getHashMap() {
        return new HashMap<>();
    }

}
