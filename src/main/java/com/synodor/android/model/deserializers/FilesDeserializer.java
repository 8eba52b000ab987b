/*
 * Turns a response shaped as an object whose key maps to an array into a Files object that holds
 * the ConvoFile list found under that key.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.Files;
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
 * Response parser for deserializing ConvoFile object
 */
public class FilesDeserializer implements JsonDeserializer<Files> {

    @Override
    public Files deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        final Files files = new Files();
        String uid=null;
        Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
        // Only the first entry is used, because the loop stops after one key. Gson keeps keys in
        // the order they were read, so for {"a":[...],"b":[...]} only the files under a are kept.
        // An empty object leaves uid null and returns an empty Files.
        for (Map.Entry<String, JsonElement> entry : entries) {
            uid=entry.getKey();
            break;
        }

        if (uid!=null){
            final List<ConvoFile> filesList = context.deserialize(jsonObject.get(uid), new TypeToken<List<ConvoFile>>(){}.getType());
            files.getFiles().addAll(filesList);
        }
        return files;
    }
}
