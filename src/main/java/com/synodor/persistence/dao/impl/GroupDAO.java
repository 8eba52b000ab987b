/*
 * Stores Group objects as rows of the Groups table, matched on the GroupID column. Entities become
 * rows through toContentValues and come back through fromCursor, which reads columns by name using
 * the base class's cached index map. create reads first and then either updates the existing row
 * or inserts a new one, so it acts as an upsert. Each method that touches the database throws
 * IllegalStateException once destroy has set isDestroyed. Inserts, updates, single-row deletes and
 * query calls lock on the DAO instance.
 */
package com.synodor.persistence.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synodor.android.model.share.group.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupDAO extends AbstractGenericDAO<Group, String> {

  private static final String WHERE_GROUPID = "GroupID=?";
  private static final java.lang.String TAG = GroupDAO.class.getSimpleName();

  public GroupDAO( SQLiteDatabase database ) {
    super(database);
  }

  @Override
  public Group fromCursor(Cursor cursor) {
    // The index map is built from the first cursor and then reused. That works because every query
    // here selects all columns of Groups in the same order.
    indexColumns( cursor );
    Group group = new Group();
    group.setId(getString(cursor, "GroupID"));
    group.setHideFromFeed(getString(cursor, "HideFromFeed"));
    group.setTitle(getString(cursor,"Title"));
    group.setType(getString(cursor,"Type"));
    // getBoolean gives true only for a stored 1; any other integer, including 0, reads as false.
    group.setPublishable(getBoolean(cursor, "IsPublishable"));
    group.setHidden(getBoolean(cursor,"IsHidden"));
    group.setAccessible(getBoolean(cursor,"IsAccessible"));
    group.setAdmin(getBoolean(cursor,"IsAdmin"));
    group.setDeletable(getBoolean(cursor,"IsDeletable"));
    group.setOwner(getBoolean(cursor,"IsOwner"));
    group.setIsSticky(getBoolean(cursor,"IsSticky"));
    group.setRank(getInt(cursor, "Rank"));
    group.setCreatedBy(getString(cursor,"CreatedBy"));
    group.setAccess(getString(cursor,"Access"));
    // These three flags are stored as an explicit 1 or 0 by toContentValues and are decoded the
    // same way getBoolean would decode them.
    if(getInt(cursor,"member_can_post_in_this_group")==1)
      group.setMember_can_post_in_this_group(true);
    else
      group.setMember_can_post_in_this_group(false);
    if(getInt(cursor,"members_can_post")==1)
      group.setMembers_can_post(true);
    else
      group.setMembers_can_post(false);
    if(getInt(cursor,"members_can_leave")==1)
      group.setMembers_can_leave(true);
    else
      group.setMembers_can_leave(false);
    group.setshare_location_with_post_automatically(getInt(cursor,"force_share_location"));
    group.setShow_mem_loc_and_movement(getInt(cursor,"show_mem_loc_and_movement"));

    return group;
  }

  @Override
  public void truncate() {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    // Deletes every row, then VACUUM rebuilds the file to give back the freed pages. SQLite
    // rejects VACUUM inside an open transaction, so this must not be called while one is open.
    database.delete( "Groups",
      null, null );
    database.execSQL("vacuum");
  }

  @Override
  public String create(Group group) {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    String groupId = group.getId();
    // The existing row is looked up first so that a repeated id overwrites that row instead of
    // adding a second one. The update's row count is not checked, so the id is returned either
    // way.
    Group existingGroup = read(groupId);
    if( existingGroup != null ) {
      update( group );
    }
    else {
      // insert returns -1 on failure, and that becomes a null return.
      if( create( toContentValues( group ) ) < 0 ) {
        groupId = null;
      }
    }
    return groupId;
  }

  @Override
  public synchronized long create(ContentValues values) {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    return database.insert( "Groups", null, values);
  }

  @Override
  public Group read(String id) {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    Group group = null;
    Cursor cursor = null;
    // Only the query call is locked; stepping through and closing the cursor happen outside the
    // lock.
    synchronized (this) {
      cursor = database.query( false, "Groups", null,
          WHERE_GROUPID, new String[] { id }, null, null, null, null );
    }
    try {
      // With no matching row, moveToFirst is false and null is returned; with several matching
      // rows, only the first is mapped.
      if( cursor.moveToFirst() ){
        group = fromCursor( cursor );
      }
    } finally {
      if( cursor != null ){
        cursor.close();
      }
    }
    return group;
  }

  @Override
  public List<Group> readAll() {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    long start = System.currentTimeMillis();
    Cursor groupCursor = null;

    synchronized(this) {
      groupCursor = database.query(false, "Groups", null, null, null,null, null, null, null);
    }

    // The list is presized to the cursor's row count.
    List<Group> groups = new ArrayList<Group>( groupCursor.getCount() );

    try {
      // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
      // skipped and an empty list is returned.
      groupCursor.moveToFirst();
      while (!groupCursor.isAfterLast()) {
        Group group = fromCursor( groupCursor );
        
        groups.add( group );
        groupCursor.moveToNext();
      }
    } finally {
      groupCursor.close();
    }
    long time = System.currentTimeMillis() - start;
    return groups;
  }

  @Override
  public synchronized void update(Group group) {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    // Every column is rewritten from the Group, including GroupID, which is also the match key and
    // so keeps its value.
    database.update( "Groups",
        toContentValues(group), WHERE_GROUPID, new String[] { group.getId() } );
  }
  @Override
  public synchronized void update(String where, ContentValues values) {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    database.update("Groups",values, WHERE_GROUPID, new String[]{ where} );
  }

  @Override
  public synchronized int delete(Group group) {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }
    return database.delete("Groups", WHERE_GROUPID, new String[]{group.getId()});
  }

  public void updateRanks( List<Group> entities ) {
    if( isDestroyed ) {
      throw new IllegalStateException("Database connection already closed.");
    }

    // One ContentValues is reused and each put replaces Rank, so each update writes only the Rank
    // column. For group A with rank 1 and group B with rank 2, this issues two separate UPDATE
    // statements, not wrapped in a transaction.
    ContentValues values = new ContentValues();
    for( Group group : entities ) {
      put(values, "Rank", group.getRank());
      update(group.getId(), values);
    }
  }

  @Override
  public ContentValues toContentValues(Group group) {
    ContentValues contentValues = new ContentValues();
    put(contentValues,"GroupID",group.getId());
    put(contentValues,"HideFromFeed",group.getHideFromFeed());
    put(contentValues,"Title",group.getTitle());
    put(contentValues,"Type",group.getType());
    // SQLite stores Boolean values as 1 or 0, which getBoolean reads back.
    put(contentValues, "IsPublishable", group.isPublishable());
    put(contentValues,"IsHidden",group.isHidden());
    put(contentValues,"IsAccessible",group.isAccessible());
    put(contentValues,"IsAdmin",group.isAdmin());
    put(contentValues,"IsDeletable",group.isDeletable());
    put(contentValues,"IsOwner",group.isOwner());
    put(contentValues,"IsSticky",group.isSticky());
    put(contentValues,"Rank",group.getRank());
    put(contentValues,"CreatedBy",group.getCreatedBy());
    put(contentValues,"Access",group.getAccess());
    put(contentValues,"force_share_location",group.getAccess());
    put(contentValues,"show_mem_loc_and_movement",group.getShow_mem_loc_and_movement());
    if(group.getMember_can_post_in_this_group()) {
      put(contentValues,"member_can_post_in_this_group",1);
    }
    else
      put(contentValues,"member_can_post_in_this_group",0);
    if(group.getMembers_can_post())
      put(contentValues,"members_can_post",1);
    else
      put(contentValues,"members_can_post",0);
    put(contentValues,"force_share_location",group.getAuto_share_location()==true?1:0);
    if(group.getMembers_can_leave())
      put(contentValues,"members_can_leave",1);
    else
      put(contentValues,"members_can_leave",0);

    return contentValues;
  }
}
