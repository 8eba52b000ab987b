/*
 * Builds query parameters for a search request: setters fill the fields and getHashMap turns them
 * into string pairs, dropping each value that is blank or at its sentinel.
 */
package com.synodor.android.model.giphy;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class GiphyRequest extends ConvoObject {
    @SerializedName("api_key")
    private String apiKey;
    @SerializedName("q")
    private String query;
    @SerializedName("limit")
    private int limit;
    @SerializedName("offset")
    private int offset;

    public GiphyRequest() {
        apiKey = "";
        query = "";
        // limit starts at 0, not -1, so getHashMap sends limit=0 unless setLimit changes it;
        // offset keeps its default 0 and is therefore omitted.
        limit = 0;
    }

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            map.put("q", query);
        }
        if (apiKey != null && !apiKey.isEmpty()) {
            map.put("api_key", apiKey);
        }
        // Only -1 suppresses the key; for example limit 25 becomes "25" and limit 0 becomes "0".
        if (limit != -1) {
            map.put("limit", "" + limit);
        }
        if (offset != 0) {
            map.put("offset", String.valueOf(offset));
        }
        return map;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }
}
