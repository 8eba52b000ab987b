/*
 * Extends a share target with an access level and account id, defaulting both to empty strings,
 * and copies all four values in its copy constructor.
 */
package com.synodor.android.model.share;

import com.google.gson.annotations.SerializedName;

public class SharingInfo extends PublishedToBase implements Comparable<SharingInfo>
{
   @SerializedName("access_level")
   private String accessLevel;

   @SerializedName("account_id")
   private String accountId;

   public String getAccessLevel()
   {
      return accessLevel;
   }

   public void setAccessLevel( String accessLevel )
   {
      this.accessLevel = accessLevel;
   }

   public String getAccountId()
   {
      return accountId;
   }

   public void setAccountId( String accountId )
   {
      this.accountId = accountId;
   }

   public SharingInfo()
   {
      super();

      accessLevel = "";
      accountId = "";
   }

   public SharingInfo( SharingInfo sharingInfo )
   {
      super(sharingInfo);

      accessLevel = sharingInfo.getAccessLevel();
      accountId = sharingInfo.getAccountId();
   }

   /**
    * Orders by publishedTo in reverse: with this at "a" and right at "b", "b".compareTo("a") is
    * positive, so "a" sorts after "b".
    */
   @Override
   public int compareTo( SharingInfo right )
   {
      return right.getPublishedTo().compareTo( getPublishedTo() );
   }

   @Override
   int compare( String lines, String line )
   {
      return 0;
   }
}
