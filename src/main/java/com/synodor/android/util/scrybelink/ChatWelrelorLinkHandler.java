/*
 * Opens chat screens in ConvoMain for a parsed link. createInstance stores the URI's last path
 * segment and its fragment split on "&". handleLink then branches on that segment: "all" shows the
 * Chats tab, "new" also opens the invite dialog, and any other value is treated as a chat id.
 * Instances should come from createInstance, since the default constructor leaves lastPathSegment
 * null and handleLink then throws.
 */
package com.synodor.android.util.scrybelink;

import android.net.Uri;
import android.text.TextUtils;

import com.synodor.android.ConvoMain;
import com.synodor.android.ui.ChatsListFragment;

public class ChatWelrelorLinkHandler implements WelrelorLinkHandler {
    private static final String NEW_CHAT = "new";
    private static final String VIEW_ALL_CHATS = "all";

    private String lastPathSegment;
    private String[] fragments;
    private Uri uri;

    @Override
    public void handleLink(ConvoMain mainActivity) {
        // isEmpty rejects both null and "", so a link with no path segments fails here.
        if(TextUtils.isEmpty(lastPathSegment)) {
            throw new NullPointerException("last path segment can not be null.");
        }

        if(lastPathSegment.equals(VIEW_ALL_CHATS)) {
            mainActivity.changeActiveView(ConvoMain.Tab.Chats, true);
        } else if(lastPathSegment.equals(NEW_CHAT)) {
            mainActivity.changeActiveView(ConvoMain.Tab.Chats, true);
            ChatsListFragment.openInviteMember(mainActivity);
        } else {
            String title = null;
            String view = null;

            // With no fragment, a chat-id link opens nothing.
            if(fragments != null && fragments.length > 0) {
                for (String fragment : fragments) {
                    // Only key=value pairs are used; "title=A=B" splits into three parts and is
                    // skipped, as is a bare "view".
                    String[] keyValue = fragment.split("=");
                    if (keyValue.length != 2) {
                        continue;
                    }

                    if ("title".equals(keyValue[0])) {
                        title = keyValue[1];
                    } else if ("view".equals(keyValue[0])) {
                        view = keyValue[1];
                    }
                }

                // Both "user-chat" and "contact-chat" pass true as the second argument;
                // "...chats/abc#view=user-chat" gives openChatFragment("abc", true, false), and
                // any other or missing view passes false.
                if ("user-chat".equals(view)) {
                    mainActivity.openChatFragment(lastPathSegment, true, false);
                } else if("contact-chat".equals(view)) {
                    mainActivity.openChatFragment(lastPathSegment, true, false);
                } else {
                    mainActivity.openChatFragment(lastPathSegment, false, false);
                }
            }
        }
    }

    public static ChatWelrelorLinkHandler createInstance(Uri uri) {
        ChatWelrelorLinkHandler chatWelrelorLinkHandler = new ChatWelrelorLinkHandler();
        chatWelrelorLinkHandler.lastPathSegment = uri.getLastPathSegment();
        // getFragment() returns null when there is no fragment, which leaves fragments null.
        String fragment = uri.getFragment();
        chatWelrelorLinkHandler.fragments = fragment == null ? null : fragment.split("&");
        chatWelrelorLinkHandler.uri = uri;
        return chatWelrelorLinkHandler;
    }
}
