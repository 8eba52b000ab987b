/*
 * Overrides getHashMap to return a new, empty map on every call, so this request contributes no
 * parameters.
 */
package com.synodor.android.model.post;

import java.util.HashMap;
import java.util.Map;

public class PostSessionLogout extends MultiParams {


    @Override
    public Map<String, String> getHashMap() {
        return new HashMap<String, String>();
    }
}
