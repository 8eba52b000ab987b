/*
 * Builds and parses the app's in-app links and the short action strings used inside rendered feed
 * text. Link builders join the configured link prefix, the current account id, an app type, a type
 * string and a resource id into one path. They then add an optional "?comment=" query and a
 * percent-encoded "#title=" fragment. The parsers walk those shapes back with index arithmetic, so
 * a change to the layout in getWelrelorLinkBase must be matched in isReplyCommentId,
 * getTitleFromWelrelorLink, getIdFromWelrelorLink and getShareBaseWelrelorLink. Several methods
 * read global state from Config, LoginInformation and ConvoInstanceFactory, so they need a
 * logged-in session.
 */
package com.synodor.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.MessageFileInfo;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtils {

    /**
     * Action strings are joined from these prefixes and their fields with CUSTOM_ITEMS_SEPARATOR,
     * and the is*Link checks compare only the start of the string. A new prefix that began with an
     * existing one would therefore be read as both kinds.
     */
    public static final String REPLY_PREFIX = "reply";
    public static final String REPLY_EMAIL_PREFIX = "emailReply";
    public static final String LIKE_PREFIX = "like";
    public static final String COMMENT_PREFIX = "comment";
    public static final String CUSTOM_ITEMS_SEPARATOR = ".";
    public static final String HIDE_THREAD_PREFIX = "hide_thread";
    public static final String VIEW_THREAD_PREFIX = "view_thread";
    public static final String COUNT_PREFIX = "count";
    public static final String WEBSOCKET_SEND_URL = "/wsconn/start";
    public static final String WEBSOCKET_SUB_URL = "/user/locationrealtimedata/item";
    public static final String WEBSOCKET_STOP_URL = "/wsconn/stop";

    /**
     * Every in-app link is rewritten to this scheme by getConvoSchemedWelrelorLink before
     * handleLink passes it to ConvoMain.handleWelrelorLink.
     */
    public static final String SCHEME_CONVO = "convo";
    public static final String SCHEME_JOIN =  "JOIN";
    public static final String SCHEME_JOIN_REQ =  "REQ_JOIN";
    /**
     * isCommentFileLink looks for this key together with "?comment=", and getWelrelorLinkForFile
     * writes it after the comment id.
     */
    public static final String WELRELOR_LINK_COMMENT_FILE_KEY = "&file=";
    public static final String WELRELOR_LINK_INTENT_KEY = "welrelor_link";

    /**
     * Every encode and decode in this class uses UTF-8, so percentEncodeString and
     * percentDecodeString agree with each other.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * These match the decoded query that getWelrelorLinkForUser builds, "feed?q=from:'<id>'", and
     * its group form with "to". The parsers then skip the colon and quote by length.
     */
    private static final String ID_FROM_PREFIX = "feed?q=from";
    private static final String ID_TO_PREFIX = "feed?q=to";
    /**
     * The parsers treat "#title=" as the end of ids and the start of the encoded title.
     */
    private static final String TITLE_PREFIX = "#title" + "=";

    // HTML-escaped double quote used to wrap the comment text in link titles
    private static final String quotParsed = HtmlParserUtil.escapeFeedText("\"", true);

    public static final String TAG = UrlUtils.class.getSimpleName();

    public static String getFaviconUrl(String urlString) {
        StringBuilder faviconString = new StringBuilder();
        URL url = null;
        try {
            url = new URL(urlString);
            faviconString.append(url.getProtocol());
            faviconString.append("://");
            faviconString.append(url.getHost());
            faviconString.append("/favicon.ico");
        } catch (MalformedURLException e) {
            Log.e(TAG, "Exception wile parsing url string: " + urlString, e);

        }
        return faviconString.length() == 0 ? null : faviconString.toString();
    }

    /**
     * The participant email is resolved to a known user id, falling back to the email itself. The
     * link gets q=from:'<id>' and a title fragment. Uri.Builder percent-encodes the query and
     * fragment, which is why the id parsers decode the link before searching it.
     */
    public static String getWelrelorLinkForUser(String participant, String title) {
        Uri.Builder builder = new Uri.Builder();
        User user = ConvoInstanceFactory.getInstance().getUserManager().
                getUserFromEmail(participant);
        String participantIdOrEmail = user != null ? user.getUserId() : participant;
        String welrelorLink = builder.
                scheme(SCHEME_CONVO).
                authority(Config.getConfig().welrelorLinkPrefix).
                appendPath("v1").
                appendPath(LoginInformation.getCurrentLoginData().getAccountId()).
                appendPath("feed").
                appendQueryParameter("q", "from:'" + participantIdOrEmail + "'").
                fragment("title=" + title).
                build().
                toString();
        return welrelorLink;
    }

    /**
     * The string is lowered before both checks, so "CONVO:..." matches the scheme test. A null
     * string throws.
     */
    public static boolean isWelrelorLink(String urlString) {
        if (urlString.toLowerCase().startsWith(SCHEME_CONVO + ":") || urlString.toLowerCase().startsWith(Config.getConfig().welrelorLinkPrefix)) {
            return true;
        }
        return false;
    }

    /**
     * These checks expect short action strings such as "reply.12.ab.d", not full URLs, because
     * only the start of the string is compared.
     */
    public static boolean isReplyLink(String url) {
        if (url.startsWith(REPLY_PREFIX)) {
            return true;
        }
        return false;
    }
    public static boolean isReplyEmailLink(String url) {
        if (url.startsWith(REPLY_EMAIL_PREFIX)) {
            return true;
        }
        return false;
    }

    public static boolean isLikeLink(String url) {
        if (url.startsWith(LIKE_PREFIX)) {
            return true;
        }
        return false;
    }

    public static boolean isViewThreadLink(String url) {
        if (url.startsWith(VIEW_THREAD_PREFIX)) {
            return true;
        }
        return false;
    }

    public static boolean isHideThreadLink(String url) {
        if (url.startsWith(HIDE_THREAD_PREFIX)) {
            return true;
        }
        return false;
    }

    public static boolean isCountLink(String url) {
        if (url.startsWith(COUNT_PREFIX)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the prefix checks, this one searches anywhere in the string for both markers, which
     * is the pair getWelrelorLinkForFile writes when it is given a comment id.
     */
    public static boolean isCommentFileLink(String url) {
        if (url.indexOf("?comment=") != -1 && url.indexOf(WELRELOR_LINK_COMMENT_FILE_KEY) != -1) {
            return true;
        }
        return false;
    }
    /**
     * Walks a link shaped like
     * prefix/v1/<accountId>/apps/<appType>/<typeString>/<resourceId>...?comment=<id>#title=...,
     * the layout getWelrelorLinkBase builds. It returns null when there is no "?comment=", but an
     * object with null fields when the comment cannot be read further down.
     */
    public static CommentReplyId isReplyCommentId(String link)
    {
        CommentReplyId commentReplyId = new CommentReplyId();
        String url = link.substring(link.indexOf("/", "https://".length()) + 1);

// if no comment reply return
        int commentIndex = url.indexOf("?comment=");
        if(commentIndex == -1) return null;

// now remove accountId and the apps segment, then read the type
        String accountId = url.substring(0, url.indexOf("/"));
        url = url.substring(url.indexOf("/") + 1);
        url = url.substring(url.indexOf("/") + 1);
        int typeIndex = url.indexOf("/");
        String resourceTypeName = url.substring(0, typeIndex);
        // skip the segment that follows the type
        url = url.substring(url.indexOf("/", typeIndex + 1) + 1);
        String resourceId = null;
        int index = url.indexOf("/");
        int queryIndex = url.indexOf("?");
        int titleIndex = url.indexOf("#");
        // The resource id normally ends at the next slash. When there is none, or when it lies
        // after a '?' or '#', the id ends at whichever of '?' and '#' comes first, or at the end
        // of the string. A missing marker is set to one past the other, so the smaller index picks
        // the one that is present. For "55?comment=9#title=t", '?' at 2 and '#' at 12 give "55".
        if(queryIndex != -1 && index > queryIndex || (titleIndex != -1 && index >titleIndex) || index == - 1) {
            if (queryIndex != -1 || titleIndex != -1) {
                if (queryIndex == -1) queryIndex = titleIndex + 1;
                if (titleIndex == -1) titleIndex = queryIndex + 1;
                index = queryIndex < titleIndex ? queryIndex : titleIndex;
            } else {
                index = url.length();
            }
        }
        resourceId = url.substring(0, index);
        // Message resources are reported as notes with "MSG_" added to the id, so the note branch
        // below also runs for them.
        if(ResourceUtils.TYPE_MESSAGE.equals(resourceTypeName)) {
            resourceTypeName = ResourceUtils.TYPE_NOTE;
            resourceId = "MSG_" + resourceId;
        }
// For inline image or file
        if(ResourceUtils.TYPE_NOTE.equals(resourceTypeName)) {
            int imageIndex = url.indexOf("/images/");
            if(imageIndex != -1) {
                url = url.substring(imageIndex + "/images/".length());
                int hashIndex = url.indexOf("#");
                queryIndex = url.indexOf("?");
                index = hashIndex;
                if(queryIndex  != -1 && queryIndex < hashIndex) {
                    index = queryIndex;
                }
                String filePath = url.substring(0, index);
            } else {
                int fileIndex = url.indexOf("/files/");
                if(fileIndex != -1) {
                    url = url.substring(fileIndex + "/files/".length());
                    int hashIndex = url.indexOf("#");
                    queryIndex = url.indexOf("?");
                    index = hashIndex;
                    if(queryIndex  != -1 && queryIndex < hashIndex) {
                        index = queryIndex;
                    }
                    String filePath = url.substring(0, index);
                }
            }

        }

        // The marker is searched again because url may have been shortened above. If it is gone,
        // all three fields of the result stay null.
        int commentIdIndex = url.indexOf("?comment=");
        String replyCommentId = null;
        if(commentIdIndex != -1) {
            // A resource id of "messages" is given the fixed type "6", the same app type
            // getWelrelorLinkBase uses for chat links. Its resource id is everything before
            // "#title=" once "messages/" is removed.
            if(resourceId.equalsIgnoreCase("messages")){
                // Splitting on "comment=" keeps everything after the marker, including any
                // "#title=" fragment that follows it.
                String[] commentSplit = url.split("comment=");
                if(commentSplit.length >= 2) {
                    replyCommentId = commentSplit[1];
                }
                String[] namePlusMessageId = url.replace("messages/","").split("#title=");
                if(namePlusMessageId.length >= 1) {
                    commentReplyId.resourceId = namePlusMessageId[0];
                    commentReplyId.resourceType = "6";
                }

            }
            else
            { // now replyid is before title
                // The reply id runs from after "?comment=" up to "#title". Links from
                // getWelrelorLinkForComment always put the title after the comment id.
                commentIdIndex += "?comment=".length();
                // This step requires "#title" after the comment id. Without it, indexOf gives -1
                // and substring throws StringIndexOutOfBoundsException, which this method does not
                // catch.
                replyCommentId = url.substring(commentIdIndex, url.indexOf("#title"));
                commentReplyId.resourceId = resourceId;
                commentReplyId.resourceType = resourceTypeName;
            }
        }

        commentReplyId.replyCommentId = replyCommentId;

        return commentReplyId;
    }

    /**
     * Plain holder filled by isReplyCommentId. The package-private constructor limits creation to
     * this package, and the fields stay null when parsing stops early.
     */
    public static class CommentReplyId
    {
        public String resourceId = null;
        public String resourceType = null;
        public String replyCommentId = null;

        CommentReplyId() {}
    }
    /**
     * Dispatch runs in a fixed order. "FILTER" strings from getFilterLink are checked first, then
     * in-app links, and anything else goes to an ACTION_VIEW intent. A failed intent, such as one
     * with no activity to handle it, is only logged.
     */
    public static void handleLink(Context context, String urlString) {
        if(urlString.startsWith("FILTER")) {
            // "FILTER:USER:42:label" gives type "USER" and id "42", and the label is ignored. An
            // id containing ':' is cut at that colon, and fewer than three tokens throws
            // ArrayIndexOutOfBoundsException.
            String[] stringTokens = urlString.split(":");
            String type = stringTokens[1];
            String id = stringTokens[2];
            if(type.equals("USER")) {
                // An unknown id is ignored, so a stale filter link does nothing. These lookups use
                // ConvoMain.context rather than the context argument.
                User user =  ConvoInstanceFactory.getInstance(ConvoMain.context).
                        getUserManager().
                        getUserFromId(id);
                if(user != null) {
                    ConvoMain.applyFilter(user);
                }
            } else if(type.equals("GROUP")) {
                Group group =  ConvoInstanceFactory.getInstance(ConvoMain.context).
                        getGroupManager().
                        getGroupFromId(id);
                if(group != null) {
                    ConvoMain.applyFilter(group);
                }

            }
        }
        else  if(isWelrelorLink(urlString)) {
            String welrelorUrl = getConvoSchemedWelrelorLink(urlString);
            ConvoMain.handleWelrelorLink(welrelorUrl, (Runnable) null, null);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("UrlUtils", "Invalid URL to handle in handleLink: url = " + urlString);
            }
        }
    }

    /**
     * Produces "reply.<citemId>.<citemUid>.<date>", with ".<trackingId>" added only when the
     * tracking id is non-null. For example, ("12","ab","d",null) gives "reply.12.ab.d". Because
     * '.' is also the separator, a field containing a dot shifts the fields of anyone who splits
     * the string on it.
     */
    public static String getReplyCommentLink(String citemId, String citemUid, String date, String trackingId) {
        StringBuilder linkString = new StringBuilder();
        linkString.append(REPLY_PREFIX + CUSTOM_ITEMS_SEPARATOR);
        linkString.append(citemId + CUSTOM_ITEMS_SEPARATOR);
        linkString.append(citemUid + CUSTOM_ITEMS_SEPARATOR + date);
        if (trackingId != null) {
            linkString.append(CUSTOM_ITEMS_SEPARATOR + trackingId);
        }
        return linkString.toString();
    }

    /**
     * Same layout as getReplyCommentLink but starting with "emailReply", which is what
     * isReplyEmailLink detects.
     */
    public static String getReplyEmailCommentLink(String citemId, String citemUid, String date, String trackingId) {
        StringBuilder linkString = new StringBuilder();
        linkString.append(REPLY_EMAIL_PREFIX + CUSTOM_ITEMS_SEPARATOR);
        linkString.append(citemId + CUSTOM_ITEMS_SEPARATOR);
        linkString.append(citemUid + CUSTOM_ITEMS_SEPARATOR + date);
        if (trackingId != null) {
            linkString.append(CUSTOM_ITEMS_SEPARATOR + trackingId);
        }
        return linkString.toString();
    }

    /**
     * Builds "comment.<citemUid>" with no further fields.
     */
    public static String getLikeCommentLink(String citemUid) {
        return COMMENT_PREFIX + CUSTOM_ITEMS_SEPARATOR + citemUid;
    }

    /**
     * The base path is followed by "#title=" and the percent-encoded title. Any exception, such as
     * from a null title or appType, is printed and the method returns null.
     */
    public static String getWelrelorLinkForPost(String resourceId, String appType, String title) {
        try {
            return getWelrelorLinkBase(resourceId, appType) + TITLE_PREFIX +
                    percentEncodeString(title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Without a comment id, the file is addressed by path as base/<fileType>/<fileId>, with
     * "?resource_type=21" added for reply links. With a comment id, the file travels in the query
     * after "?comment=" as "&file=" and "&file_format=". The title goes through
     * HtmlParserUtil.escapeFeedText before percent-encoding.
     */
    public static String getWelrelorLinkForFile(String title, String fileId, String userId,
                                              String appType, String commentId, String fileType, boolean isReplyLink) {
        try {
            String link = getWelrelorLinkBase(userId, appType);
            String editedTitle = title;

            if (TextUtils.isEmpty(commentId)) {
                link = link + "/" + fileType + "/" + fileId;
                if (isReplyLink)
                    link = link + "?resource_type=21";
            } else {
                link = link + "?comment=" + commentId +
                        WELRELOR_LINK_COMMENT_FILE_KEY + fileId + "&file_format=" + fileType;
            }
            editedTitle = HtmlParserUtil.escapeFeedText(editedTitle, true);
            return link + TITLE_PREFIX + percentEncodeString(editedTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The title is the comment text, escaped, with "<br>" removed, wrapped in escaped quotes and
     * preceded by "<display name>: " when a user is given. The whole title is percent-encoded
     * once, after the name is added. For an annotation, the file type and id become path segments
     * before "?comment=". Any exception, such as from a null content span, is printed and the
     * method returns null.
     */
    public static String getWelrelorLinkForComment(Conversation comment, User user) {
        try {
            String title = "";
            String contentTextSpan = comment.getCommentContentTextSpan().toString();
            if (!TextUtils.isEmpty(contentTextSpan)) {
                title = HtmlParserUtil.escapeFeedText(contentTextSpan, true);
            }
            String titlePrefix = TextUtils.isEmpty(title) ? title : title.replaceAll("<br>", "");
            // Length is counted after escaping and "<br>" removal. A 25-character text becomes its
            // first 20 characters plus "...", while 20 characters or fewer are kept whole.
            titlePrefix = titlePrefix.length() > 20 ? titlePrefix.substring(0, 20) + "..." : titlePrefix;
            String authorAndText = percentEncodeString((user != null ? user.getDisplayName() + ": " : "") + quotParsed+titlePrefix+quotParsed);

            String welrelorLinkBase = getWelrelorLinkBase(comment.getResourceId(), Integer.toString(comment.getAppInstanceId()));
            String annotationFormat = null;
            if ((annotationFormat = comment.getAnnotationFileType()) != null) {
                welrelorLinkBase = welrelorLinkBase + "/" + annotationFormat + "/" + comment.getAnnotationFileId();
            }
            return welrelorLinkBase +
                    "?comment=" + comment.getCitemUid() +
                    TITLE_PREFIX + authorAndText;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds prefix/v1/<accountId>/apps/<appType>/<typeString>/<resourceId>. A chat app id is
     * written as app type "6", while the type string is still looked up from the original id.
     * Other ids are used as given, and a null appInstanceId throws.
     */
    private static String getWelrelorLinkBase(String resourceId, String appInstanceId) {
        String appType = appInstanceId;
        if (appInstanceId.equals(ResourceUtils.TYPE_CHAT)){

            appType = "6";
        }
        return Config.getConfig().welrelorLinkPrefix +
                "/v1/" +
                LoginInformation.getCurrentLoginData().getAccountId() +
                "/apps/" +
                appType +
                "/" +
                ResourceUtils.getTypeString(appInstanceId) +
                "/" +
                resourceId;
    }

    public static String getConvoSchemedWelrelorLink(String welrelorLink) {

        if (welrelorLink.startsWith(SCHEME_CONVO +":")) {
            return welrelorLink;
        }
        try {
            String decodedString = null;
            String[] decodedStringSplit = welrelorLink.split("http(s)?:(\\/\\/|\\\\)(s|t)?(links|app|links.gopcs|links.gcp)[0-9]?(.(r)?((app|test|build))[0-9]*)?.(convotest|convo|nitb.gov)(apps|dev)?.(com|pk|net|app)?");
            decodedString = SCHEME_CONVO +":"+decodedStringSplit[1];
            return decodedString;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return welrelorLink;
    }

    /**
     * URLEncoder does form encoding, which turns spaces into '+'. Swapping '+' for "%20" gives
     * URI-style encoding, so "a b" becomes "a%20b", while a literal '+' is already "%2B" and is
     * unaffected. A null input throws.
     */
    public static String percentEncodeString(String stringToEncode) {
        try {
            String encodedString = URLEncoder.encode(stringToEncode, CHARSET);
            encodedString = encodedString.replace("+", "%20");
            return encodedString;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This reverses percentEncodeString: "%20" is first turned into '+', which URLDecoder then
     * reads as a space, so "a%20b" becomes "a b". A raw '+' in the input also becomes a space, and
     * a malformed escape throws IllegalArgumentException.
     */
    public static String percentDecodeString(String stringToDecode) {
        try {
            stringToDecode = stringToDecode.replace("%20", "+");
            return URLDecoder.decode(stringToDecode, CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the text after "#title=" up to and including the next '/', or to the end, and
     * percent-decodes it. For "...#title=Hi%20there" the result is "Hi there". Without "#title="
     * the method returns an empty string.
     */
    public static String getTitleFromWelrelorLink(String welrelorLink) {
        String title = "";
        int titleItemIndex = welrelorLink.indexOf(TITLE_PREFIX);
        int endIndex;
        if (titleItemIndex != -1) {
            titleItemIndex += TITLE_PREFIX.length();
            endIndex = welrelorLink.indexOf("/", titleItemIndex);
            if (endIndex == -1) {
                endIndex = welrelorLink.length();
            } else {
                endIndex++;
            }
            title = welrelorLink.substring(titleItemIndex, endIndex);
            title = percentDecodeString(title);
        }
        return title;
    }

    /**
     * Extracts the quoted user or group id that follows "feed?q=to" or "feed?q=from" in a welrelor link.
     */
    public static String getIdFromWelrelorLink(String welrelorLink) {
        // The whole link is decoded first so the colon and quotes match literally, and the "to"
        // form is preferred over "from". For "...feed?q=from:'42'#title=x", the start moves 2 past
        // the prefix to skip ":'". endIndex is one past '#', so subtracting 2 lands on the closing
        // quote, giving "42".
        String id = "";

        try {
            String decodedWelrelorLink = URLDecoder.decode(welrelorLink, CHARSET);
            int idItemIndex = decodedWelrelorLink.indexOf(ID_TO_PREFIX);
            int prefixLength = ID_TO_PREFIX.length();
            if (idItemIndex == -1) {
                idItemIndex = decodedWelrelorLink.indexOf(ID_FROM_PREFIX);
                prefixLength = ID_FROM_PREFIX.length();
            }
            if (idItemIndex != -1) {
                idItemIndex += prefixLength;
                int endIndex = decodedWelrelorLink.indexOf(TITLE_PREFIX, idItemIndex);
                if (endIndex == -1) {
                    endIndex = decodedWelrelorLink.length();
                } else {
                    endIndex++;
                }
                id = decodedWelrelorLink.substring(idItemIndex + 2, endIndex - 2); // 2 for wrappers
                id = percentDecodeString(id);


            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Wraps getFilterLink in an anchor, so tapping it reaches the FILTER branch of handleLink.
     */
    public static String getFilterHtmlText(String type, String id, String label, String filterText) {
       String filterLink = getFilterLink(type, id, label);
        return "<a href=\"" + filterLink + "\">" + filterText + "</a>";
    }

    /**
     * Gives "FILTER:<type>:<id>", plus ":<label>" when a label is given, for example
     * "FILTER:GROUP:7".
     */
    public static String getFilterLink(String type, String id, String label) {
        String filterLink = "FILTER:" + type + ":" + id;
        if(label != null) {
            filterLink = filterLink + ":" + label;
        }
        return filterLink;
    }

    /**
     * contains does not decode, but an encoded query such as "feed?q=from%3A%27..." still matches
     * because the prefixes stop before the colon.
     */
    public static boolean isUserOrGroupFilter(String url) {
        return isWelrelorLink(url) && (url.contains(ID_FROM_PREFIX) || url.contains(ID_TO_PREFIX));
    }

    /**
     * Turns a feed link into the User (q=from) or Group (q=to) it points at, or returns null.
     * "#rae=1&" is collapsed to "#" first, so a title placed after that fragment parameter is
     * still found as "#title=". When both markers are present, "&ignoreatmention=" ends the id
     * instead of "#title=".
     */
    public static ShareBase getShareBaseWelrelorLink(String welrelorLink, Context context) {
        welrelorLink = welrelorLink.replace("#rae=1&","#");
        String decodedWelrelorLink = UrlUtils.percentDecodeString(welrelorLink);

        int idItemIndex = decodedWelrelorLink.indexOf(ID_FROM_PREFIX);
        if (idItemIndex != -1) {
            int endIndex = decodedWelrelorLink.length();
            if (decodedWelrelorLink.contains(TITLE_PREFIX)) {
                endIndex = decodedWelrelorLink.indexOf(TITLE_PREFIX, idItemIndex);
            }
            if (decodedWelrelorLink.contains("&ignoreatmention=")) {
                endIndex = decodedWelrelorLink.indexOf("&ignoreatmention=", idItemIndex);
            }
            // Skips the prefix with its colon and opening quote. Ending one before the marker
            // drops the closing quote, so "feed?q=from:'42'#title=x" yields "42".
            idItemIndex += "feed?q=from:'".length();
            endIndex = endIndex - 1;
            String id = decodedWelrelorLink.substring(idItemIndex, endIndex);
            User user = null;
            // Ids shaped like email addresses are looked up by email and others by id. An unknown
            // user falls through to the final null.
            if(ValidationUtils.isValidEmailAddress(id)) {
                user =  ConvoInstanceFactory.getInstance(context).
                        getUserManager().
                        getUserFromEmail(id);
            } else {
                user = ConvoInstanceFactory.getInstance(context).
                        getUserManager().
                        getUserFromId(id);
            }
            if(user != null) {
                return user;
            }
        } else {
            idItemIndex = decodedWelrelorLink.indexOf(ID_TO_PREFIX);
            if (idItemIndex != -1) {
                int endIndex = decodedWelrelorLink.indexOf(TITLE_PREFIX, idItemIndex);
                // A group link without "#title=" returns null rather than reading to the end of
                // the string.
                if (endIndex == -1) {
                    return null;
                }
                idItemIndex = idItemIndex + "feed?q=to:'".length();
                endIndex = endIndex - 1;
                String id = decodedWelrelorLink.substring(idItemIndex, endIndex);
                Group group = ConvoInstanceFactory.getInstance(context).
                        getGroupManager().
                        getGroupFromId(id);
                // An id that matches no group is retried as a group name.
                if(group == null) {
                    group = ConvoInstanceFactory.getInstance(context).
                            getGroupManager().
                            getGroupFromName(id);
                }
                return group;
            }
        }
        return null;
    }

    // Replaces an invalid chat file URL with the file path built from the chat id and file name
    public static void verifyChatFileUrl(Chat chat, ChatMessage message) {

        MessageFileInfo messageFileInfo = message.getFileInfo();
        // A message without file info is left alone. The info object is changed in place, so
        // anyone holding it sees the new URL.
        if(messageFileInfo != null  &&  !HtmlParserUtil.isValidUrl(messageFileInfo.getFileURL())) {
            String chatFileURL = FileUtils.getFilePath(chat.getChatId(), messageFileInfo.getOriginalName(), 6);
            messageFileInfo.setFileURL(chatFileURL);
        }
    }


    public static String getUrlFirstPart(String url){
        String[] tokens = url.substring(url.lastIndexOf('/') + 1).split("\\.");
        if(tokens != null && tokens.length > 0){
            return tokens[0];
        }
        return "";
    }

    /**
     * When the login failure data has a non-empty app server host, only that host's first label is
     * returned. Otherwise the result is the configured domain followed by the web_socket_con
     * string resource, formatted with the domain's first label.
     */
    public static String getUrlFirstPart(Context context){
        if(LoginInformation.getCurrentLoginResponse().getLogInFailureData() != null && LoginInformation.getCurrentLoginResponse().getLogInFailureData().getAppServerHost(context) != null
                && !TextUtils.isEmpty(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getAppServerHost(context))) {
            String url = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getAppServerHost(context);
            return getUrlFirstPart(url);
        } else {
            return Config.getConfig().domain + context.getResources().getString(R.string.web_socket_con, getUrlFirstPart(Config.getConfig().domain));
        }
    }
}
