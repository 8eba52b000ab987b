package com.synodor.rtc.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("javadoc")
public class Lock
{

   @Retention(RetentionPolicy.SOURCE)
   public @interface LockStatus
   {
   }

   /** acquire lock successful */
   public static final int SUCCESS = 1;

   /** acquire lock failed (unspecific reason) */
   public static final int FAILURE = 10;

   /** lock in use by another client */
   public static final int IN_USE = 20;

   /** lock is free */
   public static final int FREE = 30;

   /** The Id of the corresponding document */
   private String absoluteItemID;

   /**
    * Only the user Id (not the full user data) is contained.
    */
   private String userId;

   /** section in document */
   private long sectionID;

   private int status;

   public long getSectionID()
   {
      return this.sectionID;
   }

   public void setSectionID(long sectionID)
   {
      this.sectionID = sectionID;
   }

   public String getAbsoluteItemID()
   {
      return absoluteItemID;
   }

   public void setAbsoluteItemID(String absoluteItemID)
   {
      this.absoluteItemID = absoluteItemID;
   }

   @LockStatus
   public int getStatus()
   {
      return status;
   }

   public void setStatus(@LockStatus int status)
   {
      this.status = status;
   }

   public String getUserId()
   {
      return userId;
   }

   public void setUserId(String userId)
   {
      this.userId = userId;
   }

}
