/*
 * Opens the separate notifications database and leaves table creation and upgrades to the
 * notification table helper. It caches the writable connection that getDatabase returns until
 * close clears it.
 */
package com.synodor.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synodor.persistence.tables.NotificationTable;

public class NotificationSQLiteHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "com.synodor.notification.database";
  private static final int DATABASE_VERSION = 2;
  private SQLiteDatabase mDatabase;

  public NotificationSQLiteHelper( Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  public void onCreate( SQLiteDatabase database) {
    NotificationTable.onCreate( database );
  }

  public void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion) {
    NotificationTable.onUpgrade( database, oldVersion, newVersion );
  }

  /**
   * Reuses the cached connection and opens it through getWritableDatabase only on the first call.
   */
  public SQLiteDatabase getDatabase(){
    SQLiteDatabase database = mDatabase != null ? mDatabase : getWritableDatabase();
    mDatabase = database;
    return database;
  }

  public synchronized void close(){
    if( mDatabase != null && mDatabase.isOpen() ) {
      // Only super.close closes a connection here. The cache is nulled so getDatabase reopens on
      // its next call.
      super.close();
      mDatabase = null;
    }
  }

}
