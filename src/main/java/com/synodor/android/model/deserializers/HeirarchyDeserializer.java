/*
 * Builds a Hierarchy from a node object. created_by, title, type, uid and searched_title are
 * copied as strings and version as an int, with JSON null becoming an empty string or 0. The data
 * field is decoded into HierarchyData only when it is an object or null; any other shape leaves a
 * fresh empty HierarchyData in place.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.model.Hierarchy;
import com.synodor.android.model.HierarchyData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class HeirarchyDeserializer implements JsonDeserializer<Hierarchy> {
    @Override
    public Hierarchy deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        // These six keys must be present, because get returns null for a missing key and
        // isJsonNull would then throw.
        final String createdBy = jsonObject.get("created_by").isJsonNull() ? "" : jsonObject.get("created_by").getAsString();
        final String title = jsonObject.get("title").isJsonNull() ? "" : jsonObject.get("title").getAsString();
        final String type = jsonObject.get("type").isJsonNull() ? "" : jsonObject.get("type").getAsString();
        final String uid = jsonObject.get("uid").isJsonNull() ? "" : jsonObject.get("uid").getAsString();
        final String searchedTitle = jsonObject.get("searched_title").isJsonNull() ? "" : jsonObject.get("searched_title").getAsString();
        final int version = jsonObject.get("version").isJsonNull() ? 0 : jsonObject.get("version").getAsInt();

        HierarchyData hierarchyData = new HierarchyData();
        final JsonElement data = jsonObject.get("data");
        if (data != null) {
            // A JSON null also goes through context.deserialize, which yields null, so the
            // hierarchy ends up with null data. An absent key skips this block and keeps the empty
            // instance.
            if (data.isJsonNull() || data.isJsonObject()) {
                hierarchyData = context.deserialize(data, HierarchyData.class);
            } else {
                // Arrays and primitives, for example [null], fall through every branch here, so
                // hierarchyData remains the new empty instance.
                String innerData = data.toString();
                if (innerData.equals("")) {

                } else if(innerData.equals("[null]"))
                {

                } else if (innerData.equals("null")) {

                }
            }
        }

        Hierarchy hierarchy = new Hierarchy();
        hierarchy.setCreatedBy(createdBy);
        hierarchy.setTitle(title);
        hierarchy.setType(type);
        hierarchy.setUid(uid);
        hierarchy.setVersion(version);
        hierarchy.setData(hierarchyData);
        hierarchy.setSearched_title(searchedTitle);
        return hierarchy;
    }

}
