/*
 * Common base for user, group and contact entries in sharing lists, holding the serialized name
 * and share type plus transient list-position values. Display text comes from getDisplayName,
 * which toString, the comparators and the search helpers all read, so overriding it changes
 * sorting and matching together. Entries can be ordered by list index, by display name, or by a
 * weighted rank, and the name and rank comparators are shared static instances built on first
 * request.
 */
package com.synodor.android.model.share;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupMember;
import com.synodor.android.model.share.user.User;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Comparator;

public abstract class ShareBase extends ConvoObject implements Cloneable
{
   public static final int    SHARE_BASE_TYPE                   = -1;
   public static final int    SHARE_BASE_USER                   = 0;
   public static final int    SHARE_BASE_GROUP                  = 1;
   public static final int    SHARE_BASE_CONTACT                = 2;
   public static final String TYPE_STREAM                       = "STREAM";
   public static final String TYPE_REGULAR                      = "REGULAR";
   public static final String TYPE_SYSTEM                       = "SYSTEM";
   public static final String TYPE_ACCOUNT_ANNOUNCEMENTS        = "ACCOUNT_ANNOUNCEMENTS";
   private int                selectedIndex                     = -1;
   /**
    * Transient, so Gson and Java serialization skip it; it is the sort key for
    * ShareBaseIndexComparator.
    */
   private transient int      index;
   private transient int      length;
   private static transient ShareBaseComparator nameComparator;
   private static transient ShareBaseRankComparator rankComparator;
   private int                shareEmailType;

   public int getShareEmailType()
   {
      return shareEmailType;
   }

   public void setShareEmailType( int shareEmailType )
   {
      this.shareEmailType = shareEmailType;
   }

   public int getShareType()
   {
      return shareType;
   }

   public void setShareType( int shareType )
   {
      this.shareType = shareType;
   }

   /**
    * Defaults to SHARE_BASE_TYPE (-1) until set, and is read and written under the sharetype JSON
    * key.
    */
   @ShareBaseType
   @SerializedName("sharetype")
   private int shareType = SHARE_BASE_TYPE;

   /**
    * Orders ascending by index; Integer.compare avoids the overflow that subtracting two large
    * indices could cause.
    */
   public static class ShareBaseIndexComparator implements Comparator<ShareBase>
   {
      @Override
      public int compare( ShareBase leftShare, ShareBase rightShare )
      {
         return Integer.compare( leftShare.getIndex(), rightShare.getIndex() );
      }
   }

   public static class ShareBaseComparator implements Comparator<ShareBase>
   {
      @Override
      public int compare( ShareBase left, ShareBase right )
      {
         return left.getDisplayName().compareToIgnoreCase( right.getDisplayName() );
      }
   }

   /**
    * Ranks entries highest weight first. A User's or GroupMember's weight is its relevancy, a
    * Group's is its rank, and any other type counts as 0. An INVITED User sorts after the other
    * entry unless both are invited Users, which fall to name order. For example, weights 5 and 3
    * give 3.compareTo(5), a negative result, so the weight-5 entry comes first.
    */
   public static class ShareBaseRankComparator implements Comparator<ShareBase>
   {
      final private static String TAG = ShareBase.ShareBaseRankComparator.class.getSimpleName();

      @Override
      public int compare( ShareBase left, ShareBase right )
      {
         if( left == right )
         {
            return 0;
         }

         boolean                  areInvited = false;

         if( left instanceof User && right instanceof User )
         {
            User leftUser = (User) left;
            // Calls equals on the left status, so the left User's status must be non-null whenever
            // both sides are Users.
            if( leftUser.getStatus().equals( ((User) right).getStatus() ) )
            {
               if( "INVITED".equals( leftUser.getStatus() ) )
               {
                  areInvited = true;
               }
            }
         }

         Integer leftWeight  = 0;
         Integer rightWeight = 0;
         if( areInvited == false )
         {
            if( left instanceof User )
            {
               User leftUser = (User) left;
               if( "INVITED".equals( leftUser.getStatus() ) )
               {
                  return 1;
               }

               leftWeight = leftUser.getRelevancy();
            }
            else if( left instanceof Group )
            {
               leftWeight = ((Group) left).getRank();
            }
            else if( left instanceof GroupMember )
            {
               leftWeight = ((GroupMember) left).getRelevancy();
            }

            if( right instanceof User )
            {
               User rightUser = (User) right;
               if( "INVITED".equals( rightUser.getStatus() ) )
               {
                  return -1;
               }

               rightWeight = rightUser.getRelevancy();
            }
            else if( right instanceof Group )
            {
               rightWeight = ((Group) right).getRank();
            }
            else if( right instanceof GroupMember )
            {
               rightWeight = ((GroupMember) right).getRelevancy();
            }
         }

         // Equal weights within one kind fall back to case-sensitive name order. Across kinds, a
         // User goes after the other entry, and a Group against a GroupMember compares equal.
         if( leftWeight.equals( rightWeight ) )
         {
            if( ( left instanceof User && right instanceof User ) ||
                  ( left instanceof GroupMember && right instanceof GroupMember ) ||
                  ( left instanceof Group && right instanceof Group ) )
            {
               return left.getDisplayName().compareTo( right.getDisplayName() );
            }
            if( left instanceof User )
            {
               return 1;
            }
            if( right instanceof User )
            {
               return -1;
            }
         }

         return rightWeight.compareTo( leftWeight );
      }
   }

