/*
 * Holds the ids, action and path data of a feed like request and turns them into a string
 * parameter map. Each string field is sent only when non-empty, and the app instance id only when
 * it is not -1.
 */
package com.synodor.android.model.post;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PostFeedLike extends MultiParams {

    @SerializedName("feed_id")
    private String feedId = "0";
    public String getFeedId() {
        return feedId;
    }
    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    @SerializedName("resource_id")
    private String resourceId = "";
    public String getResourceId() {
        return resourceId;
    }
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @SerializedName("app_instance_id")
    private int appInstanceId = -1;
    public int getAppInstanceId() {
        return appInstanceId;
    }
    public void setAppInstanceId(int appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    @SerializedName("action")
    private String action = "";
    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }

    @SerializedName("path_id")
    private String pathId = "";
    public String getPathId() {
        return pathId;
    }
    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    @SerializedName("path_names")
    private String pathNames = "";
    public String getPathNames() {
        return pathNames;
    }
    public void setPathNames(String pathNames) {
        this.pathNames = pathNames;
    }

    @SerializedName("path_types")
    private String pathTypes = "";
    public String getPathTypes() {
        return pathTypes;
    }
    public void setPathTypes(String pathTypes) {
        this.pathTypes = pathTypes;
    }

    @Override
    public Map<String, String> getHashMap() {
        // Starts from a fresh map instead of super.getHashMap(), so only the keys added below are
        // returned and nothing from the parent map is included.
        Map<String, String> map = new HashMap<String, String>();

        if (!TextUtils.isEmpty(feedId)) {
            map.put("feed_id", feedId);
        }

        // accountId has no default and may be null; TextUtils.isEmpty treats null like empty, so a
        // null id is simply left out.
        if (!TextUtils.isEmpty(accountId)) {
            map.put("account_id", accountId);
        }

        if (!TextUtils.isEmpty(resourceId)) {
            map.put("resource_id", resourceId);
        }

        if (!TextUtils.isEmpty(action)) {
            map.put("action", action);
        }

        if (!TextUtils.isEmpty(pathId)) {
            map.put("path_id", pathId);
        }

        if (!TextUtils.isEmpty(pathNames)) {
            map.put("path_names", pathNames);
        }

        if (!TextUtils.isEmpty(pathTypes)) {
            map.put("path_types", pathTypes);
        }

        if (appInstanceId != -1) {
            map.put("app_instance_id", Integer
                    .toString(appInstanceId));
        }


        return map;
    }

    @SerializedName("account_id")
    private String accountId;
    public void setAccountId(String accountId){
        this.accountId = accountId;
    }
    public String getAccountId(){
        return accountId;
    }
}
