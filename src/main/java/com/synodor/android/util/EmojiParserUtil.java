/*
 * Subclasses EmojiParser so its getUnicodeCandidates scan of a message is reachable as a public
 * static method.
 */
package com.synodor.android.util;

import com.vdurmont.emoji.EmojiParser;

import java.util.List;

public class EmojiParserUtil extends EmojiParser {

    public static List<UnicodeCandidate> getEmojiCandidates(String message) {
        return getUnicodeCandidates(message);
    }

}
