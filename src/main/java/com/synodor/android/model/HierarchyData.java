/*
 * Adds three Gson-mapped values to ConvoObject: a favicon URL, a URL and a child-item-comment
 * flag.
 */
package com.synodor.android.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class HierarchyData extends ConvoObject {
    /**
     * Here each JSON key matches its Java field name exactly.
     */
    @SerializedName("faviconUrl")
    private String faviconUrl;
    /**
     * If the key is absent the flag reads false and the strings read null. The getter is
     * isChildItemComment and the setter is setChildItemComment, without the "is".
     */
    @SerializedName("isChildItemComment")
    private boolean isChildItemComment;
    @SerializedName("url")
    private String url;

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public boolean isChildItemComment() {
        return isChildItemComment;
    }

    public void setChildItemComment(boolean childItemComment) {
        isChildItemComment = childItemComment;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
