/*
 * Response model that adds three integer fields, type, revision number and error code, to
 * ConvoObject, each bound to its JSON key by SerializedName.
 */
package com.synodor.android.model.resource;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class ItemResponse extends ConvoObject {

    /**
     * All three fields start at -1, so -1 after parsing means the payload lacked the key or sent
     * -1 itself.
     */
    @SerializedName("type")
    private int type = -1;

    @SerializedName("revisionNo")
    private int revisionNo = -1;

    @SerializedName("errorCode")
    private int errorCode = -1;


    /**
     * Get type
     *
     * @return type
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Get revisionNo
     *
     * @return revisionNo
     */
    public int getRevisionNo() {
        return revisionNo;
    }

    public void setRevisionNo(int revisionNo) {
        this.revisionNo = revisionNo;
    }

    /**
     * Get errorCode
     *
     * @return errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


}
