package com.synodor.android.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.vdurmont.emoji.Emoji;
import com.vdurmont.emoji.EmojiParser;
import com.vdurmont.emoji.Fitzpatrick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojisUtil {


    // Matches escaped code points such as "\u1f600" (4 or 5 hex digits)
    private static final Pattern pattern = Pattern.compile("\\\\u([0-9A-Fa-f]{4,5})\\b");
    private static ArrayList<Object> lengthBasedSortedKeys = new ArrayList<>();


    private static List<String> defaultChatEmojiList = null;
    private static String defaultChatEmojiListJson;
    private static Set<String> updatedEmojiList = null;
    private static LinkedHashMap<String, String> emojiKeyToEmojiUnicode;
    private static HashMap<String, String> emojiKeyTokens;

    /**
     * The JSON is read only on the first call, so setDefaultChatEmojiList must run before it to
     * take effect.
     */
    public static List<String> getDefaultChatEmojiList() {
        if (defaultChatEmojiList == null) {
            if (!TextUtils.isEmpty(defaultChatEmojiListJson)) {
                Type listType = new TypeToken<LinkedList<String>>() { }.getType();
                defaultChatEmojiList = JSONParserUtils.getSpecialGsonParser().fromJson(defaultChatEmojiListJson, listType);
            } else {
                defaultChatEmojiList = new LinkedList<>();
                final List<String> inputList = Arrays.asList("\\u1f600","\\u1f648","\\u1f602","\\u1f44d","\\u02764","\\u1f4aa","\\u1f389","\\u1f44c");
                for(final String unicode : inputList) {
                    defaultChatEmojiList.add(getEmojiFromUnicode(unicode));
                }
            }
        }
        return defaultChatEmojiList;
    }

    public static void setDefaultChatEmojiList(String defaultChatEmojiListJson) {
        EmojisUtil.defaultChatEmojiListJson = defaultChatEmojiListJson;
    }

    public static Collection<String> getUpdatedEmojiList() {
        if(updatedEmojiList == null) {
            updatedEmojiList = new HashSet<>();
        }
        return updatedEmojiList;
    }


    /**
     * Puts the emojis found in value at the front of the cached default list and keeps that list
     * at the same size. Skin-tone variants count as separate entries, and repeats count once.
     */
    public static void updateRecentEmojiData(String value) {

        List<EmojiParser.UnicodeCandidate> emojis = EmojiParserUtil.getEmojiCandidates(value);
        if(updatedEmojiList == null) {
            updatedEmojiList = new HashSet<>();
        } else {
            updatedEmojiList.clear();
        }

        List<String> existingEmojiList = getDefaultChatEmojiList();

        for(EmojiParser.UnicodeCandidate emoji : emojis) {
            Emoji e = emoji.getEmoji();
            final Fitzpatrick fp = emoji.getFitzpatrick();

            String finalUnicode = e.getUnicode();
            if(fp != null) {
                finalUnicode += fp.unicode;
            }
            updatedEmojiList.add(finalUnicode);
            // Stop once there are as many distinct emojis as slots in the list.
            if (updatedEmojiList.size() == existingEmojiList.size()) {
                break;
            }
        }

        // Every slot is replaced. The order then follows HashSet iteration, not the order the
        // emojis appear in value.
        if(updatedEmojiList.size() == existingEmojiList.size()) {
            existingEmojiList.clear();
            existingEmojiList.addAll(updatedEmojiList);
        } else {
            int prevEmojiSize = existingEmojiList.size();
            existingEmojiList.removeAll(updatedEmojiList);
            existingEmojiList.addAll(0, updatedEmojiList);

            // Drops entries from the tail that the prepended emojis pushed past the previous size.
            while (existingEmojiList.size() > prevEmojiSize) {
                existingEmojiList.remove(existingEmojiList.size() - 1);
            }
        }
    }


    private static Map<String, String> emojiShortcutToEmojiUnicode = new HashMap<>();
    /**
     * Shortcuts take priority. A key found in neither map yields null.
     */
    public static String getEmoji(String key) {
        String emojiInUnicode = emojiShortcutToEmojiUnicode.get(key);
        if(emojiInUnicode != null) {
            return emojiInUnicode;
        }
        String emojiInJava = emojiKeyToEmojiUnicode.get(key);
        return getEmojiFromUnicode(emojiInJava);
    }


    public static String getEmojiFromUnicode(String emojiInUnicode) {
        if (emojiInUnicode != null) {
            StringBuffer emoji = new StringBuffer();
            Matcher matcher = pattern.matcher(emojiInUnicode);
            while (matcher.find()) {
                int codePoint = Integer.parseInt(matcher.group(1), 16);
                matcher.appendReplacement(emoji, codePoint < 65536 ? String.valueOf((char) codePoint) : new String(new int[]{codePoint}, 0, 1));
            }
            matcher.appendTail(emoji);
            return emoji.toString();
        } else {
            return null;
        }
    }

    public static Set<String> getKeys() {
        return emojiKeyToEmojiUnicode.keySet();
    }

    public static String getTokensFromKey(String key) {
        return emojiKeyTokens.get(key);
    }

    public static ArrayList<Object> getLengthBasedSortedKeys() {
        return lengthBasedSortedKeys;
    }
}
