/*
 * Stores Tagsearch subscriptions in the Subscription table, one row per subscription, with the tag
 * list joined by commas into SubscriptionTags. SubscriptionID is the row's local id. It is read
 * back into the local tag id and used as the match key for update and delete. Both read methods
 * look rows up by the exact joined tag string. create always inserts without checking for an
 * existing row. Database methods check database.isOpen, except truncate, which checks isDestroyed.
 */
package com.synodor.persistence.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synodor.android.standarddizedHashTag.model.Settings;
import com.synodor.android.standarddizedHashTag.model.Tagsearch;
import com.synodor.android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubscriptionDAO extends  AbstractGenericDAO<Tagsearch, String> {
  private static final String WHERE_SUBSCRIPTIONID = "SubscriptionID=?";
  private static final String WHERE_SUBSCRIPTION_TAGS = "SubscriptionTags=?";

  public SubscriptionDAO( SQLiteDatabase database ) {
    super(database);
  }

  @Override
  void update(String s, ContentValues values) {

  }

  @Override
  public ContentValues toContentValues(Tagsearch tagsearch) {
    ContentValues contentValues = new ContentValues();
    // Tags are flattened into one string. SubscriptionID is not written here, so update leaves it
    // unchanged.
    put(contentValues,"SubscriptionTags",tagsString(tagsearch.getValue()));
    put(contentValues,"EmailEnable",tagsearch.getSettings().getEmail());
    put(contentValues,"MobileEnable",tagsearch.getSettings().getMobile());
    put(contentValues,"Tag_id",tagsearch.getTag_id());
    return contentValues;
  }

  @Override
  public Tagsearch fromCursor(Cursor cursor) {
    indexColumns( cursor );
    Tagsearch tagsearch = new Tagsearch();
    tagsearch.setValue(getTagsArray(getString(cursor, "SubscriptionTags")));
    Settings set = new Settings();
    set.setEmail((getBoolean(cursor, "EmailEnable")));
    set.setMobile((getBoolean(cursor, "MobileEnable")));
    tagsearch.setSettings(set);
    // The local tag id comes from the SubscriptionID column, which update and delete later match
    // on.
    tagsearch.setLocalTagId(getInt(cursor,"SubscriptionID"));
    tagsearch.setTag_id(getString(cursor,"Tag_id"));
    return tagsearch;
  }

  @Override
  public String create(Tagsearch tagsearch) {
    // No key is produced. The result is non-null when the insert succeeds and null when insert
    // returns -1.
    String groupId = "";
    {
      if( create( toContentValues( tagsearch ) ) < 0 ) {
        groupId = null;
      }
    }
    return groupId;
  }
  @Override
  public synchronized long create(ContentValues values) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    Log.e("DB_version" , "" +database.getVersion());
    return database.insert( "Subscription", null, values);
  }

  @Override
  public Tagsearch read(String id) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    Tagsearch result = null;
    Cursor cursor = null;
    synchronized (this) {
      // The id argument is compared with the whole joined tag string, so order matters. Tags x and
      // y are stored as x,y, and that row matches only x,y, never y,x.
      cursor = database.query( false, "Subscription", null,
          WHERE_SUBSCRIPTION_TAGS,
          new String[] { id },
          null, null, null, null );
    }
    try {
      if( cursor.moveToFirst() ){
        result = fromCursor( cursor );
      }
    } finally {
      if( cursor != null ){
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Returns true when at least one row has exactly the given joined tag string.
   */
  public boolean read(String subscription,String id) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    Tagsearch result = null;
    Cursor cursor = null;
    synchronized (this) {
      cursor = database.query( false, "Subscription", null,
          WHERE_SUBSCRIPTION_TAGS,
          new String[] { id },
          null, null, null, null );
    }
    try {
      if( cursor.moveToFirst() ){
        result = fromCursor( cursor );
      }
    } finally {
      if( cursor != null ){
        cursor.close();
      }
    }
    return result!=null?true:false;
  }

  @Override
  public List<Tagsearch> readAll() {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    long start = System.currentTimeMillis();
    Cursor cursor = null;

    synchronized(this) {
      cursor = database.query(false, "Subscription", null, null, null,null, null, null, null);
    }

    List<Tagsearch> list = new ArrayList<>( cursor.getCount() );

    try {
      cursor.moveToFirst();
      // On an empty table the loop never runs and an empty list is returned.
      while ( !cursor.isAfterLast() ) {
        long creation = System.nanoTime();
        Tagsearch result = fromCursor( cursor );
        creation = System.nanoTime() - creation;
        list.add(result);
        cursor.moveToNext();
      }
    } finally {
      cursor.close();
    }
    return list;
  }

  @Override
  public void update(Tagsearch tagsearch) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    // Rows are matched on SubscriptionID using the Tagsearch's local id converted to a string.
    database.update( "Subscription",
        toContentValues(tagsearch), WHERE_SUBSCRIPTIONID, new String[] { ""+tagsearch.getLocalTagId() } );
  }

  @Override
  public int delete(Tagsearch tagsearch) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    return database.delete("Subscription", WHERE_SUBSCRIPTIONID, new String[]{""+tagsearch.getLocalTagId()});
  }

  /**
   * Despite the parameter name, the value is matched against SubscriptionID, the local id, not
   * against the Tag_id column.
   */
  public int delete(String  tag_id) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    return database.delete("Subscription", WHERE_SUBSCRIPTIONID, new String[]{""+tag_id});
  }

  /**
   * Same match as the String overload, with the int converted to its decimal text.
   */
  public int delete(int  tag_id) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    return database.delete("Subscription", WHERE_SUBSCRIPTIONID, new String[]{""+tag_id});
  }

  @Override
  public void truncate() {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    // Any failure in the delete or the vacuum is printed and swallowed, so callers such as destroy
    // never see it.
    try {

      database.delete("Subscription",
              null, null);
      database.execSQL("vacuum");
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  private String tagsString(List<String> tagsList){
    String tags = "";
    // Joins with commas, adding a separator only once something has accumulated: x, y, z becomes
    // x,y,z.
    for (String tag : tagsList) {
     if(tags.equals(""))
      tags = tag;
     else
       tags = tags+","+tag;
    }
    return tags;
  }
  private List<String> getTagsArray(String tagString){
    // split drops trailing empty pieces. The fixed-size list from Arrays.asList is copied into an
    // ArrayList so callers can add or remove tags.
    String[] tags = tagString.split(",");
    return new ArrayList<String>(Arrays.asList(tags));
  }
}
