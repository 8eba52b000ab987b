/*
 * Parses a note item detail in two passes. First a plain Gson maps the whole object onto
 * NoteItemDetail. Then the email_recipients_data field, which holds JSON text inside a string, is
 * parsed a second time into EmailsDataModel and attached to the result.
 */
package com.synodor.android.model.deserializers;

import com.synodor.android.emailIntegtration.model.EmailsDataModel;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class EmailReceipentDataDeserializer implements JsonDeserializer<NoteItemDetail> {

    @Override
    public NoteItemDetail deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        // A new Gson is used rather than the context, so this call does not re-enter any adapter
        // registered for NoteItemDetail.
        Gson gson = new Gson();
        NoteItemDetail noteItemDetail = gson.fromJson(jsonObject, NoteItemDetail.class);

        // For a missing key, get returns a Java null, which is not a JsonNull, so it passes this
        // test. The null check below then skips it.
        if (!(jsonObject.get("email_recipients_data") instanceof JsonNull)) {
            JsonElement recipientData = jsonObject.get("email_recipients_data");

            if (recipientData != null){
                EmailsDataModel emailsDataModel = gson.fromJson(recipientData.getAsString(),EmailsDataModel.class);
                noteItemDetail.setEmailDataModel(emailsDataModel);
            }
        }
        return noteItemDetail;
    }
}
