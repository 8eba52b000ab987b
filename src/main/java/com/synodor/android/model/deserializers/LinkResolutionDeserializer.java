/*
 * Accepts link summary images either as a JSON array of strings or as an object that maps keys to
 * strings, and stores them as a single list in LinkSummaryImages.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.model.resource.link.LinkSummaryImages;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * class to parse link resolution response
 */
public class LinkResolutionDeserializer implements JsonDeserializer<LinkSummaryImages> {

    @Override
    public LinkSummaryImages deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final LinkSummaryImages linkSummaryImages = new LinkSummaryImages();

        List<String> imgList;
        if (json.isJsonArray()){
            imgList= context.deserialize(json, new TypeToken<List<String>>(){}.getType());
        } else {
            // The object form keeps only the values, in the map's iteration order. For
            // {"0":"a.png","1":"b.png"} the list is [a.png, b.png] and the keys are dropped.
            final Map<String, String> imgMap= context.deserialize(json, new TypeToken<Map<String, String>>(){}.getType());
            imgList=new ArrayList<>(imgMap.values());
        }
        linkSummaryImages.setImages(imgList);

        return linkSummaryImages;
    }
}
