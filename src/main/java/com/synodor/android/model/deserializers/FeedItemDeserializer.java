/*
 * Reads four string fields, details, feed_id, created_by and updated_by, from a feed item object
 * into a new FeedItem, turning a JSON null into an empty string. No other keys are read.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.model.resource.feed.FeedItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Json deserializer class for {@link FeedItem}
 */
public class FeedItemDeserializer implements JsonDeserializer<FeedItem> {

    @Override
    public FeedItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        // Each key must exist, since a missing one makes get return null. getAsString also accepts
        // numbers, so a numeric feed_id such as 42 becomes "42".
        final String details=jsonObject.get("details").isJsonNull() ? "" : jsonObject.get("details").getAsString();
        final String feedId=jsonObject.get("feed_id").isJsonNull() ? "" : jsonObject.get("feed_id").getAsString();
        final String createdBy=jsonObject.get("created_by").isJsonNull() ? "" : jsonObject.get("created_by").getAsString();
        final String updatedBy=jsonObject.get("updated_by").isJsonNull() ? "" : jsonObject.get("updated_by").getAsString();

        FeedItem feedItem=new FeedItem();
        feedItem.setDetails(details);
        feedItem.setFeedId(feedId);
        feedItem.setCreatedBy(createdBy);
        feedItem.setUpdatedBy(updatedBy);

        return feedItem;
    }
}
