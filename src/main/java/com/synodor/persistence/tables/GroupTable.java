/*
 * Defines the Groups table schema as column-name constants plus one CREATE TABLE statement, and
 * applies it when the database is created or upgraded. The constants hold the stored column names,
 * and several differ in form from the constant names: for example, COLUMN_GROUP_LOCATION names
 * show_mem_loc_and_movement. An upgrade discards the table and all its rows, then builds it again
 * from the current statement.
 */
package com.synodor.persistence.tables;

import android.database.sqlite.SQLiteDatabase;

import com.synodor.android.util.Log;
import com.synodor.persistence.DatabaseUtils;

public class GroupTable {

    private static final String TAG = GroupTable.class.getSimpleName();

    public static final String TABLE_GROUPS = "Groups";
    public static final String COLUMN_GROUP_ID = "GroupID";
    public static final String COLUMN_TITLE = "Title";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_IS_PUBLISHABLE = "IsPublishable";
    public static final String COLUMN_ISHIDDEN = "IsHidden";
    public static final String COLUMN_IS_ACCESSIBLE = "IsAccessible";
    public static final String COLUMN_IS_ADMIN = "IsAdmin";
    public static final String COLUMN_IS_DELETABLE = "IsDeletable";
    public static final String COLUMN_IS_OWNER = "IsOwner";
    public static final String COLUMN_IS_STICKY = "IsSticky";
    public static final String COLUMN_RANK = "Rank";
    public static final String COLUMN_CREATED_BY = "CreatedBy";
    public static final String COLUMN_ACCESS = "Access";
    public static final String COLUMN_HIDE_FROM_FEED = "HideFromFeed";
    public static final String COLUMN_GROUP_LOCATION = "show_mem_loc_and_movement";
    public static final String COLUMN_LOCATION_SHARE = "force_share_location";
    public static final String COLUMN_MEM_CAN_POST = "members_can_post";
    public static final String COLUMN_MEM_CAN_LEAVE = "members_can_leave";
    public static final String COLUMN_MEM_CAN_POST_IN_GROUP = "member_can_post_in_this_group";

    /**
     * GroupID is the text primary key, so a second row with the same id is rejected. Title, Type
     * and CreatedBy are not null, as are IsAccessible and the five member and location flag
     * columns, so an insert missing any of them fails.
     */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_GROUPS
                    + "("
                    + COLUMN_HIDE_FROM_FEED + " text, "
                    + COLUMN_GROUP_ID + " text primary key, "
                    + COLUMN_TITLE + " text not null, "
                    + COLUMN_TYPE + " text not null, "
                    + COLUMN_IS_PUBLISHABLE + " integer, "
                    + COLUMN_ISHIDDEN + " integer, "
                    + COLUMN_IS_ACCESSIBLE + " integer not null, "
                    + COLUMN_IS_ADMIN + " integer, "
                    + COLUMN_IS_DELETABLE + " integer, "
                    + COLUMN_IS_OWNER + " integer, "
                    + COLUMN_IS_STICKY + " integer, "
                    + COLUMN_RANK + " integer, "
                    + COLUMN_CREATED_BY + " text not null, "
                    + COLUMN_ACCESS + " text, "
                    + COLUMN_MEM_CAN_POST_IN_GROUP + " integer not null, "
                    + COLUMN_MEM_CAN_POST + " integer not null, "
                    + COLUMN_MEM_CAN_LEAVE + " integer not null,"
                    + COLUMN_LOCATION_SHARE +" integer not null,"
                    + COLUMN_GROUP_LOCATION + " integer not null);";

    /**
     * Because the statement has no if-not-exists clause, it fails with an SQLException when Groups
     * already exists. The elapsed wall-clock milliseconds are logged at debug level.
     */
    public static void onCreate(SQLiteDatabase database) {

        final long time = System.currentTimeMillis();

        database.execSQL(DATABASE_CREATE);
        final long end = System.currentTimeMillis() - time;

        Log.d(TAG, "Table created in " + end + " milisecs");
    }

    /**
     * oldVersion and newVersion are used only in the log message. Every call drops Groups and
     * recreates it empty, so all stored groups are lost.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(GroupTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The drop must come first, because onCreate's plain create statement would fail on an
        // existing table.
        DatabaseUtils.INSTANCE.dropTable(database, TABLE_GROUPS);
        onCreate(database);
    }
}
