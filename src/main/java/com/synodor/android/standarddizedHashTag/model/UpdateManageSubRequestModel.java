/*
 * Request body that holds a method string and a data object, which carries an entry id and the
 * Tagsearch sent under "subscription". The constructor creates the data object, so callers can
 * fill it through getData() without a null check.
 */
package com.synodor.android.standarddizedHashTag.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class UpdateManageSubRequestModel extends ConvoObject {
    @SerializedName("method")
    String method;

    @SerializedName("data")
    UpdateManageSubRequestData data;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public UpdateManageSubRequestData getData() {
        return data;
    }

    public void setData(UpdateManageSubRequestData data) {
        this.data = data;
    }

    public UpdateManageSubRequestModel() {
        data =  new UpdateManageSubRequestData();
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing request; the outer
     * constructor is where the request's own instance is created.
     */
    public class UpdateManageSubRequestData{
        @SerializedName("id")
        String id;
        @SerializedName("subscription")
        Tagsearch tagsearch;

        public Tagsearch getTagsearch() {
            return tagsearch;
        }

        public void setTagsearch(Tagsearch tagsearch) {
            this.tagsearch = tagsearch;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }



}
