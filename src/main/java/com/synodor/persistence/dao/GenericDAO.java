/*
 * Declares the storage operations each entity DAO provides. Create from raw ContentValues returns
 * the insert row id, create from an entity returns its key, and there are read, update, delete and
 * truncate operations.
 */
package com.synodor.persistence.dao;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface GenericDAO<T, PK extends Serializable> {

  public long create( ContentValues entity );

  public PK create(T entity);
  
  public T read(PK id);

  public List<T> readAll();

  public void update(T entity);

  public void updateAll(List<T> entities);

  public int delete(T entity);
  
  public void createAll( Collection<T> entities );

  public void truncate();

}
