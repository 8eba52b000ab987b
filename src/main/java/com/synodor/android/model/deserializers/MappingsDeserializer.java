package com.synodor.android.model.deserializers;

import com.synodor.android.model.Mapping;
import com.synodor.android.model.Mappings;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Response parser for deserializing Mapping object
 */
public class MappingsDeserializer implements JsonDeserializer<Mappings> {

    @Override
    public Mappings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        // The first key names the category, and any later keys are ignored. An empty object leaves
        // category as "", get("") returns null, and the result then holds no mappings.
        String category="";
        final Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            category=entry.getKey();
            break;
        }
        final List<Mapping> mappingList = context.deserialize(jsonObject.get(category), new TypeToken<List<Mapping>>(){}.getType());
        final Mappings mappings = new Mappings();
        if (mappingList != null) {
            mappings.getMappings().addAll(mappingList);
        }
        return mappings;
    }
}
