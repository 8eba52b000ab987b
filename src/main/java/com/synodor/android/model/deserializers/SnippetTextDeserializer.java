/*
 * Builds a SnippetText from JSON and gives every field a default when its key is missing or JSON
 * null; the index, fileId and pageNo fields also fall back to their defaults when their value
 * can't be read. Strings default to "", start indexes to 0, end indexes to 1, fileId to null and
 * pageNo to -1. All values are gathered into locals first and set on a new SnippetText at the end.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.model.comments.snippet.SnippetText;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SnippetTextDeserializer implements JsonDeserializer<SnippetText> {
    @Override
    public SnippetText deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        String source = "";

        JsonElement jsonSource = jsonObject.get("source");

        // The null test covers an absent key and isJsonNull covers an explicit JSON null; both
        // give an empty source.
        if (jsonSource == null || jsonObject.get("source").isJsonNull())
            source = "";
        else
            source = jsonObject.get("source").getAsString();

        // Defaults example: from {"text":"abc"} alone the result has text "abc", source "",
        // snippetId "", textStartIndex 0, textEndIndex 1, beginIndex 0, endIndex 1, fileId null
        // and pageNo -1.
        String snippetId = "";
        String fileId = null;
        String text = "";
        int textStartIndex = 0;
        int textEndIndex = 1;
        int beginIndex = 0;
        int endIndex = 1;
        int pageNo = -1;
        if (jsonObject.get("text") == null || jsonObject.get("text").isJsonNull())
            text = "";
        else
            text = jsonObject.get("text").getAsString();

        if (jsonObject.get("snippetId") == null || jsonObject.get("snippetId").isJsonNull())
            snippetId = "";
        else
            snippetId = jsonObject.get("snippetId").getAsString();

        // Each numeric read sits in its own try. A value getAsInt can't convert, such as a
        // non-numeric string or an object, keeps only that field's default while the rest are
        // still parsed.
        try {
        if (jsonObject.get("textStartIndex") == null || jsonObject.get("textStartIndex").isJsonNull())
            textStartIndex = 0;
        else
            textStartIndex = jsonObject.get("textStartIndex").getAsInt();
        } catch (Exception e) {

        }

        try {
        if (jsonObject.get("textEndIndex") == null || jsonObject.get("textEndIndex").isJsonNull())
            textEndIndex = 1;
        else
            textEndIndex = jsonObject.get("textEndIndex").getAsInt();
        } catch (Exception e) {

        }

        try {
            if (jsonObject.get("beginIndex") == null || jsonObject.get("beginIndex").isJsonNull())
                beginIndex = 0;
            else
                beginIndex = jsonObject.get("beginIndex").getAsInt();
        } catch (Exception e) {

        }

        try {
            if (jsonObject.get("endIndex") == null || jsonObject.get("endIndex").isJsonNull())
                endIndex = 1;
            else
                endIndex = jsonObject.get("endIndex").getAsInt();
        } catch (Exception e) {

        }

        // Unlike the other strings, fileId stays null rather than "" when absent, so callers can
        // tell a missing id from an empty one.
        try {
            if (jsonObject.get("fileId") == null || jsonObject.get("fileId").isJsonNull())
                fileId = null;
            else
                fileId = jsonObject.get("fileId").getAsString();
        } catch (Exception e) {

        }

        // pageNo is assigned only when a readable value is present; otherwise -1 from its
        // declaration remains.
        try {
            if (jsonObject.get("pageNo") != null && ! jsonObject.get("pageNo").isJsonNull())
                pageNo = jsonObject.get("pageNo").getAsInt();
        } catch (Exception e) {
        }

        SnippetText snippetText = new SnippetText();
        snippetText.setBeginIndex(beginIndex);
        snippetText.setEndIndex(endIndex);
        snippetText.setText(text);
        snippetText.setTextStartIndex(textStartIndex);
        snippetText.setTextEndIndex(textEndIndex);
        snippetText.setText(text);
        snippetText.setSource(source);
        snippetText.setSnippetId(snippetId);
        snippetText.setFileId(fileId);
        snippetText.setPageNo(pageNo);

        return snippetText;
    }
}
