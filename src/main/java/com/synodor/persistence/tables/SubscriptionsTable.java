/*
 * Defines the Subscription table schema and creates it. On upgrade it drops and recreates the
 * table, so stored subscriptions are discarded.
 */
package com.synodor.persistence.tables;

import android.database.sqlite.SQLiteDatabase;

import com.synodor.android.util.Log;
import com.synodor.persistence.DatabaseUtils;

public class SubscriptionsTable {

    public static final String TAG = "SubscriptionTable";

    public static final String TABLE_SUBSCRIPTION = "Subscription";

    public static final String COLUMN_SUBSCRIPTION_ID = "SubscriptionID";
    public static final String COLUMN_SUBSCRIPTIONS_TAGS = "SubscriptionTags";
    public static final String COLUMN_TAG_ID = "Tag_id";
    public static final String COLUMN_EMAIL_ENABLE = "EmailEnable";
    public static final String COLUMN_MOBILE_ENABLE = "MobileEnable";

    /**
     * SQLite assigns SubscriptionID, and AUTOINCREMENT keeps ids from being reused after rows are
     * deleted. SQLite has no boolean storage class, so the two boolean-declared columns take
     * numeric affinity.
     */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_SUBSCRIPTION
                    + "("
                    + COLUMN_SUBSCRIPTION_ID + " integer primary key AUTOINCREMENT NOT NULL, "
                    + COLUMN_SUBSCRIPTIONS_TAGS + " text not null, "
                    + COLUMN_TAG_ID + " text, "
                    + COLUMN_EMAIL_ENABLE + " boolean, "
                    + COLUMN_MOBILE_ENABLE + " boolean);";

    public static void onCreate(SQLiteDatabase database) {

        final long time = System.currentTimeMillis();

        database.execSQL(DATABASE_CREATE);
        final long end = System.currentTimeMillis() - time;

        Log.d(TAG, "Table created in " + end + " milisecs");
    }

    /**
     * The version numbers feed only the log message. The table is dropped and rebuilt empty on
     * every call.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(UserTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        DatabaseUtils.INSTANCE.dropTable(database, TABLE_SUBSCRIPTION);
        onCreate(database);
    }
}
