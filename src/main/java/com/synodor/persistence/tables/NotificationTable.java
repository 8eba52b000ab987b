/*
 * Defines and creates a Notifications table with a text key column and a text data column, and
 * rebuilds it empty on any upgrade.
 */
package com.synodor.persistence.tables;

import android.database.sqlite.SQLiteDatabase;

import com.synodor.android.util.Log;
import com.synodor.persistence.DatabaseUtils;

public class NotificationTable {
    public static final String TAG = NotificationTable.class.getSimpleName();

    public static final String TABLE_NOTIFICATION = "Notifications";
    public static final String COLUMN_NOTIFICATIONS_KEY = "NotificationsKey";
    public static final String COLUMN_NOTIFICATIONS_DATA = "NotificationsData";

    /**
     * The table has no primary key or unique constraint, so the same NotificationsKey may appear
     * in several rows and either column may be null.
     */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_NOTIFICATION
                    + "("
                    + COLUMN_NOTIFICATIONS_KEY + " text, "
                    + COLUMN_NOTIFICATIONS_DATA + " text);";


    public static void onCreate(SQLiteDatabase database) {

        final long time = System.currentTimeMillis();

        database.execSQL(DATABASE_CREATE);
        final long end = System.currentTimeMillis() - time;

        Log.d(TAG, "Table created in " + end + " milisecs");
    }

    /**
     * Drops the table and every stored notification before recreating it, whatever the two version
     * numbers are.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(NotificationTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        DatabaseUtils.INSTANCE.dropTable(database, TABLE_NOTIFICATION);
        onCreate(database);
    }

}
