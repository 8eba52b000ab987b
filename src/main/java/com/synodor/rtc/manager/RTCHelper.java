/*
 * Scans real-time message items for changes to whether groups are hidden from the current user's
 * feed, and hands the collected changes to the group manager on the RTC queue. Each item is parsed
 * on the calling thread; the update itself runs later as one batched call.
 */
package com.synodor.rtc.manager;

import android.content.Context;
import android.os.Handler;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.util.Log;
import com.synodor.rtc.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RTCHelper {

    private static final String TAG = RTCHelper.class.getSimpleName();

    public static void processRtcForGroupsHiddenChanged(final Context applicationContext, List<MessageItem> messageItemList, Handler rtcQueue) {
        // A null or empty list does nothing, and nothing is posted.
        if(messageItemList != null && messageItemList .size() >= 1) {
            final List<String> groupIds = new ArrayList<>();
            final List<Boolean> hiddenFromFeedForThisUser = new ArrayList<>();
            final ConvoInstanceFactory conInstance = ConvoInstanceFactory.getInstance(applicationContext);
            for (MessageItem messageItem : messageItemList) {
                try {
                    String json = messageItem.getJsonBody();
                    // A plain substring test skips JSON parsing for items that cannot hold the
                    // flag.
                    if (json.contains("hideFromFeedForThisUser")) {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("type")) {
                            long type = jsonObject.getLong("type");
                            // Only one top-level type is read; items of any other type are skipped
                            // even if they contain the flag.
                            if (type == 6291456) { //api message type

                                if (jsonObject.has("data")) {
                                    JSONObject data = jsonObject.getJSONObject("data");

                                    if (data.has("userId")) {
                                        String userId = data.getString("userId");
                                        boolean isCurrentUser = conInstance.getUserManager().isThisUser(userId);

                                        // Changes addressed to other users are ignored, so only
                                        // this user's feed visibility is updated.
                                        if (isCurrentUser) {
                                            if (data.has("data")) {
                                                JSONObject innerData = data.getJSONObject("data");

                                                if (innerData.has("hideFromFeedForThisUser") && innerData.has("groupId")) {
                                                    String groupId = innerData.getString("groupId");
                                                    int hideFromFeedForThisUserInt = innerData.getInt("hideFromFeedForThisUser");

                                                    groupIds.add(groupId);
                                                    // groupIds and this list grow together, so index i
                                                    // of one pairs with index i of the other. The value
                                                    // 1 maps to true and any other integer to false,
                                                    // e.g. inner data
                                                    // {"groupId":"g1","hideFromFeedForThisUser":0} adds
                                                    // g1 with false.
                                                    hiddenFromFeedForThisUser.add((hideFromFeedForThisUserInt==1) ? true : false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed item is logged and skipped without stopping the loop over the
                    // rest.
                    Log.w(TAG, "Exception in processRtcForGroupsHiddenChanged", e);
                }
            }

            if(groupIds.size()>0) {
                rtcQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        conInstance.getGroupManager().groupsHiddenFromFeedChanged(groupIds, hiddenFromFeedForThisUser);
                    }
                });
            }
        }
    }
}
