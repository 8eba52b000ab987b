package com.synodor.android.util;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.synodor.android.model.DefaultPublishToItem;
import com.synodor.android.model.Hierarchy;
import com.synodor.android.model.Mappings;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoObjectArray;
import com.synodor.android.model.base.ConvoObjectMap;
import com.synodor.android.model.base.ConvoString;
import com.synodor.android.model.base.ConvoStringArray;
import com.synodor.android.model.base.ConvoStringMap;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.deserializers.EmailReceipentDataDeserializer;
import com.synodor.android.model.deserializers.FeedDeserializer;
import com.synodor.android.model.deserializers.FilesDeserializer;
import com.synodor.android.model.deserializers.HeirarchyDeserializer;
import com.synodor.android.model.deserializers.LinkResolutionDeserializer;
import com.synodor.android.model.deserializers.MappingsDeserializer;
import com.synodor.android.model.deserializers.NotificationObjectDeserializer;
import com.synodor.android.model.deserializers.SearchQueryItemDeserializer;
import com.synodor.android.model.deserializers.SnippetDataDeserializer;
import com.synodor.android.model.deserializers.SnippetTextDeserializer;
import com.synodor.android.model.file.Files;
import com.synodor.android.model.notifications.NotificationObject;
import com.synodor.android.model.resource.feed.FeedResponse;
import com.synodor.android.model.resource.link.LinkSummaryImages;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON for the app: one Gson that knows the model's own deserializers, and the conversion of
 * server replies into the ConvoObject shapes ServerManager hands to receivers.
 */
public class JSONParserUtils {

    private static Gson specialGsonParser;

    public static synchronized Gson getSpecialGsonParser() {
        if (specialGsonParser == null) {
            specialGsonParser = new GsonBuilder()
                    .registerTypeAdapter(Hierarchy.class, new HeirarchyDeserializer())
                    .registerTypeAdapter(Mappings.class, new MappingsDeserializer())
                    .registerTypeAdapter(Files.class, new FilesDeserializer())
                    .registerTypeAdapter(LinkSummaryImages.class, new LinkResolutionDeserializer())
                    .registerTypeAdapter(NotificationObject.class, new NotificationObjectDeserializer())
                    .registerTypeAdapter(SearchQueryItem.class, new SearchQueryItemDeserializer())
                    .registerTypeAdapter(SnippetData.class, new SnippetDataDeserializer())
                    .registerTypeAdapter(SnippetText.class, new SnippetTextDeserializer())
                    .registerTypeAdapter(NoteItemDetail.class, new EmailReceipentDataDeserializer())
                    .registerTypeAdapter(FeedResponse.class, new FeedDeserializer())
                    .create();
        }
        return specialGsonParser;
    }

    public static String toJSON(Object object) {
        return getSpecialGsonParser().toJson(object);
    }

    public static String convertListToJSONString(List<?> list) {
        return getSpecialGsonParser().toJson(list);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return getSpecialGsonParser().fromJson(json, type);
    }

    public static List<DefaultPublishToItem> parseDefaultPublishToItems(String json) {
        return getSpecialGsonParser().fromJson(json, new TypeToken<List<DefaultPublishToItem>>() {
        }.getType());
    }

    /**
     * The login reply carries users and groups as JSON text: an array, or an object keyed by id.
     */
    public static Collection<User> parseUsersFromJSON(String json) {
        return parseList(json, User.class);
    }

    public static List<Group> parseGroupsFromJSON(String json) {
        return parseList(json, Group.class);
    }

    private static <T> List<T> parseList(String json, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        JsonElement element = new JsonParser().parse(json);
        Iterable<JsonElement> items = new ArrayList<>();
        if (element.isJsonArray()) {
            items = element.getAsJsonArray();
        } else if (element.isJsonObject()) {
            items = asMap(element).values();
        }
        for (JsonElement item : items) {
            list.add(getSpecialGsonParser().fromJson(item, type));
        }
        return list;
    }

    private static Map<String, JsonElement> asMap(JsonElement element) {
        Map<String, JsonElement> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    /**
     * Turns a reply into what ServerManager expects for its kind: a string, a list or a map of
     * strings, a list or a map of returnDataType, or one returnDataType object.
     */
    public static ConvoObject convertNetworkResponseToConvoObject(NetworkResponse response, boolean isArrayObject,
                                                                  boolean isStringObject, boolean isMapObject,
                                                                  Class<?> returnDataType) throws UnsupportedEncodingException {
        String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        Gson gson = getSpecialGsonParser();
        if (isArrayObject && isStringObject) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            return new ConvoStringArray(gson.fromJson(json, type));
        } else if (isMapObject && isStringObject) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            return new ConvoStringMap(gson.fromJson(json, type));
        } else if (isStringObject) {
            return new ConvoString(json);
        }
        JsonElement element = new JsonParser().parse(json);
        if (isArrayObject) {
            ArrayList<ConvoObject> objects = new ArrayList<>();
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    objects.add((ConvoObject) gson.fromJson(item, returnDataType));
                }
            }
            return new ConvoObjectArray(objects);
        } else if (isMapObject) {
            Map<String, ConvoObject> objects = new LinkedHashMap<>();
            if (element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    objects.put(entry.getKey(), (ConvoObject) gson.fromJson(entry.getValue(), returnDataType));
                }
            }
            return new ConvoObjectMap(objects);
        }
        return (ConvoObject) gson.fromJson(element, returnDataType);
    }
}
