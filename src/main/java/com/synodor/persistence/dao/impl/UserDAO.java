/*
 * Persists User objects in the Users table, converting each User to ContentValues for writes and
 * rebuilding it from a Cursor row for reads. Rows are keyed by UserID, and every lookup, update
 * and delete matches it through one shared selection with the id passed as a bound argument.
 * create(User) reads first and then either updates the existing row or inserts a new one, so
 * callers can use it as an upsert. The write methods, readAll and truncate throw
 * IllegalStateException once the connection is closed, while read returns null instead.
 */
package com.synodor.persistence.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synodor.android.model.share.user.User;
import com.synodor.android.util.Log;
import com.synodor.persistence.tables.UserTable;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.xmpp.chat.model.UserPresence;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to maintain DB queries for User table.
 */
public class UserDAO extends AbstractGenericDAO<User, String> {

    private static final String TAG = "UserDAO";
    /**
     * Shared by read, update and delete. The id is bound as an argument rather than concatenated,
     * so ids containing quotes need no escaping.
     */
    private static final String WHERE_USERID = UserTable.COLUMN_USER_ID.concat("=?");

    public UserDAO(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Inserts the given {@link User} into the UserTable.
     * <p>
     * If a record with the same userId already exists, that record is updated instead.
     */
    @Override
    public synchronized String create(User user) {

        // The check and the write both run inside this synchronized method, so other synchronized
        // methods on this DAO cannot interleave between them. An existing row is overwritten with
        // every column from toContentValues.
        if (read(user.getUserId()) != null) {
            update(user);
            return user.getUserId();

        } else {
            // SQLiteDatabase.insert returns -1 on failure, for example when Name or LastName is
            // null and breaks a not-null column. A failure therefore yields null, and any row id
            // of 0 or more yields the user's id.
            return create(toContentValues(user)) >= 0 ? user.getUserId() : null;
        }
    }

    /**
     * Maps each User field to its UserTable column. The Device enum is stored by name() so
     * fromCursor can restore it with valueOf, and the awards list is stored as one JSON string.
     */
    @Override
    public ContentValues toContentValues(User user) {

        Gson gson = new Gson();
        ContentValues contentValues = new ContentValues();
        put(contentValues, UserTable.COLUMN_USER_ID, user.getUserId());
        put(contentValues, UserTable.COLUMN_FIRST_NAME, user.getFirstName());
        put(contentValues, UserTable.COLUMN_LAST_NAME, user.getLastName());
        put(contentValues, UserTable.COLUMN_NAME, user.getName());
        put(contentValues, UserTable.COLUMN_PROFILE_IMAGE_TYPE, user.getProfileImageType());
        put(contentValues, UserTable.COLUMN_PROFILE_IMAGE_VERSION, user.getProfileImageVersion());
        put(contentValues, UserTable.COLUMN_SHORT_NAME, user.getShortName());
        put(contentValues, UserTable.COLUMN_EMAIL, user.getEmail());
        put(contentValues, UserTable.COLUMN_IS_ACCESSIBLE, user.isAccessible());
        put(contentValues, UserTable.COLUMN_RANK, user.getRank());
        put(contentValues, UserTable.COLUMN_RELEVANCY, user.getRelevancy());
        put(contentValues, UserTable.COLUMN_HAS_MOBILE, user.getHasMobile());
        put(contentValues, UserTable.COLUMN_PRESENCE_STATUS, user.getPresenceStatus());
        put(contentValues, UserTable.COLUMN_DEVICE, user.getDevice() == null ? null : user.getDevice().name());
        put(contentValues, UserTable.COLUMN_LAST_PING_TIME, user.getLastPingTime());
        put(contentValues, UserTable.COLUMN_ACTIVITY_SCORE, user.getActivityScore());
        put(contentValues, UserTable.COLUMN_STATUS, user.getStatus());
        put(contentValues, UserTable.COLUMN_USER_TYPE, user.getUserType());
        put(contentValues, UserTable.COLUMN_USER_SIGNUP_IDENTITY, user.getSign_up_identity());
        put(contentValues, UserTable.COLUMN_USER_SHOW_PHONE, user.getShow_phone());
        put(contentValues, UserTable.COLUMN_USER_SHOW_EMAIL, user.getShow_email());
        put(contentValues, UserTable.COLUMN_USER_PHONE_NO, user.getPhone_no());
        put(contentValues, UserTable.COLUMN_USER_EMAIL_VERIFIED, user.getEmail_verified());
        put(contentValues, UserTable.COLUMN_USER_PHONE_VERIFIED, user.getPhone_verified());
        // Gson writes a null awards list as the text "null", which fromCursor parses back to null.
        put(contentValues, UserTable.COLUMN_USER_REWARDS, gson.toJson(user.getAwardsArray()));

        return contentValues;
    }

    /**
     * Inserts the prepared values with no existence check, so an existing UserID breaks the
     * primary key and the call returns -1. The schema version is logged before each insert.
     */
    @Override
    public synchronized long create(ContentValues contentValues) {

        if (!database.isOpen()) {
            throw new IllegalStateException("Database connection already closed.");
        }

        String Version = "" + database.getVersion();
        Log.e("DB_version", Version);

        // Insert the contentValues as a new row into the database and return the row ID
        return database.insert(UserTable.TABLE_USERS, null, contentValues);
    }

    /**
     * Returns the row matching the id, or null when no row matches or the database is closed. Only
     * the query call is synchronized, and the finally block closes the cursor even if fromCursor
     * throws.
     */
    @Override
    public User read(String id) {

        if (!database.isOpen()) {
            return null;
        }
        User user = null;
        Cursor cursor;
        synchronized (this) {
            cursor = database.query(false, UserTable.TABLE_USERS, null, WHERE_USERID, new String[]{id}, null, null, null,
                    null);
        }

        try {
            if (cursor.moveToFirst()) {
                user = fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return user;
    }

    /**
     * Loads every row, in whatever order SQLite returns them, with no filter. An empty table gives
     * an empty list: on a zero-row cursor isAfterLast is already true, so the loop body never
     * runs.
     */
    @Override
    public List<User> readAll() {
        if (!database.isOpen()) {
            throw new IllegalStateException("Database connection already closed.");
        }
        final long s = System.currentTimeMillis();
        Cursor cursor;
        synchronized (this) {
            cursor = database.query(false, UserTable.TABLE_USERS, null, null, null, null, null, null, null);
        }
        final List<User> userList = new ArrayList<>(cursor.getCount());

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final long time = System.nanoTime();
                User user = fromCursor(cursor);
                final long time1 = System.nanoTime();
                userList.add(user);
                cursor.moveToNext();
            }
        } finally {
            // make sure to close the cursor
            cursor.close();
        }

        return userList;
    }

    /**
     * Rewrites every mapped column of the row whose UserID equals user.getUserId(). If no row
     * matches, nothing is written and no row is inserted.
     */
    @Override
    public synchronized void update(User user) {

        if (!database.isOpen()) {
            throw new IllegalStateException("Database connection already closed.");
        }
        database.update(UserTable.TABLE_USERS, toContentValues(user), WHERE_USERID, new String[]{user.getUserId()});
    }

    /**
     * Partial update: only the columns present in contentValues change. An unknown id updates zero
     * rows without any error.
     */
    @Override
    public synchronized void update(String id, ContentValues contentValues) {

        if (!database.isOpen()) {
            throw new IllegalStateException("Database connection already closed.");
        }
        database.update(UserTable.TABLE_USERS, contentValues, WHERE_USERID, new String[]{id});
    }

    /**
     * Returns the number of rows removed, which is 0 or 1 because UserID is the primary key.
     */
    @Override
    public synchronized int delete(User user) {

        if (!database.isOpen()) {
            throw new IllegalStateException("Database connection already closed.");
        }

        return database.delete(UserTable.TABLE_USERS, WHERE_USERID, new String[]{user.getUserId()});
    }

    /**
     * Builds a User from the cursor's current row without moving the cursor, which is why readAll
     * advances it itself. indexColumns runs on this cursor before any getter reads a column by
     * name.
     */
    @Override
    public User fromCursor(Cursor cursor) {

        indexColumns(cursor);
        User user = new User();
        ArrayList<AccountRewardsData> arrayList;
        // The anonymous TypeToken subclass keeps the generic ArrayList<AccountRewardsData> type.
        // Gson needs it to build the elements as AccountRewardsData rather than as generic maps.
        Type listType = new TypeToken<ArrayList<AccountRewardsData>>() {
        }.getType();
        Gson gson = new Gson();
        arrayList = gson.fromJson(getString(cursor, UserTable.COLUMN_USER_REWARDS), listType);


        user.setUserId(getString(cursor, UserTable.COLUMN_USER_ID));
        user.setFirstName(getString(cursor, UserTable.COLUMN_FIRST_NAME));
        user.setLastName(getString(cursor, UserTable.COLUMN_LAST_NAME));
        user.setName(getString(cursor, UserTable.COLUMN_NAME));
        user.setProfileImageType(getInt(cursor, UserTable.COLUMN_PROFILE_IMAGE_TYPE));
        user.setProfileImageVersion(getInt(cursor, UserTable.COLUMN_PROFILE_IMAGE_VERSION));
        user.setShortName(getString(cursor, UserTable.COLUMN_SHORT_NAME));
        user.setEmail(getString(cursor, UserTable.COLUMN_EMAIL));
        user.setAccessible(getBoolean(cursor, UserTable.COLUMN_IS_ACCESSIBLE));
        user.setRank(getInt(cursor, UserTable.COLUMN_RANK));
        user.setRelevancy(getInt(cursor, UserTable.COLUMN_RELEVANCY));
        user.setHasMobile(getString(cursor, UserTable.COLUMN_HAS_MOBILE));
        user.setPresenceStatus(getInt(cursor, UserTable.COLUMN_PRESENCE_STATUS));
        String device = getString(cursor, UserTable.COLUMN_DEVICE);
        // valueOf throws IllegalArgumentException unless the text exactly matches a Device
        // constant name. Values written by toContentValues come from name(), so they match.
        user.setDevice(device == null ? null : UserPresence.Device.valueOf(device));
        user.setLastPingTime(getString(cursor, UserTable.COLUMN_LAST_PING_TIME));
        user.setActivityScore(getInt(cursor, UserTable.COLUMN_ACTIVITY_SCORE));
        user.setStatus(getString(cursor, UserTable.COLUMN_STATUS));
        user.setUserType(getString(cursor, UserTable.COLUMN_USER_TYPE));
        user.setSign_up_identity(getInt(cursor, UserTable.COLUMN_USER_SIGNUP_IDENTITY));
        user.setShow_phone(getInt(cursor, UserTable.COLUMN_USER_SHOW_PHONE));
        user.setShow_email(getInt(cursor, UserTable.COLUMN_USER_SHOW_EMAIL));
        user.setPhone_no(getString(cursor, UserTable.COLUMN_USER_PHONE_NO));
        user.setEmail_verified(getInt(cursor, UserTable.COLUMN_USER_EMAIL_VERIFIED));
        user.setPhone_verified(getInt(cursor, UserTable.COLUMN_USER_PHONE_VERIFIED));
        user.setAwardsArray(arrayList);

        return user;
    }

    /**
     * Deletes every user row, then runs VACUUM, which rebuilds the database file so the space
     * freed by those rows is returned.
     */
    @Override
    public void truncate() {

        if (!database.isOpen()) {
            throw new IllegalStateException("Database connection already closed.");
        }
        database.delete(UserTable.TABLE_USERS, null, null);
        database.execSQL("vacuum");
    }
}
