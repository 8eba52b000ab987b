/*
 * Process-wide static store for settings-panel data: the raw settings JSON, the user's networks
 * built from an account list, the group lists and the tag labels. All state is static, so every
 * caller reads and writes the same values. Setters keep the caller's list reference rather than a
 * copy, and getters hand out that live list. setData(List, String, boolean) rebuilds the network
 * list and the two notification flags together. Any other list is replaced only by its own setter
 * or, for networks and groups, by the constructor.
 */
package com.synodor.android.model;

import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.UserAccount;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SettingsPanelData {
    private static List<Group> groups = new ArrayList<Group>();
    private static List<Group> privateGroups = new ArrayList<Group>();
    private static List<Group> publicGroups = new ArrayList<Group>();
    private static List<Network> networks = new ArrayList<Network>();
    private static JSONObject settingsData = null;
    private static List<StandardizeTag> labelData = new ArrayList<StandardizeTag>();
    private static List<NotificationResponsePing.NetworksPushCounts> networkNotificaionsCount = new ArrayList<NotificationResponsePing.NetworksPushCounts>();
    /**
     * Set only by setData(List, String, boolean): true when at least one network other than the
     * active one has a notification count above zero.
     */
    public static boolean hasNetworkNotificaions = false;
    public static boolean hasUnreadAccouncement = false;
    private static String activeNetwork;

    /**
     * Assigning static fields here resets state shared by every caller, not per-instance state.
     * Only settingsData, networks and groups are reset; the private and public groups, labels,
     * flags and active network keep their values.
     */
    public SettingsPanelData() {
        settingsData = null;
        networks = new ArrayList<Network>();
        groups = new ArrayList<Group>();
    }


    public static void setData(JSONObject data) {
        settingsData = data;
    }

    public static JSONObject getData() {
        return settingsData;
    }


    /**
     * Builds one Network per account in a local list and assigns it to networks only after the
     * loop. For example, with accounts A (active, count 3) and B (count 0), the flag stays false
     * because A's count is skipped.
     */
    public static void setData(List<UserAccount> userAccounts, String activeNetworkTemp, boolean hasUnreadNewFeatureAnnouncements) {
        hasUnreadAccouncement = hasUnreadNewFeatureAnnouncements;
        activeNetwork = activeNetworkTemp;
        List<Network> networkTemp = new ArrayList<Network>();
        // The flag is reset first so that it reflects only this account list and not a count left
        // over from an earlier call.
        hasNetworkNotificaions = false;
        Network n;
        for (UserAccount userAccount : userAccounts) {
            n = new Network();
            n.id = userAccount.getAccountId();
            n.name = userAccount.getAccountName();
            n.role = userAccount.getUserRole();
            n.notificaionCount = userAccount.notificaionCount;
            n.isCompanyAccount = userAccount.isCompanyAccount();
            // The active network is marked with an image; only other networks count towards pending notifications
            if(userAccount.getAccountId().equals(activeNetwork)){
                n.image = "hasImage";
            } else{
                if(n.notificaionCount > 0){
                    hasNetworkNotificaions = true;
                }
                n.image = null;
            }
            networkTemp.add(n);
        }
        networks = networkTemp;


        // Sorting uses Network's natural ordering. A list of zero or one entries is already in
        // order, so the sort is skipped.
        if(networks.size() > 1) {
            Collections.sort(networks);
        }
    }

    /**
     * The given list becomes the shared list itself, so later changes the caller makes to it are
     * seen by every reader.
     */
    public static void setGroups(List<Group> inputGroups) {
        groups = inputGroups;
    }

    public static List<Group> getGroups() {
        return groups;
    }

    public static List<Group> getPrivateGroups() {
        return privateGroups;
    }

    public static void setPrivateGroups(List<Group> was) {
        privateGroups = was;
    }

    public static List<Group> getPublicGroups() {
        return publicGroups;
    }

    public static void setPublicGroups(List<Group> inputPublicGroups) {
        publicGroups = inputPublicGroups;
    }

    public static List<Network> getNetworks(){
        return networks;
    }

    public static List<StandardizeTag> getLabelData(){
        return labelData;
    }

    public static void setLabelData(List<StandardizeTag> tagData){
        labelData = tagData;
    }




}
