/*
 * Gathers Group objects for the sharing entries that are groups into an in-memory map keyed by the
 * group id from SharingInfo.getPublishedTo. On request, it writes that map as JSON into a
 * SharedPreferences file private to the logged-in account. loadGroupsFromCache reads it back.
 * Every disk operation first resolves the preferences file from the current session and does
 * nothing, or returns null, when there is no session.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.SharingInfo;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GroupDiskManager {
    GroupManager groupManager;
    private final AppSessionManager appSessionManager;
    private final Context mContext;
    private String GROUPS_CACHE__KEY = "groups_cache";
    /**
     * Entries are added across calls and never removed here, so each save writes everything
     * gathered so far.
     */
    Map<String, Group> groups = new HashMap<>();
    private SharedPreferences mSharedPreferences;

    public GroupDiskManager(Context context, AppSessionManager appSessionManager, GroupManager groupManager){
        mContext=context;
        this.appSessionManager=appSessionManager;
        this.groupManager=groupManager;
    }

  /**
   * Each account gets its own preferences file, named by the XMPP username built from the account
   * id and user id; returns null when the login data, the user or the account id is missing.
   */
  private SharedPreferences getSharedPreferencesObject() {
	  LoginData loginData = appSessionManager.getLoginData();

	  if (loginData != null) {
		  User user = loginData.getUser();
		  String accountId = loginData.getAccountId();

		  if (user != null && accountId != null) {
			  String xmppUsername = XMPPUtils.makeUserName(accountId, user.getUserId());
			  return mContext.getSharedPreferences(xmppUsername, Context.MODE_PRIVATE);
		  }
	  }
	  return null;
  }

    public void saveGroupsInCache(List<SharingInfo> groupList, boolean shouldCommitToDisk) {
        try {
            for (SharingInfo sharingInfo : groupList) {
	            if (sharingInfo.isGroup()) {
		            // Ids that GroupManager cannot resolve are skipped rather than stored as null.
		            Group groupFromId = groupManager.getGroupFromId(sharingInfo.getPublishedTo());
		            if (groupFromId != null) {
			            groups.put(sharingInfo.getPublishedTo(), groupFromId);
		            }
	            }
            }
            if (shouldCommitToDisk){
                // The stored key is removed first, so an empty map leaves no stale JSON behind.
                clearGroupsFromCache();
                mSharedPreferences = getSharedPreferencesObject();
                if(groups == null || groups.size() < 1){
                    return;
                }
                // With no session requireNonNull throws, and the catch below only prints it, so
                // nothing is written; apply writes asynchronously.
                Objects.requireNonNull(mSharedPreferences).edit().putString(GROUPS_CACHE__KEY, new Gson().toJson(groups)).apply();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when there is no session or nothing is stored; otherwise Gson rebuilds the map
     * written by saveGroupsInCache.
     */
    public Map<String,Group> loadGroupsFromCache(){
        mSharedPreferences = getSharedPreferencesObject();
        SharedPreferences sharedPreferences = getSharedPreferencesObject();
        if(sharedPreferences != null && sharedPreferences.contains(GROUPS_CACHE__KEY)){
            return new Gson().fromJson(sharedPreferences.getString(GROUPS_CACHE__KEY, ""),
                    new TypeToken<Map<String,Group>>() {}.getType());
        }
        return null;
    }

    public void clearGroupsFromCache(){
        mSharedPreferences = getSharedPreferencesObject();
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().remove(GROUPS_CACHE__KEY).apply();
        }
    }
}
