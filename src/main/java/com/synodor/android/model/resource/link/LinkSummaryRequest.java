/*
 * Request parameters for resolving a link: a url that starts null until set and a method name
 * fixed at "resolveLink", since it has no setter.
 */
package com.synodor.android.model.resource.link;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

public class LinkSummaryRequest extends MultiParams {

    @SerializedName("url")
    private String url;

    @SerializedName("method")
    private String method = "resolveLink";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
