/*
 * Carries the settings a client needs for an S3 upload (access key, bucket, policy, signature,
 * encryption options and user agent) as a plain Gson-mapped bean. Each field is read from and
 * written to the snake_case JSON key named in its @SerializedName. Each field also carries
 * @Expose, so Gson instances that exclude unannotated fields still keep it. Values are set either
 * through the full constructor or field by field through setters, and nothing is validated or
 * derived.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S3 extends ConvoObject
{
   @Expose
   @SerializedName("access_key")
   private String accessKey;

   @Expose
   @SerializedName("bucket_name")
   private String bucketName;

   @Expose
   @SerializedName("duration")
   private long duration;

   @Expose
   @SerializedName("https_uploads")
   private long httpsUploads;

   @Expose
   @SerializedName("s3_dar_encryption_algo")
   private String s3DarEncryptionAlgo;

   /**
    * Holds the flag as text rather than a boolean, so callers compare the string value themselves.
    */
   @Expose
   @SerializedName("s3_enable_dar_encryption")
   private String s3EnableDarEncryption;

   @Expose
   @SerializedName("s3_policy")
   private String s3Policy;

   @Expose
   @SerializedName("s3_signature")
   private String s3Signature;

   @Expose
   @SerializedName("s3_user_agent")
   private String s3UserAgent;

   /**
    * Lets Gson and other callers build an empty instance and fill it afterwards; every string
    * field starts as null and both numbers as 0.
    */
   public S3()
   {
      super();
   }

   /**
    * Takes values in the same order as the fields are declared and stores each one unchanged, so
    * nulls and negative numbers pass straight through.
    */
   public S3( String access_key, String bucket_name, long duration, long https_uploads, String s3_dar_encryption_algo,
            String s3_enable_dar_encryption, String s3_policy, String s3_signature, String s3_user_agent )
   {
      super();
      accessKey = access_key;
      bucketName = bucket_name;
      this.duration = duration;
      httpsUploads = https_uploads;
      s3DarEncryptionAlgo = s3_dar_encryption_algo;
      s3EnableDarEncryption = s3_enable_dar_encryption;
      s3Policy = s3_policy;
      s3Signature = s3_signature;
      s3UserAgent = s3_user_agent;
   }

   public String getAccessKey()
   {
      return accessKey;
   }

   public void setAccessKey( String access_key )
   {
      accessKey = access_key;
   }

   public String getBucketName()
   {
      return bucketName;
   }

   public void setBucketName( String bucket_name )
   {
      bucketName = bucket_name;
   }

   public long getDuration()
   {
      return duration;
   }

   public void setDuration( long duration )
   {
      this.duration = duration;
   }

   public long getHttpsUploads()
   {
      return httpsUploads;
   }

   public void setHttpsUploads( long https_uploads )
   {
      httpsUploads = https_uploads;
   }

   public String getS3DarEncryptionAlgo()
   {
      return s3DarEncryptionAlgo;
   }

   public void setS3DarEncryptionAlgo( String s3_dar_encryption_algo )
   {
      s3DarEncryptionAlgo = s3_dar_encryption_algo;
   }

   public String getS3EnableDarEncryption()
   {
      return s3EnableDarEncryption;
   }

   public void setS3EnableDarEncryption( String s3_enable_dar_encryption )
   {
      s3EnableDarEncryption = s3_enable_dar_encryption;
   }

   public String getS3Policy()
   {
      return s3Policy;
   }

   public void setS3Policy( String s3_policy )
   {
      s3Policy = s3_policy;
   }

   public String getS3Signature()
   {
      return s3Signature;
   }

   public void setS3Signature( String s3_signature )
   {
      s3Signature = s3_signature;
   }

   public String getS3UserAgent()
   {
      return s3UserAgent;
   }

   public void setS3UserAgent( String s3_user_agent )
   {
      s3UserAgent = s3_user_agent;
   }
}
