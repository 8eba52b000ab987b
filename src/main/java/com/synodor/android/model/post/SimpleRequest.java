package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * A request that carries only its method name.
 */
public class SimpleRequest extends ConvoObject {
    @SerializedName("method")
    private String method;

    public SimpleRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
