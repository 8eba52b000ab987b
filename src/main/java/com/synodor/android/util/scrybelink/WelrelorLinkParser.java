/*
 * Recognizes app links by walking the URI's path segments with a moving index. parse skips an
 * optional leading "#" segment and requires "v1". parseV1WelrelorLink consumes the version and
 * requires "apps". parseApp then requires app id "101" followed by "chats" before passing the
 * whole Uri to ChatWelrelorLinkHandler.createInstance. Each step returns null when the path is too
 * short or a segment differs. isFilterLink and shouldUserBackgroundColor are separate checks on
 * feed links and on the "q" query parameter.
 */
package com.synodor.android.util.scrybelink;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.util.Config;
import com.synodor.android.util.Log;

import java.util.List;

/**
 * The accepted layout is [#]/v1/<version>/apps/101/chats/<segment>, e.g. /v1/2/apps/101/chats/abc,
 * which yields a ChatWelrelorLinkHandler.
 */
public class WelrelorLinkParser {
    private static final String TAG = WelrelorLinkParser.class.getSimpleName();

    private static final String APPS = "apps";
    private static final String FEED_APP = "feed";

    private static final String CHAT_APP = "101";

    public static WelrelorLinkHandler parse(Uri uri) {
        if(uri == null) {
            throw new IllegalArgumentException("uri can not be null.");
        }

        int currentIndex = 0;
        List<String> pathSegments = uri.getPathSegments();

        // The isEmpty check stops get(0) from running on an empty path, which then returns null at
        // the size check.
        if (!pathSegments.isEmpty() && "#".equals(pathSegments.get(currentIndex))) {
            currentIndex++;
        }

        if (currentIndex >= pathSegments.size()) {
            return null;
        }

        String segment = pathSegments.get(currentIndex);
        if ("v1".equals(segment)) {
            return parseV1WelrelorLink(currentIndex + 1, uri);
        }

        return null;
    }

    private static WelrelorLinkHandler parseV1WelrelorLink(int currentIndex, Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // A path shorter than the layout returns null.
        if (currentIndex + 1 >= pathSegments.size()) {
            return null;
        }
        String version = pathSegments.get(currentIndex);
        currentIndex++;

        String segment = pathSegments.get(currentIndex);
        if (APPS.equals(segment)) {
            return parseApp(currentIndex + 1, uri, version);
        }

        return null;
    }

    private static WelrelorLinkHandler parseApp(int currentIndex, Uri uri, String version) {
        List<String> pathSegments = uri.getPathSegments();
        // The app id and the segment after it must exist; for the same path, currentIndex is 3 and
        // 4 < 6 passes.
        if (currentIndex + 1 >= pathSegments.size()) {
            return null;
        }

        String segment = pathSegments.get(currentIndex);
        // Only app id "101" is handled; if the next segment is not "chats", control leaves the
        // switch and returns null.
        switch (segment) {
            case CHAT_APP:
                if("chats".equals(pathSegments.get(currentIndex + 1))) {
                    return ChatWelrelorLinkHandler.createInstance(uri);
                }
        }

        return null;
    }

    /**
     * True only for a URL under the config domain, the welrelor link prefix or the "convo" scheme,
     * laid out as [#]/v1/<appId>/feed, with a non-empty query. Any exception is logged and gives
     * false.
     */
    public static boolean isFilterLink(Context context, String url) {
        if (url == null) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            // The URL must start with the config domain or the welrelor link prefix, or else use
            // the "convo" scheme. A URL with no scheme makes getScheme() null, and the resulting
            // exception is caught below, giving false.
            if (!url.startsWith(Config.getConfig().domain)
                    && !url.startsWith(LoginInformation.getCurrentLoginResponse().getLogInFailureData()
                    .getWelrelorLinkPrefix(context))
                    && !uri.getScheme()
                    .equals("convo")) {
                return false;
            }

            List<String> pathSegments = uri.getPathSegments();
            // Three segments cover v1, appId and applet; with a leading "#" and exactly three
            // segments, the applet lookup throws and the catch returns false.
            if (pathSegments.size() < 3) {
                return false;
            }

            int currentIndex = 0;

            if ("#".equals(pathSegments.get(currentIndex))) {
                currentIndex++;
            }

            if (!"v1".equals(pathSegments.get(currentIndex))) {
                return false;
            }

            currentIndex += 1;
            String appId = pathSegments.get(currentIndex);

            currentIndex += 1;
            String applet = pathSegments.get(currentIndex);
            if (applet.equals(FEED_APP)) {
                // A query is required: "/v1/x/feed?q=tag:a" gives true, "/v1/x/feed" gives false.
                if (TextUtils.isEmpty(uri.getEncodedQuery())) {
                    return false;
                }

                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while parsing uri:" + url, e);
        }

        return false;
    }

    public static boolean shouldUserBackgroundColor(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }

        String queryParameter = uri.getQueryParameter("q");
        // The query must be one space-free term with a known prefix: "tag:news" and "from:sam"
        // give true, while "tag:news more" and "hello" give false.
        String[] queries = queryParameter.split(" ");
        if (queries.length != 1) {
            return false;
        }

        String query = queries[0];
        if (query.startsWith("from:") || query.startsWith("tag:") || query.startsWith("#")) {
            return true;
        }

        return false;
    }
}
