package com.synodor.android.model.base;

import java.io.Serializable;
import java.util.Map;

/**
 * Base for request and response models. Each hook returns null here, and subclasses override only
 * the ones they need.
 */
public class ConvoObject implements Serializable{

    public Map<String, String> getHashMap() {
        return null;
    }

    public Map<String, String> customHeaders() {
        return null;
    }

    //this can be used to pass in custom cookies for a request.
    public String customCookies() {
        return null;
    }

}