   public int getSelectedIndex()
   {
      return selectedIndex;
   }

   public void setSelectedIndex( int selectedIndex )
   {
      this.selectedIndex = selectedIndex;
   }

   public int getIndex()
   {
      return index;
   }

   public void setIndex( int index )
   {
      this.index = index;
   }

   public int getLength()
   {
      return length;
   }

   public void setLength( int length )
   {
      this.length = length;
   }

   public String getEmail()
   {
      return "";
   }

   public String getPhone_no()
   {
      return "";
   }

   public int getSign_up_identity()
   {
      return 0;
   }

   @SerializedName("name")
   private String name = "";

   public String getName()
   {
      return name;
   }

   public void setName( String value )
   {
      name = value;
   }

   public abstract String getUniqueId();

   public String getDisplayName()
   {
      return name;
   }

   public boolean matches( String[] comparisonCriteria, String originalSearchString )
   {
      // Lowercases the display text and tests it as a prefix against originalSearchString exactly
      // as passed, so comparisonCriteria does not affect the result.
      String lowercaseString = toString().toLowerCase();

      return lowercaseString.startsWith( originalSearchString );
   }

   @Override
   public String toString()
   {
      return getDisplayName();
   }

   /**
    * Creates the shared comparator on first call and returns the same instance afterwards.
    */
   public static ShareBaseComparator getNameComparator()
   {
      if( nameComparator == null )
      {
         nameComparator = new ShareBaseComparator();
      }

      return nameComparator;
   }

   /**
    * Lowercases the name and splits it on single spaces; criteria are compared as given, so they
    * must be lower case to match.
    */
   protected boolean matchesComparisonCriteria( String[] criteria, String name )
   {
      String lowercaseName = name.toLowerCase();
      String[] nameParts   = lowercaseName.split( " " );

      return matchesComparisonCriteria( criteria, nameParts );
   }

   /**
    * Walks the name words once and moves to the next criterion each time the current one prefixes
    * a word; words that match nothing are skipped. So [jo, sm] against [john, a, smith] returns
    * true, while [sm, jo] returns false. The criteria array must hold at least one entry because
    * criteria[0] is read on the first pass, and with no name words the result is false.
    */
   protected boolean matchesComparisonCriteria( String[] criteria, String[] nameParts )
   {
      // every criteria part must prefix a name part, in order
      int nameIndex = 0;
      int criteriaIndex = 0;

      for( nameIndex = 0 ; nameIndex < nameParts.length ; ++nameIndex )
      {
         String namePart      = nameParts[ nameIndex ];
         String criteriaPart  = criteria[ criteriaIndex ];

         if( namePart.startsWith( criteriaPart ) )
         {
            if( criteriaIndex == criteria.length - 1 )
            {
               return true;
            }

            ++criteriaIndex;
         }
      }

      return false;
   }

   public static ShareBaseRankComparator getRankComparator()
   {
      if( rankComparator == null )
      {
         rankComparator = new ShareBaseRankComparator();
      }

      return rankComparator;
   }

   /**
    * Reports a change when a value appears, disappears or differs by equals: (null, "a") and ("a",
    * "b") give true, while (null, null) and ("a", "a") give false.
    */
   protected boolean areStringsUpdated( String firstString, String lastString )
   {
      boolean removed = firstString != null && lastString == null;
      boolean added = firstString == null && lastString != null;
      boolean updated = firstString != null && lastString != null && !firstString.equals( lastString );

      return removed || added || updated;
   }

   /**
    * Delegates to the superclass clone and returns its result; if that call throws
    * CloneNotSupportedException, the exception is swallowed and null is returned.
    */
   @Override
   public Object clone()
   {
      Object cloned = null;

      try
      {
         cloned = super.clone();
      }
      catch( CloneNotSupportedException exception )
      {

      }

      return cloned;
   }

   @Retention(RetentionPolicy.SOURCE)
   public @interface ShareBaseType
   {
   }

   ;
}
