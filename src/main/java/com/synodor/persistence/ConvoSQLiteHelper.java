/*
 * Opens the main app database and keeps one cached writable connection, which getWritableDatabase
 * hands out and close releases. The user, group and subscription tables are created and upgraded
 * through their own static helpers. On a version change it also writes an empty account revision
 * number key to the session manager.
 */
package com.synodor.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synodor.android.managers.AppSessionManager;
import com.synodor.persistence.tables.GroupTable;
import com.synodor.persistence.tables.SubscriptionsTable;
import com.synodor.persistence.tables.UserTable;

public class ConvoSQLiteHelper extends SQLiteOpenHelper{

  private static final String DATABASE_NAME = "com.synodor.database";
  /**
   * Raising this number makes the framework call onUpgrade with the old and new numbers the next
   * time the database is opened.
   */
  private static final int DATABASE_VERSION = 14;
  private SQLiteDatabase mDatabase;
  private AppSessionManager mAppSessionManager;

  public ConvoSQLiteHelper(Context context, AppSessionManager appSessionManager) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mAppSessionManager = appSessionManager;
  }

  public void onCreate(SQLiteDatabase database) {
    UserTable.onCreate(database);
    GroupTable.onCreate(database);
    SubscriptionsTable.onCreate(database);
  }
  
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    UserTable.onUpgrade(database, oldVersion, newVersion);
    GroupTable.onUpgrade(database, oldVersion, newVersion);
    SubscriptionsTable.onUpgrade(database,oldVersion,newVersion);
    // This runs only after all three table upgrades return, so a table upgrade that throws leaves
    // the key unchanged.
    mAppSessionManager.setAccountRevisionNumberKey("");
  }

  public SQLiteDatabase getWritableDatabase() {
    // Any transaction still open on the cached connection is ended here. Unless it was marked
    // successful, endTransaction rolls the innermost one back.
    if( mDatabase != null && mDatabase.inTransaction() ) {
      mDatabase.endTransaction();
    }
    SQLiteDatabase database = mDatabase != null ? mDatabase : super.getWritableDatabase();
    mDatabase = database;
    return database;
  }

  public synchronized void close(){
    // super.close releases the framework's handle, then the cached connection is closed and
    // cleared so the next getWritableDatabase opens a new one.
    if( mDatabase != null && mDatabase.isOpen() ) {
      super.close();
      mDatabase.close();
      mDatabase = null;
    }
  }
}
