/*
 * Gson-mapped holder for object-storage connection settings: access and secret keys, bucket name,
 * server path and port, encryption policy and a duration. Every field carries @Expose, so each one
 * is still serialized and deserialized when Gson is built to exclude unannotated fields. The
 * no-arg constructor leaves every field null or 0 for Gson to fill; the seven-argument constructor
 * sets them all at once.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Minio extends ConvoObject {
    @Expose
    @SerializedName("access_key")
    private String accessKey;

    @Expose
    @SerializedName("bucket_name")
    private String bucketName;

    /**
     * A long, so an absent key reads as 0; this class fixes no unit for it.
     */
    @Expose
    @SerializedName("duration")
    private long duration;

    @Expose
    @SerializedName("encryption_policy")
    private String encryptionPolicy;

    @Expose
    @SerializedName("secret_key")
    private String secretKey;

    @Expose
    @SerializedName("server_path")
    private String serverPath;

    /**
     * Kept as a String rather than a number, so callers that need an integer port must parse it
     * themselves.
     */
    @Expose
    @SerializedName("server_port")
    private String serverPort;

    public Minio() {
    }

    /**
     * Arguments are assigned in the order listed, and duration is the only primitive, so swapping
     * two of the String arguments still compiles.
     */
    public Minio(String accessKey, String bucketName, long duration, String encryptionPolicy, String secretKey, String serverPath, String serverPort) {
        this.accessKey = accessKey;
        this.bucketName = bucketName;
        this.duration = duration;
        this.encryptionPolicy = encryptionPolicy;
        this.secretKey = secretKey;
        this.serverPath = serverPath;
        this.serverPort = serverPort;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getEncryptionPolicy() {
        return encryptionPolicy;
    }

    public void setEncryptionPolicy(String encryptionPolicy) {
        this.encryptionPolicy = encryptionPolicy;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }
}
