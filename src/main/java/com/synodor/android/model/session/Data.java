/*
 * Groups the S3 and Minio storage settings found under FileStorageInfo's data key. @Expose keeps
 * them when Gson is set to include only exposed fields. Either one is null if its key is missing.
 */
package com.synodor.android.model.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("S3")
    @Expose
    private S3 s3;

    @SerializedName("minio")
    @Expose
    private Minio minio;

    public Data() {
    }

    public Data(S3 s3, Minio minio) {
        this.s3 = s3;
        this.minio = minio;
    }

    public S3 getS3() {
        return s3;
    }

    public void setS3(S3 s3) {
        this.s3 = s3;
    }

    public Minio getMinio() {
        return minio;
    }

    public void setMinio(Minio minio) {
        this.minio = minio;
    }
}
