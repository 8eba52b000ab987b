/*
 * Sends a source URL for a link summary request, adding it to the inherited map under sourceURL
 * only when non-empty.
 */
package com.synodor.android.model.post;

import java.util.Map;

public class PostLinkSummary extends MultiParams {

    private String sourceURL = "";

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> map = super.getHashMap();

        // sourceURL must not be null here, since isEmpty is called on it directly.
        if (!sourceURL.isEmpty())
            map.put("sourceURL", sourceURL);

        return map;
    }
}
