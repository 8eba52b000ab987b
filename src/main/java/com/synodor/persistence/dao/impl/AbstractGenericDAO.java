package com.synodor.persistence.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synodor.android.util.Log;
import com.synodor.persistence.dao.GenericDAO;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base Data Access Object implementation for the SQLite database.
 *
 * @param <T> Entity type.
 * @param <PK> ( Primary Key type) the serializable type of the unique identifier for the given entity.
 */
public abstract class AbstractGenericDAO<T, PK extends Serializable> implements GenericDAO<T, PK> {
  
  /**
   * Shared with subclasses. close() sets it to null, so any later call on this DAO throws
   * NullPointerException.
   */
  protected SQLiteDatabase database;
  protected Map<String, Integer> columns;
  protected boolean isDestroyed;

  public AbstractGenericDAO( SQLiteDatabase database ) {
    this.database = database;
  }

  /**
   * All updates run in one transaction. If update throws, setTransactionSuccessful is skipped and
   * endTransaction rolls back every row.
   */
  public void updateAll( List<T> entities ) {
    synchronized (this) {
      long start = System.currentTimeMillis();
      if (!database.isOpen()) {
        throw new IllegalStateException("Database connection already closed.");
      }
      database.beginTransaction();
      try {
        synchronized(this) {
          for (T entity : entities) {
            update(entity);
          }
          database.setTransactionSuccessful();
        }
      } finally {
        database.endTransaction();
      }
      long diff = System.currentTimeMillis() - start;
      Log.d(getClass().getSimpleName() +":Database", "Updated " + entities.size() + " items in " + diff + " milisecs");
    }
  }

  /**
   * An exception from create is printed here. The whole batch is rolled back, and the exception
   * is passed on to the caller.
   */
  public synchronized void createAll(Collection<T> entities) {
    long start = System.currentTimeMillis();
    if (!database.isOpen()) {
      throw new IllegalStateException("Database connection already closed.");
    }
    database.beginTransaction();
    try {
        for (T entity : entities) {
          create(entity);
        }
      database.setTransactionSuccessful();
    } catch(Exception e) {
    	e.printStackTrace();
    	if (e instanceof RuntimeException) {
    	  throw (RuntimeException) e;
    	}
    	throw new RuntimeException(e);
    } finally {
      database.endTransaction();
    }

    long diff = System.currentTimeMillis() - start;

    Log.d(getClass().getSimpleName() +":Database", "Created " + entities.size() + " items in " + diff + " milisecs");
  }

  public void close(){
    database.close();
    database = null;
  }
  
  /**
   * Delete all items from given List.
   *
   * @param entities items to be deleted.
   *
   */
  public void deleteAll( List<T> entities ) {
    synchronized( this ) {
      long start = System.currentTimeMillis();
      synchronized(this) {
        for (T entity : entities) {
          delete(entity);
        }
      }
      long diff = System.currentTimeMillis() - start;
      Log.d(getClass().getSimpleName() +":Database", "Deleted " + entities.size() + " items in " + diff + " milisecs");
    }
  }

  /**
   * Create a map of string key (column names) and integer values (column index).
   *
   * This should be called at the beginning of an overriden fromCursor() method.
   *
   * @param cursor
   */
  public void indexColumns( Cursor cursor ) {
    // The map is built from the first cursor only and never rebuilt, so every later cursor must
    // have the same column order. A capacity of count with load factor 1 means the map never
    // resizes.
    if( columns == null ) {
      String[] columnNames = cursor.getColumnNames();
      int count = columnNames.length;
      columns = new HashMap<String, Integer>( count, 1 );
      for( int i = 0; i < count; i++ ) {
        columns.put( columnNames[ i ], i );
      }
    }
  }

  /**
   * Truncate failures are only logged. isDestroyed is set either way, and truncate then throws on
   * the next call.
   */
  public void destroy( boolean shouldTruncate ) {
    if (shouldTruncate) {
      try {
        truncate();
      } catch (IllegalStateException ise) {
        Log.w(getClass().getSimpleName() +":Database", "Illegal State Exception while truncating table", ise);
      } catch (Exception e) {
        Log.w(getClass().getSimpleName() +":Database", "Exception while truncating table", e);
      }
    }
    isDestroyed = true;
  }

  public abstract T fromCursor( Cursor cursor );

  public abstract ContentValues toContentValues(T entity);

  abstract void update( String id, ContentValues values );

  protected void put( ContentValues contentValues, String key, String value ) {
    contentValues.put( key, value );
  }

  protected void put( ContentValues contentValues, String key, Integer value ) {
    contentValues.put( key, value );
  }

  protected void put( ContentValues contentValues, String key, Boolean value ) {
    contentValues.put( key, value );
  }

  /**
   * indexColumns must have run first, and key must be a column of that cursor. Otherwise
   * columns.get gives null and unboxing throws NullPointerException.
   */
  protected String getString( Cursor cursor, String key ) {
    return cursor.getString( columns.get( key ) );
  }

  protected int getInt( Cursor cursor, String key ) {
    return cursor.getInt( columns.get( key ) );
  }

  /**
   * Only a stored 1 reads as true; 0 or any other number reads false.
   */
  protected boolean getBoolean( Cursor cursor, String key ) {
    return 1 == cursor.getInt( columns.get( key ) );
  }
}
