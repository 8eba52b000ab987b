/*
 * Holds the upload settings that LoginData reads from its aws_data key. @SerializedName maps each
 * JSON key to a field. No value is parsed or checked, so flags such as s3_enable_dar_encryption
 * stay strings and callers must interpret them.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AWSData extends ConvoObject {

    @SerializedName("access_key")
    private String accessKey;

    @SerializedName("bucket_name")
    private String bucketName;

    @SerializedName("s3_dar_encryption_algo")
    private String s3DarEncryptionAlgo;

    /**
     * Declared as a String, not a boolean. Gson keeps a JSON true, false or number here as its
     * text, for example "true" or "1", so callers must compare the text.
     */
    @SerializedName("s3_enable_dar_encryption")
    private String s3EnableDarEncryption;

    @SerializedName("s3_policy")
    private String s3Policy;

    @SerializedName("s3_signature")
    private String s3Signature;

    @SerializedName("s3_user_agent")
    private String s3UserAgent;

    /**
     * duration and https_uploads are ints that default to 0 when absent. A JSON boolean in either
     * key makes Gson's int parsing fail instead of converting to 0 or 1.
     */
    @SerializedName("duration")
    private int duration;

    @SerializedName("https_uploads")
    private int httpsUploads;

    public String getAccessKey() { return accessKey;}

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getS3DarEncryptionAlgo() {
        return s3DarEncryptionAlgo;
    }

    public void setS3DarEncryptionAlgo(String s3DarEncryptionAlgo) {
        this.s3DarEncryptionAlgo = s3DarEncryptionAlgo;
    }

    public String getS3EnableDarEncryption() {
        return s3EnableDarEncryption;
    }

    public void setS3EnableDarEncryption(String s3EnableDarEncryption) {
        this.s3EnableDarEncryption = s3EnableDarEncryption;
    }

    public String getS3Policy() {
        return s3Policy;
    }

    public void setS3Policy(String s3Policy) {
        this.s3Policy = s3Policy;
    }

    public String getS3Signature() {
        return s3Signature;
    }

    public void setS3Signature(String s3Signature) {
        this.s3Signature = s3Signature;
    }

    public String getS3UserAgent() {
        return s3UserAgent;
    }

    public void setS3UserAgent(String s3UserAgent) {
        this.s3UserAgent = s3UserAgent;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHttpsUploads() {return httpsUploads;}

    public void setHttpsUploads(int httpsUploads) {this.httpsUploads = httpsUploads;}

}
