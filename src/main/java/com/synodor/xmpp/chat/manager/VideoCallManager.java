/*
 * Builds the message a user sees after starting a call and delivers it asynchronously through a
 * callback. Only the "Call" option is handled. Its text is completed with the first room link
 * returned by AppearInVideoCallHelper and passed on with code 102.
 */
package com.synodor.xmpp.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.synodor.android.Callback;
import com.synodor.android.managers.ServerManager;

import java.util.ArrayList;

public class VideoCallManager {
    public static final String CONVO_CALL = "Call";
    public static final String MIXPANEL_PROPERTY_CONVO_CALL = "convocall";
    public static final int SYSTEM_MESSAGE_CONVO = 102;
    private static final String VIDEO_CALL_PREFIX = "<a href='%s'>Join now.</a>";

    private ServerManager serverManager;
    private Context context;

    public VideoCallManager(ServerManager serverManager, Context context) {
        this.serverManager = serverManager;
        this.context = context;
    }

    /**
     * An empty or null option throws NullPointerException and an unknown option throws
     * IllegalArgumentException, both before any callback runs.
     */
    public void getVideoCallMessage(String videoCallOption, Callback<ArrayList<String>> selfMessageCallback) {
        if (TextUtils.isEmpty(videoCallOption)) {
            throw new NullPointerException("Video call option can not be empty");
        }
        StringBuilder videoCallSelfMessageBuilder = new StringBuilder("You started ");
        switch (videoCallOption) {
            case CONVO_CALL:
                videoCallSelfMessageBuilder.append("a call.\n\uD83D\uDCDE ");
                appendConVOUrlAndCallCallback(videoCallSelfMessageBuilder, selfMessageCallback);
                break;
            default:
                throw new IllegalArgumentException("Unknown video call option " + videoCallOption);
        }

    }

    private void appendConVOUrlAndCallCallback(StringBuilder videoCallSelfMessageBuilder,
                                               Callback<ArrayList<String>> selfMessageCallback) {
        // On success, the first entry of the returned list is replaced by the full message, the
        // started-call text followed by that link. Other entries are left as they are. When the
        // list is null, the callback gets null with the same code 102.
        AppearInVideoCallHelper.fetchDailyCoRoomName((roomUrls, statusCode) -> {
            if (roomUrls != null) {
                videoCallSelfMessageBuilder.append(roomUrls.get(0));
                roomUrls.set(0, videoCallSelfMessageBuilder.toString());
                selfMessageCallback.call(roomUrls, SYSTEM_MESSAGE_CONVO);
            } else {
                selfMessageCallback.call(null, SYSTEM_MESSAGE_CONVO);
            }
        }, context, serverManager);
    }
}
