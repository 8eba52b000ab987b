/*
 * Holds the Users table name, its column names and the CREATE TABLE statement that UserDAO writes
 * and reads through. Each column constant pairs with one User property in UserDAO's
 * toContentValues and fromCursor. Adding a property therefore means adding a constant here and a
 * column in the statement, and extending both mapping methods there. Creating runs the statement
 * once, and upgrading drops the table with all stored users and creates it again.
 */
package com.synodor.persistence.tables;

import android.database.sqlite.SQLiteDatabase;

import com.synodor.android.util.Log;
import com.synodor.persistence.DatabaseUtils;

/**
 * This class maps User object with UserTable in DB.
 * <p>
 * It contains constants to map column name present in User table in DB and member variable of User POJO class.
 */
public class UserTable {

    public static final String TAG = "UserTable";

    public static final String TABLE_USERS = "Users";
    public static final String COLUMN_PROFILE_IMAGE_TYPE = "ProfileImageType";
    public static final String COLUMN_PROFILE_IMAGE_VERSION = "ProfileImageVersion";
    public static final String COLUMN_USER_ID = "UserID";
    public static final String COLUMN_FIRST_NAME = "FirstName";
    public static final String COLUMN_LAST_NAME = "LastName";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_IS_ACCESSIBLE = "IsAccessible";
    public static final String COLUMN_SHORT_NAME = "ShortName";
    public static final String COLUMN_RANK = "Rank";
    public static final String COLUMN_RELEVANCY = "Relevancy";
    public static final String COLUMN_HAS_MOBILE = "HasMobile";
    public static final String COLUMN_PRESENCE_STATUS = "PresenceStatus";
    public static final String COLUMN_DEVICE = "Device";
    public static final String COLUMN_LAST_PING_TIME = "LastPingTime";
    public static final String COLUMN_ACTIVITY_SCORE = "ActivityScore";
    public static final String COLUMN_EMAIL = "Email";
    public static final String COLUMN_STATUS = "Status";
    public static final String COLUMN_USER_TYPE = "UserType";

    public static final String COLUMN_USER_SIGNUP_IDENTITY = "SighUpIdentity";
    public static final String COLUMN_USER_SHOW_EMAIL = "ShowEmail";
    public static final String COLUMN_USER_SHOW_PHONE = "ShowPhone";
    public static final String COLUMN_USER_PHONE_NO = "PhoneNo";
    public static final String COLUMN_USER_EMAIL_VERIFIED = "EmailVerified";
    public static final String COLUMN_USER_PHONE_VERIFIED = "PhoneVerified";
    /**
     * Holds the rewards list as a JSON array string, which UserDAO writes and parses with Gson.
     */
    public static final String COLUMN_USER_REWARDS = "rewards";

    /**
     * UserID is the text primary key that UserDAO's selection matches on. LastName, Name and
     * IsAccessible are not null, so inserting a User whose name or last name is null fails and
     * UserDAO.create returns null. Device holds an enum constant name, and LastPingTime is stored
     * as text.
     */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_USERS
                    + "("
                    + COLUMN_PROFILE_IMAGE_TYPE + " integer, "
                    + COLUMN_PROFILE_IMAGE_VERSION + " integer, "
                    + COLUMN_USER_ID + " text primary key, "
                    + COLUMN_EMAIL + " text, "
                    + COLUMN_FIRST_NAME + " text, "
                    + COLUMN_LAST_NAME + " text not null, "
                    + COLUMN_NAME + " text not null, "
                    + COLUMN_IS_ACCESSIBLE + " integer not null, "
                    + COLUMN_SHORT_NAME + " text, "
                    + COLUMN_RANK + " integer, "
                    + COLUMN_RELEVANCY + " integer, "
                    + COLUMN_HAS_MOBILE + " text, "
                    + COLUMN_PRESENCE_STATUS + " integer, "
                    + COLUMN_DEVICE + " text, "
                    + COLUMN_LAST_PING_TIME + " text, "
                    + COLUMN_ACTIVITY_SCORE + " integer, "
                    + COLUMN_STATUS + " text, "
                    + COLUMN_USER_TYPE + " text,"
                    + COLUMN_USER_SIGNUP_IDENTITY + " integer,"
                    + COLUMN_USER_SHOW_EMAIL + " integer,"
                    + COLUMN_USER_SHOW_PHONE + " integer,"
                    + COLUMN_USER_PHONE_NO + " text,"
                    + COLUMN_USER_PHONE_VERIFIED + " integer,"
                    + COLUMN_USER_EMAIL_VERIFIED + " integer,"
                    + COLUMN_USER_REWARDS + " text);";

    /**
     * Fails if Users already exists, since the statement has no if-not-exists clause. The logged
     * duration is in wall-clock milliseconds.
     */
    public static void onCreate(SQLiteDatabase database) {

        final long time = System.currentTimeMillis();

        database.execSQL(DATABASE_CREATE);
        final long end = System.currentTimeMillis() - time;

        Log.d(TAG, "Table created in " + end + " milisecs");
    }

    /**
     * Every call drops Users with all its rows and recreates it empty, so user data must be
     * written again after an upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(UserTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        DatabaseUtils.INSTANCE.dropTable(database, TABLE_USERS);
        onCreate(database);
    }
}
