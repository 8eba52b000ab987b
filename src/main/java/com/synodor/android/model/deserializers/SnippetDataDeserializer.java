/*
 * Builds a SnippetData from JSON by reading the "type" string and then decoding "data" according
 * to it. A notes snippet type yields a SnippetText payload. A markup bitmap snippet type yields a
 * SnippetImage payload plus optional attachment, file and deletion fields. Any other type, or a
 * JSON null "data", gives a SnippetData with only its type set.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SnippetDataDeserializer implements JsonDeserializer<SnippetData> {

    @Override
    public SnippetData deserialize(JsonElement jsonChatMember, Type typeOfT,
                                             JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject jsonObject = jsonChatMember.getAsJsonObject();
        // A JSON null "type" becomes the empty string, which matches neither snippet type below,
        // so the result carries only that empty type.
        String type="";
        if(jsonObject.get("type").isJsonNull())
        {
            type = "";
        }
        else
        {
            type = jsonObject.get("type").getAsString();
        }
        SnippetData snippetData = new SnippetData();
        snippetData.setType(type);
        // The two checks are separate ifs, but a type string can equal only one of the two
        // constants, so at most one payload is set.
        if(type.equals("welrelor.components.snippet.NotesSnippet") && !jsonObject.get("data").isJsonNull()){
            Type typetype = new TypeToken<SnippetText>() {
            }.getType();
            SnippetText  snippetText= context.deserialize(jsonObject.get("data"),typetype);
            snippetData.setData(snippetText);
        }
        if(type.equals("welrelor.components.snippet.MarkupBitmapSnippet") && !jsonObject.get("data").isJsonNull()) {
            Type typetype = new TypeToken<SnippetImage>() {
            }.getType();
            SnippetImage snippetImage= context.deserialize(jsonObject.get("data"),typetype);
            snippetData.setData(snippetImage);

            // Each extra field is checked for both an absent key (null) and an explicit JSON null;
            // in either case its SnippetData setter is simply not called.
            JsonElement sonjson = jsonObject.get("snippet_on_attachment");
            if( sonjson !=null && !sonjson.isJsonNull())
            {
                int snippetOnattachment = sonjson.getAsInt();
                snippetData.setSnippetOnAttachment(snippetOnattachment);
            }

            JsonElement fileelement = jsonObject.get("file");
            if(fileelement != null && !fileelement.isJsonNull()){
                Type fileType = new TypeToken<ConvoFile>() {
                }.getType();
                // The file is decoded through the context, so any adapter registered for ConvoFile
                // applies here as well.
                ConvoFile convoFile = context.deserialize(fileelement, fileType);
                snippetData.setFile(convoFile);
            }

            JsonElement file_deleted = jsonObject.get("file_deleted");
            if( file_deleted !=null && !file_deleted.isJsonNull())
            {
                int fileDeleted = file_deleted.getAsInt();
                snippetData.setFileDeleted(fileDeleted);
            }

            JsonElement parent_comment_deleted = jsonObject.get("parent_comment_deleted");
            if( parent_comment_deleted !=null && !parent_comment_deleted.isJsonNull())
            {
                int parentCommentDeleted = parent_comment_deleted.getAsInt();
                snippetData.setParentCommentDeleted(parentCommentDeleted);
            }
        }
        return snippetData;
    }
}
