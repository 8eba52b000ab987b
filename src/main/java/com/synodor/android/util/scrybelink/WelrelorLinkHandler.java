package com.synodor.android.util.scrybelink;

import com.synodor.android.ConvoMain;

/**
 * Acts on a parsed link against the main activity. WelrelorLinkParser.parse returns implementations
 * or null.
 */
public interface WelrelorLinkHandler {
    void handleLink(ConvoMain mainActivity);
}
