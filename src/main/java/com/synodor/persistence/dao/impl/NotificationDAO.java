/*
 * Keeps one string of notification data per key in the Notifications table of its own database.
 * The constructor opens that database through a new NotificationSQLiteHelper and fixes the key for
 * the instance. toContentValues, create and update with data always write under that key. read,
 * update by key and delete fall back to that key when given null. Open state is checked through
 * database.isOpen, not isDestroyed.
 */
package com.synodor.persistence.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.synodor.persistence.NotificationSQLiteHelper;

import java.util.Collections;
import java.util.List;

public class NotificationDAO extends AbstractGenericDAO<String, String> {

  private static final String WHERE_NOTIFICATIONS_KEY = "NotificationsKey=?";
  private static final String TAG = NotificationDAO.class.getSimpleName();
  /**
   * Fixed per instance; every row this DAO writes carries this value in NotificationsKey.
   */
  private final String NOTIFICATIONS_KEY;

  public NotificationDAO( Context context, String key ){
    // The helper is not kept. Closing goes through the base close, which acts on the connection
    // directly.
    super(new NotificationSQLiteHelper( context ).getWritableDatabase());
    NOTIFICATIONS_KEY = key;
  }

  @Override
  public String create(String result) {
    String key = NOTIFICATIONS_KEY;
    String storedNotifications = read(key);
    if( storedNotifications != null ) {
      update( result );
    }
    else {
      if( create( toContentValues( result ) ) < 0 ) {
        key = null;
      }
    }
    return key;
  }

  @Override
  public ContentValues toContentValues(String result) {
    ContentValues values = new ContentValues();

    put(values, "NotificationsKey", NOTIFICATIONS_KEY);
    put(values, "NotificationsData", result);
    return values;  }

  @Override
  public synchronized long create(ContentValues values) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    return database.insert( "Notifications", null, values);
  }

  @Override
  public String read(String id) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    String result = null;
    Cursor cursor = null;
    synchronized (this) {
      cursor = database.query( false, "Notifications", null,
          WHERE_NOTIFICATIONS_KEY,
          new String[] { id == null ? NOTIFICATIONS_KEY : id },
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

  @Override
  public List<String> readAll() {
    String notifications = read( null );
    // The result holds zero or one element, and both collections are immutable, so callers cannot
    // add to it.
    return notifications == null ? Collections.EMPTY_LIST : Collections.singletonList( notifications );
  }

  @Override
  public synchronized void update(String d) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    database.update( "Notifications",
        toContentValues(d), WHERE_NOTIFICATIONS_KEY, new String[] { NOTIFICATIONS_KEY } );
  }

  @Override
  public synchronized void update(String  key, ContentValues values) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    database.update("Notifications",
        values, WHERE_NOTIFICATIONS_KEY, new String[]{ key == null ? NOTIFICATIONS_KEY : key } );
  }

  @Override
  public synchronized int delete(String id) {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    return database.delete( "Notifications", WHERE_NOTIFICATIONS_KEY, new String[]{ id == null ? NOTIFICATIONS_KEY : id } );
  }

  @Override
  public String fromCursor(Cursor cursor) {
    // Only the NotificationsData column is read; the key column is not used.
    indexColumns( cursor );
    return getString(cursor, "NotificationsData");
  }

  @Override
  public void truncate() {
    if( !database.isOpen() ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    // Removes the rows for every key, not just this instance's key, and then vacuums the file.
    database.delete( "Notifications",
      null, null );
    database.execSQL("vacuum");
  }
}
