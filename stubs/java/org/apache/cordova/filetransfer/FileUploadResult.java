/*
 * Stand-in for org.apache.cordova.filetransfer.FileUploadResult of Cordova's file-transfer plugin,
 * which is on no Maven registry (README, "Stand-ins"): how one upload ended. The uploader sets it.
 */
package org.apache.cordova.filetransfer;

public class FileUploadResult {

    private int responseCode = -1;
    private String objectId = null;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
