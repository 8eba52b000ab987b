/*
 * Maps a notification JSON object onto NotificationObject by walking its entries once. Each known
 * key goes to a matching setter after conversion to a string, long or int, and actionByUsers is
 * decoded as a nested map through the context. Any other key is kept as a string in an extras map,
 * which is attached only when it holds something. Keys whose value is JSON null are skipped, so
 * the matching fields keep whatever value NotificationObject starts with.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.model.notifications.NotificationObject;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Response parser for notification objects
 */
public class NotificationObjectDeserializer implements JsonDeserializer<NotificationObject> {

    @Override
    public NotificationObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        final NotificationObject notificationObject = new NotificationObject();

        final Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
        // Collects keys that have no dedicated setter. A new map is made on each call, so nothing
        // is shared between notifications.
        HashMap<String, String> extras=new HashMap<>();
        for (final Map.Entry<String, JsonElement> entry : entries) {

            // jsonObject.get(entry.getKey()) returns the same element as entry.getValue(). A JSON
            // null is skipped here before any getAs call, since those calls would throw on it.
            if (jsonObject.get(entry.getKey()).isJsonNull()){
               continue;
            }
            // The chain compares the key against each known name in turn, and matching is
            // case-sensitive. A key such as isread would therefore match no branch and end up in
            // extras.
            if (entry.getKey().equals("pathCreatedBy")){
                notificationObject.setPathCreatedBy(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("accountId")){
                notificationObject.setAccountId(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("forUser")){
                notificationObject.setForUser(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("conversationUid")){
                notificationObject.setConversationUid(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("_explicitType")){
                notificationObject.set_explicitType(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("pathNames")){
                notificationObject.setPathNames(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("actionBy")){
                notificationObject.setActionBy(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("timestamp")){
                // Both timestamps are read as long, which holds values above the int limit of
                // 2147483647. getAsLong also parses a numeric string, so "123" gives 123.
                notificationObject.setTimestamp(jsonObject.get(entry.getKey()).getAsLong());
            } else if (entry.getKey().equals("updateTimestamp")){
                notificationObject.setUpdateTimestamp(jsonObject.get(entry.getKey()).getAsLong());
            } else if (entry.getKey().equals("pathIds")){
                notificationObject.setPathIds(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("relationship")){
                notificationObject.setRelationship(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("notificationId")){
                notificationObject.setNotificationId(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("description")){
                notificationObject.setDescription(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("appInstanceId")){
                notificationObject.setAppInstanceId(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("pathTypes")){
                notificationObject.setPathTypes(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("action")){
                notificationObject.setAction(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("notifText")){
                notificationObject.setNotifText(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("resourceLink")){
                notificationObject.setResourceLink(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("thumbnail_name")){
                notificationObject.setThumbnailName(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("isArchived")){
                // The flags isArchived, version, isRead, muted, liked, isAtMentioned, isDeleted
                // and is_acknowledgement_post are read with getAsInt. A value of 1 or "1" gives 1,
                // while a boolean true would throw.
                notificationObject.setIsArchived(jsonObject.get(entry.getKey()).getAsInt());
            } else if (entry.getKey().equals("version")){
                notificationObject.setVersion(jsonObject.get(entry.getKey()).getAsInt());
            } else if (entry.getKey().equals("isRead")){
                notificationObject.setIsRead(jsonObject.get(entry.getKey()).getAsInt());
            } else if (entry.getKey().equals("data")){
                // data is stored as a string and is not parsed any further here.
                notificationObject.setData(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("muted")){
                notificationObject.setMuted(jsonObject.get(entry.getKey()).getAsInt());
            } else if (entry.getKey().equals("liked")){
                notificationObject.setLiked(jsonObject.get(entry.getKey()).getAsInt());
            } else if (entry.getKey().equals("isAtMentioned")){
                notificationObject.setIsAtMentioned(jsonObject.get(entry.getKey()).getAsInt());
            } else if (entry.getKey().equals("isDeleted")){
                notificationObject.setIsDeleted(jsonObject.get(entry.getKey()).getAsInt());
            } else if (entry.getKey().equals("is_acknowledgement_post")){
                notificationObject.setIsAcknowledgementPost(jsonObject.get(entry.getKey()).getAsInt());
            } else if (entry.getKey().equals("feedId")){
                notificationObject.setFeedId(jsonObject.get(entry.getKey()).getAsString());
            } else if (entry.getKey().equals("actionByUsers")){
                // This expects an object of objects, for example {"u1":{"name":"x"}}, which gives
                // one inner string map per outer key. The context applies any adapters registered
                // for those types.
                notificationObject.setActionByUsers(context.deserialize(jsonObject.get(entry.getKey()), new TypeToken<HashMap<String, HashMap<String, String>>>(){}.getType()));
            }
            else {
                // Unknown keys are stored through getAsString, which needs a primitive value or a
                // one-element array. An object value here would throw.
                extras.put(entry.getKey(), jsonObject.get(entry.getKey()).getAsString());
            }
        }

        // The map is set only when it is non-empty, so a notification with no extra keys keeps its
        // default extras value.
        if (!extras.isEmpty()){
            notificationObject.setExtras(extras);
        }

        return notificationObject;
    }
}
