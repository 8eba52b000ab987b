/*
 * Keeps the current notifications in a map keyed by notification id and merges server batches into
 * it: a newer copy replaces the stored one, and a copy marked deleted removes it. Every merge
 * recomputes the newest and oldest creation timestamps, which are exposed as strings.
 * getNotificationList returns a new list sorted newest first. Its elements are the stored objects,
 * so the read-flag methods change what earlier lists hold as well.
 */
package com.synodor.android.managers.notifications;

import com.synodor.android.model.notifications.NotificationObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationListHandler {
    /**
     * At most one entry per notification id.
     */
    private  HashMap<String, NotificationObject> notificationObjectHashMap = new HashMap<>();
    /**
     * These defaults hold only until the first update; after that they reflect the map's contents.
     */
    private String latestTimeStamp = "0";
    private String oldestTimeStamp = "9999999999999999";

    /**
     * Returns the highest update timestamp in the batch and does not store it, e.g. update times
     * 7, 12 and 9 give 12; an empty batch gives 0. A later entry for the same id overrides an
     * earlier one in batch order.
     */
    public long updateNotificationList(List <NotificationObject> updateList){
        long returnVal = 0;
        for (NotificationObject notificationObject : updateList){
            if (notificationObject.getUpdateTimestamp() > returnVal){
                returnVal = notificationObject.getUpdateTimestamp();
            }
            if (notificationObject.isDeleted()) {
                notificationObjectHashMap.remove(notificationObject.getNotificationId());
            }else{
                notificationObjectHashMap.put(notificationObject.getNotificationId(), notificationObject);
            }
        }
        updateTimeStamps();
        return returnVal;
    }

    public long refreshNotificationList(List<NotificationObject> refreshedNotificationList) {
        //For now just clear the hashmap and update it
        notificationObjectHashMap.clear();
        return updateNotificationList(refreshedNotificationList);
    }

    public void markAllRead() {
        for (Map.Entry<String, NotificationObject> entry : notificationObjectHashMap.entrySet()) {
            entry.getValue().setIsRead(1);
        }
    }

    public void markSingleRead(String notificationId) {
        if(notificationObjectHashMap.get(notificationId) != null) {
            notificationObjectHashMap.get(notificationId).setIsRead(1);
        }
    }

    public void markSingleUnRead(String notificationId) {
        if(notificationObjectHashMap.get(notificationId) != null) {
            notificationObjectHashMap.get(notificationId).setIsRead(0);
        }
    }

    /**
     * A duplicate has the same id and the same creation timestamp; a stored copy with a different
     * timestamp counts as new.
     */
    boolean isDuplicate(NotificationObject notificationObject) {
        return notificationObjectHashMap.containsKey(notificationObject.getNotificationId())
                && notificationObjectHashMap.get(notificationObject.getNotificationId()).getTimestamp() == notificationObject.getTimestamp();
    }

    public int notificationCount() {
        return notificationObjectHashMap.size();
    }

    private void updateTimeStamps() {
        // After a merge that leaves the map empty, latest becomes "0" and oldest becomes the text
        // of Long.MAX_VALUE, not the initial default.
        long retLatestTimeStamp = 0, retOldestTimeStamp = Long.MAX_VALUE;
        for (Map.Entry<String, NotificationObject> entry : notificationObjectHashMap.entrySet()) {
            Long timeStamp = entry.getValue().getTimestamp();
            if (timeStamp > retLatestTimeStamp) {
                retLatestTimeStamp = timeStamp;
            }
            if (timeStamp < retOldestTimeStamp) {
                retOldestTimeStamp = timeStamp;
            }
        }

        latestTimeStamp = "" + retLatestTimeStamp;
        oldestTimeStamp = "" + retOldestTimeStamp;
    }

    public String getLatestTimeStamp() {
        return latestTimeStamp;
    }

    public String getOldestTimeStamp() {
        return oldestTimeStamp;
    }

    /**
     * The list is new, but its elements are the stored objects, so changing one changes the map's
     * entry.
     */
    public List<NotificationObject> getNotificationList() {
        List<NotificationObject> retListNotificationObjects = new ArrayList<>();
        retListNotificationObjects.addAll(notificationObjectHashMap.values());
        Collections.sort(retListNotificationObjects, new NotificationTimeStampComparator());
        return retListNotificationObjects;
    }

    /**
     * The timestamp strings keep their values until the next update.
     */
    public void clearNotificationList() {
        notificationObjectHashMap.clear();
    }

    /**
     * Orders by creation timestamp descending, so timestamps 5 and 9 come out as 9 then 5.
     */
    class NotificationTimeStampComparator implements Comparator<NotificationObject> {

        @Override
        public int compare(NotificationObject o1, NotificationObject o2) {
            long timestamp2 = o2.getTimestamp();
            long timestamp1 = o1.getTimestamp();
            if (timestamp2 < timestamp1) {
                return -1;
            } else if (timestamp2 == timestamp1) {
                return 0;
            }
            return 1;
        }
    }
}
