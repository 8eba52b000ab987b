/*
 * Builds a FeedResponse from a feed JSON object. Three revision and reset fields become strings,
 * with JSON null turned into an empty string. The feed_items array is handed to the context to
 * produce FeedItem objects, which are added to the response and also appended to FeedResponse's
 * static firstList and firstFieldLoaded, state that outlives this call.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedResponse;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Json deserializer class for {@link FeedResponse}
 */
public class FeedDeserializer implements JsonDeserializer<FeedResponse> {

    @Override
    public FeedResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        // These three keys must be present, because get returns null for a missing key and the
        // isJsonNull call would then throw.
        final String accountRevisionNumber=jsonObject.get("account_revision_number").isJsonNull() ? "" : jsonObject.get("account_revision_number").getAsString();
        final String accountUserRevisionNumber=jsonObject.get("account_user_revision_number").isJsonNull() ? "" : jsonObject.get("account_user_revision_number").getAsString();
        final String countResetForGroupId=jsonObject.get("count_reset_for_group_id").isJsonNull() ? "" : jsonObject.get("count_reset_for_group_id").getAsString();
        final String feedItems=jsonObject.get("feed_items").toString();
        // This goes through the context, so any adapter registered for FeedItem handles each array
        // element.
        final List<FeedItem> feedItemList = context.deserialize(jsonObject.get("feed_items"), new TypeToken<List<FeedItem>>(){}.getType());
        final Map<String, Group> accountGroupMap = context.deserialize(jsonObject.get("groups"), new TypeToken<Map<String, Group>>(){}.getType());
        final Map<String, User> accountUserMap = context.deserialize(jsonObject.get("users"), new TypeToken<Map<String, User>>(){}.getType());


        FeedResponse feedResponse = new FeedResponse();
        feedResponse.setAccountRevisionNumber(accountRevisionNumber);
        feedResponse.setAccountUserRevisionNumber(accountUserRevisionNumber);
        feedResponse.setCountResetForGroupId(countResetForGroupId);
        feedResponse.getFeedItems().addAll(feedItemList);


        // firstList is static, so each feed parsed appends to it and items from earlier feeds
        // remain. firstFieldLoaded stays true after the first parse.
        FeedResponse.firstList.addAll(feedItemList);
        FeedResponse.firstFieldLoaded= true;

        return feedResponse;
    }
}
