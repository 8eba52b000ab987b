/*
 * Holds one string under si plus a map of extra named values, on top of whatever ConvoObject
 * supplies.
 */
package com.synodor.android.model.profile.AuthencodeResponse;

import com.synodor.android.model.base.ConvoObject;

import java.util.HashMap;
import java.util.Map;

public class Data extends ConvoObject {

    private String si;
    /**
     * The getter returns this map itself, so a caller's edits change this object. A repeated name
     * overwrites the earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getSi() {
        return si;
    }

    public void setSi(String si) {
        this.si = si;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
