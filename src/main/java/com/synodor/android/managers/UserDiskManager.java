/*
 * Keeps an in-memory map of users keyed by id, filled through UserManager, and saves it as JSON
 * with Gson in a SharedPreferences file named with XMPPUtils from the logged-in account and user,
 * so each account has its own store. Both save methods add to the map in memory, and only when
 * autoClearNeeded is true do they remove the stored entry and write the whole map again.
 * loadUsersFromCache parses the stored JSON into a new map and does not refill the in-memory one.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.SharingInfo;
import com.synodor.android.model.share.user.User;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UserDiskManager {
    private final Context mContext;
    /**
     * Entries are only ever added, so each write includes every user added since construction.
     */
    Map<String, User> users = new HashMap<>();
    private SharedPreferences mSharedPreferences;
    private String USERS_CACHE__KEY = "users_cache";

    public UserDiskManager(Context mContext, AppSessionManager appSessionManager, UserManager userManager) {
        this.mContext = mContext;
        this.appSessionManager = appSessionManager;
        this.userManager = userManager;
    }

    private final AppSessionManager appSessionManager;
    UserManager userManager;

    /**
     * Returns null when there is no login data, user or account id; every caller has to cope with
     * that.
     */
    private SharedPreferences getSharedPreferencesObject() {
        LoginData loginData = appSessionManager.getLoginData();
        if (loginData != null) {
            User loginUser = loginData.getUser();
            String accountId = loginData.getAccountId();
            if (loginUser != null && accountId != null) {
                String userJid = XMPPUtils.makeUserName(accountId, loginUser.getUserId());
                return mContext.getSharedPreferences(userJid, Context.MODE_PRIVATE);
            }
        }
        return null;
    }


    /**
     * Share entries that are not users, and users UserManager cannot find, are skipped.
     */
    public void saveUsersInCache(List<SharingInfo> data, boolean autoClearNeeded) {
        try {
            for (SharingInfo shareInfo : data) {
                if (shareInfo.isUser()) {
                    User member = userManager.getUserFromId(shareInfo.getPublishedTo());
                    if (member != null) {
                        users.put(shareInfo.getPublishedTo(), member);
                    }
                }

            }
            // With no logged-in user, the clear does nothing and requireNonNull throws into the
            // catch, so nothing is written. With an empty map, the old entry is removed and
            // nothing replaces it.
            if (autoClearNeeded) {
                clearUsersFromCache();
                mSharedPreferences = getSharedPreferencesObject();
                if (users != null && users.size() >= 1) {
                    Objects.requireNonNull(mSharedPreferences).edit().putString(USERS_CACHE__KEY,
                            new Gson().toJson(users)).apply();
                }

            }
        } catch (Exception e) {
            // Exceptions are only printed; the new entries stay in the map even when the write
            // fails.
            e.printStackTrace();
        }

    }

    public void saveUsersInCache(String userId, boolean autoClearNeeded) {
        try {

            // A null id skips the lookup but still lets the write below happen.
            if (userId != null) {
                User member = userManager.getUserFromId(userId);
                if (member != null) {
                    users.put(userId, member);
                }
            }

            if (autoClearNeeded) {
                clearUsersFromCache();
                mSharedPreferences = getSharedPreferencesObject();
                if (users != null && users.size() >= 1) {
                    Objects.requireNonNull(mSharedPreferences).edit().putString(USERS_CACHE__KEY,
                            new Gson().toJson(users)).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public Map<String, User> loadUsersFromCache() {
        // The field and the local both end up holding the same per-account preferences.
        mSharedPreferences = getSharedPreferencesObject();
        SharedPreferences sharedPreferences = getSharedPreferencesObject();
        // Null means either no logged-in user or nothing stored; otherwise the JSON is parsed into
        // a fresh map of id to User.
        if (sharedPreferences != null && sharedPreferences.contains(USERS_CACHE__KEY)) {
            return new Gson()
                    .fromJson(sharedPreferences.getString(USERS_CACHE__KEY, ""), new TypeToken<Map<String, User>>() {
                    }.getType());
        } else
            return null;
    }

    /**
     * Does nothing when no user is logged in.
     */
    public void clearUsersFromCache() {
        SharedPreferences sharedPreferencesObject = getSharedPreferencesObject();
        mSharedPreferences = sharedPreferencesObject;
        if (mSharedPreferences != null)
            Objects.requireNonNull(mSharedPreferences).edit().remove(USERS_CACHE__KEY).apply();
    }
}
