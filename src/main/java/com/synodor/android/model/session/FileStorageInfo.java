/*
 * Wraps the file_storage_info object of the login data: a default storage type string and a Data
 * object with the S3 and Minio settings. Its fields carry @Expose, like those in Data, so they
 * survive a Gson that excludes unexposed fields.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class FileStorageInfo extends ConvoObject {

    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * A free string. Nothing here checks that it names a storage actually present in data.
     */
    @SerializedName("default_type")
    @Expose
    private String defaultType;

    public FileStorageInfo() {
    }

    public FileStorageInfo(Data data, String defaultType) {
        this.data = data;
        this.defaultType = defaultType;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(String defaultType) {
        this.defaultType = defaultType;
    }
}
