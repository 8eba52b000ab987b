/*
 * Reads the data key as a JSON object whose property names become map keys and whose values become
 * PotentialMember objects; the empty HashMap default stays in place when the key is absent.
 */
package com.synodor.android.model.group;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class JoinRequestsResponse extends ConvoResponseBase {
    @SerializedName("data")
    private Map<String, PotentialMember> requestsMap;

    public JoinRequestsResponse() {
        requestsMap = new HashMap<>();
    }

    public Map<String, PotentialMember> getRequestsMap() {
        return requestsMap;
    }

    public void setRequestsMap(Map<String, PotentialMember> requestsMap) {
        this.requestsMap = requestsMap;
    }
}
