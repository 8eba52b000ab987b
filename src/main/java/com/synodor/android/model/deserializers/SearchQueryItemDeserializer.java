/*
 * Turns a JSON search query item into a SearchQueryItem, choosing the Java type of its
 * "dataObject" from the item's "type" field. The type is decoded first because every later step
 * depends on it. Text, Date, File and Link carry only a payload. From and To also carry
 * "dataObjectType" and "dataObjectId". The values found are copied onto a new SearchQueryItem, and
 * any that stayed null are left unset.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.model.search.SearchDate;
import com.synodor.android.model.search.SearchFile;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SearchQueryItemDeserializer implements JsonDeserializer<SearchQueryItem> {
    @Override
    public SearchQueryItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        // Decoding the enum through the Gson context, rather than by string, applies any
        // serialized names or adapters registered with that Gson instance.
        Type typetype = new TypeToken<SearchQueryItem.Type>() {
        }.getType();
        SearchQueryItem.Type type = context.deserialize(jsonObject.get("type"), typetype);

        SearchQueryItem.DataObjectType dataObjectType = null;
        Object dataObject = null;
        String dataObjectId = null;
        // Each branch reuses typetype for its next target type. A type matched by no case leaves
        // all three locals null, so the result carries only its type.
        switch (type) {

            case Text:
                typetype = new TypeToken<String>() {
                }.getType();
                dataObject = context.deserialize(jsonObject.get("dataObject"), typetype);
                break;
            case Date:
                typetype = new TypeToken<SearchDate>() {
                }.getType();
                dataObject = context.deserialize(jsonObject.get("dataObject"), typetype);
                break;
            case File:
            // File and Link share this branch, so both payloads decode as SearchFile.
            case Link:
                typetype = new TypeToken<SearchFile>() {
                }.getType();
                dataObject = context.deserialize(jsonObject.get("dataObject"), typetype);
                break;
            // From always decodes its payload as a User, whatever dataObjectType says;
            // dataObjectType is still read so that it is stored on the result.
            case From:
                typetype = new TypeToken<SearchQueryItem.DataObjectType>() {
                }.getType();

                dataObjectType = context.deserialize(jsonObject.get("dataObjectType"), typetype);

                typetype = new TypeToken<User>() {
                }.getType();
                dataObject = context.deserialize(jsonObject.get("dataObject"), typetype);

                typetype = new TypeToken<String>() {
                }.getType();
                dataObjectId = context.deserialize(jsonObject.get("dataObjectId"), typetype);
                break;
            case To:
                typetype = new TypeToken<SearchQueryItem.DataObjectType>() {
                }.getType();

                dataObjectType = context.deserialize(jsonObject.get("dataObjectType"), typetype);

                // When dataObjectType is neither Group nor User, dataObject stays null and
                // setDataObject is skipped below, while dataObjectType and dataObjectId are still
                // stored.
                if (dataObjectType.equals(SearchQueryItem.DataObjectType.Group)) {
                    typetype = new TypeToken<Group>() {
                    }.getType();
                    dataObject = context.deserialize(jsonObject.get("dataObject"), typetype);

                } else if (dataObjectType.equals(SearchQueryItem.DataObjectType.User)) {
                    typetype = new TypeToken<User>() {
                    }.getType();
                    dataObject = context.deserialize(jsonObject.get("dataObject"), typetype);
                }

                typetype = new TypeToken<String>() {
                }.getType();
                dataObjectId = context.deserialize(jsonObject.get("dataObjectId"), typetype);
                break;

        }
        SearchQueryItem resultSearchQueryItem = new SearchQueryItem();
        resultSearchQueryItem.setType(type);
        if (dataObject != null) {
            resultSearchQueryItem.setDataObject(dataObject);
        }
        // dataObjectId is set only together with dataObjectType, because only the From and To
        // branches assign them; a Text item, for example, never reaches setDataObjectType.
        if (dataObjectType != null) {
            resultSearchQueryItem.setDataObjectType(dataObjectType);
            resultSearchQueryItem.setDataObjectId(dataObjectId);
        }
        return resultSearchQueryItem;
    }
}
