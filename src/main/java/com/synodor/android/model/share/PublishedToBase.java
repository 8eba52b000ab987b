/*
 * Describes one share target by an identifier and a type string; isUser and isGroup compare that
 * type string against the USER and GROUP constants. Both fields map to the published_to and type
 * JSON keys, and a copy constructor lets subclasses duplicate both values.
 */
package com.synodor.android.model.share;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class PublishedToBase extends ConvoObject
{
   public static final String PUBLISHED_TO_TYPE_USER  = "USER";
   public static final String PUBLISHED_TO_TYPE_GROUP = "GROUP";

   @SerializedName("published_to")
   private String             publishedTo;

   @SerializedName("type")
   private String             type;

   public String getPublishedTo()
   {
      return publishedTo;
   }

   public void setPublishedTo( String publishedTo )
   {
      this.publishedTo = publishedTo;
   }

   public String getType()
   {
      return type;
   }

   public void setType( String type )
   {
      this.type = type;
   }

   /**
    * Calls equals on the constant, so a null type yields false instead of throwing.
    */
   public boolean isUser()
   {
      return PUBLISHED_TO_TYPE_USER.equals( type );
   }

   public boolean isGroup()
   {
      return PUBLISHED_TO_TYPE_GROUP.equals( type );
   }

   public PublishedToBase()
   {
      super();

      publishedTo = "";
      type = "";
   }

   public PublishedToBase( PublishedToBase base )
   {
      super();

      publishedTo = base.getPublishedTo();
      type = base.getType();
   }

   int compare( String lines, String line )
   {
      return 0;
   }
}
