/*
 * Status code and message from the reply's meta block, filled by field name.
 */
package com.synodor.android.model.giphy;

public class GiphyResponseMeta {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
