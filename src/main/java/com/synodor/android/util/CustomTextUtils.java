/*
 * Converts user text into the HTML the server stores for posts and chats: escaping, emoji and link
 * parsing, newline handling, and anchors for @mentions and #hashtags. The anchors point at
 * "convo:/v1/ACCOUNT/feed" query links or at comment paths. Mentions come from two sources.
 * Plain-text offsets carried by ShareBase items are applied in sequence, tracking how far earlier
 * anchors shifted the text. Spans in an Editable are swapped for "#ConvoAtmentionN#" placeholders,
 * so the escaping and parsing steps cannot alter the anchors, and are swapped back at the end.
 * Many helpers read the account id from the current login data, so a login must exist.
 */
package com.synodor.android.util;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class CustomTextUtils {
    private static final String TAG = "CustomTextUtils";
    /**
     * Splits on HtmlParserUtil's space/newline regex and lets it turn recognized links into
     * anchors.
     */
    public static String appendLinks(String messageStr){
        return HtmlParserUtil.parseLinksInMessage(messageStr, HtmlParserUtil.SPACE_NEWLINE_SPLIT_REGEX);
    }


    /**
     * User input is HTML-escaped before links are added, so the inserted anchors stay markup
     * rather than escaped text.
     */
    public static String formatTextForPost(String prefix, String messageStr, boolean isUserInput){
        messageStr = messageStr.trim();
        if(messageStr == null || messageStr.length() == 0)
            return "";
        messageStr = HtmlParserUtil.parseEmojisInMessage(prefix,messageStr);
        messageStr = appendLinks(isUserInput?TextUtils.htmlEncode(messageStr):messageStr);
        // Newlines become <br>, one whitespace character on either side of each <br> is dropped,
        // and leading and trailing runs of <br> are removed. For example, " a \n b " trims to "a
        // \n b" and ends as "a<br>b".
        return messageStr.replaceAll("\n", "<br>").replace("&#10;","<br>").replaceAll("<br>\\s","<br>").replaceAll("\\s<br>","<br>").replaceAll("^( *(<br>)+ *)","").replaceAll("( *(<br>)+ *)$","");
    }

    /**
     * Share type 1 queries by unique id with "to:". Any other type is cast to User and queried by
     * email with "from:", so those items must be User instances. URLEncoder writes spaces as "+",
     * so the name "Ann Lee" gives the fragment "#title%3D%40Ann+Lee". Returns "" if encoding
     * fails.
     */
    public static String getMentionLink(ShareBase shareItem){
        String returnMentionlink = "";
        String mentionFinalString = "";

        mentionFinalString = shareItem.getDisplayName();

        String serverName = "convo:/v1/"+LoginInformation.getCurrentLoginData().getAccountId()+"/feed?q=";
        try {
            if(shareItem.getShareType() == 1) {
                serverName += URLEncoder.encode("to:\"" + shareItem.getUniqueId() + "\"", "utf-8");
            } else {
                serverName += URLEncoder.encode("from:\"" + ((User) shareItem).getEmail() + "\"","utf-8");
            }
            serverName += "#"+URLEncoder.encode("title=@"+mentionFinalString,"utf-8");
            returnMentionlink = serverName;
        } catch (UnsupportedEncodingException e) {
            returnMentionlink="";
        }
        return returnMentionlink;

    }
    /**
     * Replaces every occurrence of "@" followed by the html-encoded display name
     * with an anchor pointing to the feed link of the mentioned share item.
     * Returns an empty string if the link could not be encoded.
     */

    static public String addMentionLinks(String messageStr, ShareBase shareBase){
            String returnStr = messageStr;
            String mentionLinkString = "";
            String mentionFinalString = shareBase.getDisplayName();

            String encodedMentionFinalString = TextUtils.htmlEncode(mentionFinalString);

            // Searches for the escaped name, so the message must already be HTML-escaped; the
            // title inside the link uses the raw name.
            int startIts = returnStr.indexOf("@" + encodedMentionFinalString);
            int prevStartIts = startIts;

            while (startIts != -1) {
                    String serverName = "convo:/v1/" + LoginInformation.getCurrentLoginData().getAccountId() + "/feed?q=";
                    try {
                        if (shareBase.getShareType() == 1) {
                            serverName += URLEncoder.encode("to:\"" + shareBase.getUniqueId() + "\"","utf-8");
                        } else {
                            serverName += URLEncoder.encode("from:\"" + ((User) shareBase).getEmail() + "\"","utf-8");
                        }
                        serverName += "#"+URLEncoder.encode("title=@"+mentionFinalString,"utf-8");
                        mentionLinkString = serverName;
                    } catch (UnsupportedEncodingException e) {
                        return "";
                    }
                    mentionLinkString = "<A href=\"" + mentionLinkString+"\" >" + "@" + encodedMentionFinalString + "</A>";

                returnStr = returnStr.substring(0, prevStartIts) + mentionLinkString + returnStr.substring(startIts + encodedMentionFinalString.length() + 1);
                // The next search starts at the end of the inserted anchor. The anchor itself
                // contains "@name", so the same mention is never wrapped twice.
                prevStartIts = returnStr.indexOf("@" + encodedMentionFinalString, startIts + mentionLinkString.length());
                startIts = prevStartIts;
            }

        return returnStr;
    }

    /**
     * The link is completed by HtmlParserUtil, but message is inserted as given, so callers escape
     * it first, as getAtMentionReplacedString does.
     */
    static public String createSimpleLink(String link,String message){
        return getAnchorTagStart(link) + message+ getAnchorTagEnd();
    }
    static public String getAnchorTagStart(String link){
        return "<a href=\"" + HtmlParserUtil.partialToCompleteUrl(link) + "\">";
    }
    static public String getAnchorTagEnd(){
        return "</a>";
    }
    /**
     * Account prefix, then the comment path from getEncodedURL, then "#title=" and the item uid.
     */
    static public String createViewThreadLink(Conversation chat){
        String linkPrefix = "convo:/v1/" + LoginInformation.getCurrentLoginData().getAccountId();
        String apiLink = getEncodedURL(chat.getResourceId(),chat.getResourceLink().getCollaborationInfo().getRepliedToCommentId(), Integer.toString(chat.getAppInstanceId()));
        linkPrefix += apiLink;
        String title = "#title="+chat.getCitemUid();
        return linkPrefix+title;
    }

    /**
     * Takes the account id from the current login and every other field from the share item.
     */
    public static String createAtMentionLink(String link,ShareBase shareBase, boolean ignoreAtmention){
        return createAtMentionLink(link, shareBase.getUniqueId(), shareBase.getEmail(), shareBase.getDisplayName(),
                LoginInformation.getCurrentLoginData().getAccountId(), shareBase.getShareType(), ignoreAtmention);
    }

    /**
     * The display text is HTML-escaped for the anchor body; any exception leaves the result as "".
     */
    public static String createAtMentionLink(String link, String uniqueId, String email,
                                             String displayName, String accountId, int shareType,
                                             boolean ignoreAtmention) {

        String msgLink = "";
        try {
            String encodedMentionFinalString = TextUtils.htmlEncode(link);
            msgLink = createAtMentionWelrelorLink(uniqueId, email, displayName, accountId,
                                                        shareType, ignoreAtmention);
            msgLink = "<A href=\"" + msgLink + "\" >" + encodedMentionFinalString + "</A>";
        } catch (Exception e) {
        }
        return msgLink;
    }

    /**
     * Share type 1 uses "to:" and every other type "from:", both with the unique id; the email
     * appears only in the log message. ignoreAtmention adds "&ignoreatmention=1" only for types
     * other than 1. Spaces in the title become "%20", so "Ann Lee" gives "#title%3D%40Ann%20Lee".
     * On an encoding failure, the string built so far is returned.
     */
    public static String createAtMentionWelrelorLink(String uniqueId, String email,
                                                   String displayName, String accountId,
                                                   int shareType, boolean ignoreAtmention) {
        String msgLink = null;
        try {
            msgLink = "convo:/v1/" + accountId + "/feed?q=";
            if (shareType == 1) {
                msgLink += URLEncoder.encode("to:\"" + uniqueId + "\"", "utf-8");
            } else {
                msgLink += URLEncoder.encode("from:\"" + uniqueId + "\"", "utf-8");
                if (ignoreAtmention)
                    msgLink += "&ignoreatmention=1";
            }
            msgLink += "#" + URLEncoder.encode("title=@" + displayName, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Exception while creating welrelor link with data:recipientId:" + uniqueId + ",recipientEmail:" + email + ",fullName:" + displayName + ",accountId:" + accountId + ",shareType" + shareType + ",isReply:" + ignoreAtmention, e);
        }

        return msgLink;
    }

    /**
     * newText stays "" when nothing was replaced; prevAddedTextLength is the number of characters
     * the replacement added.
     */
    public static class AtMentionReturn{
        AtMentionReturn(){}
        public String newText="";
        public int prevAddedTextLength=0;
    }
    /**
     * start and length locate the mention in the text before any anchors were added.
     * prevAddedTextLength, the total growth from earlier anchors, shifts them into the current
     * text, so mentions must be applied in ascending order of start.
     */
    public static AtMentionReturn addMentionLinks(String existingText,ShareBase shareBase,int start, int length,String resourceId,String commentId,String appInstanceId,Integer prevAddedTextLength){
        AtMentionReturn amr = new AtMentionReturn();
        String returnStr = existingText;
        String mentionFinalString = shareBase.getDisplayName();

        TextUtils.htmlEncode(mentionFinalString);
        try {
            // For example, "hi @Bo x" with start 3, length 3 and no earlier growth gives "@Bo". An
            // anchor of 40 characters then records growth 37, which shifts the next mention by 37.
            String atMentionText = returnStr.substring(start + prevAddedTextLength, start + prevAddedTextLength + length);
            String encodedAtMentionText = TextUtils.htmlEncode(atMentionText);

            int startIts = start + prevAddedTextLength;
            if (startIts != -1) {
                String serverName = "convo:/v1/" + LoginInformation.getCurrentLoginData().getAccountId();
                // With all three ids, the link points at the comment through getEncodedURL.
                // Otherwise it is a feed query built as in getMentionLink, with the same User cast
                // for types other than 1.
                if(resourceId!=null && commentId !=null && appInstanceId != null ){
                    serverName += getEncodedURL(resourceId,commentId,appInstanceId);
                }else{
                    serverName += "/feed?q=";
                    if (shareBase.getShareType() == 1) {
                        serverName += URLEncoder.encode("to:\"" + shareBase.getUniqueId() + "\"", "utf-8");
                    } else {
                        serverName += URLEncoder.encode("from:\"" + ((User) shareBase).getEmail() + "\"", "utf-8");
                    }
                }

                serverName += "#" + URLEncoder.encode("title=@" + mentionFinalString, "utf-8");
                String textWithAtMentionLinks = "<A href=\"" + serverName + "\" >" + encodedAtMentionText + "</A>";
                amr.prevAddedTextLength = textWithAtMentionLinks.length() - atMentionText.length();
                amr.newText = returnStr.substring(0, startIts) + textWithAtMentionLinks + returnStr.substring((startIts + atMentionText.length()));
            }
        }catch (Exception e){}

        return amr;
    }

    /**
     * The message is first formatted as an escaped comment, so each ShareBase's index and length
     * must refer to that formatted text. Only the item whose unique id equals eventInstigatorEmail
     * gets the comment-path link; the others get feed links.
     */
    public static String htmlEncodeAtMentions(String messageStr,List<ShareBase> shareBases,String resourceId,String commentId,String appInstanceId,String eventInstigatorEmail){
        String returnStr =  formatTextForPost("Comment",messageStr, true);
        Integer prevAddedTextLength = new Integer(0);
        for (ShareBase shareBase:shareBases){
            boolean same = shareBase.getUniqueId().equals(eventInstigatorEmail);
            AtMentionReturn amr = addMentionLinks(returnStr, shareBase, shareBase.getIndex(), shareBase.getLength(),
                    (same?resourceId:null),(same?commentId:null),(same?appInstanceId:null),prevAddedTextLength);
            // Skipping empty results keeps both the text and the running growth unchanged when a
            // mention could not be linked.
            if(!amr.newText.isEmpty()){
                returnStr = amr.newText;
                prevAddedTextLength+=amr.prevAddedTextLength;
            }
        }
        return returnStr;
    }

    /**
     * Maps "4", "6", "12" and "8" to fixed API paths; any other id adds no path prefix. For "4"
     * with resource "r" and comment "c", the result is "/apps/4/links/r?comment=c". For "8", the
     * resource id must hold two comma-separated parts: "a,b" gives
     * "/apps/3/lists/a/tasklists/b?comment=c".
     */
    public static String getEncodedURL(String resourceId,String commentId,String appInstanceId){
        String apiPath = "";
        if(appInstanceId.equals("4")) {
            apiPath = "/apps/4/links/";
        }else if(appInstanceId.equals("6")) {
            apiPath = "/apps/6/notes/";
        }else if(appInstanceId.equals("12")) {
            apiPath = "/apps/14/milestones/";
        }else if(appInstanceId.equals("8")) {
            String[] resourceIds = resourceId.split(",");
            apiPath = "/apps/3/lists/";
            resourceId = resourceIds[0]+"/tasklists/"+resourceIds[1];
        }
        apiPath += resourceId+"?comment="+commentId;
        return apiPath;
    }


    /**
     * Case-sensitive: only uppercase "<BR>" becomes a space, so "a<BR>b" gives "a b" while "<br>"
     * is left alone.
     */
    public static String getPlainText(String textWithHtmlTags){
        String returnText = "";
        Pattern p = Pattern.compile("<BR>");
        Matcher m = p.matcher(textWithHtmlTags);
        returnText =  m.replaceAll(" ");
        return returnText;
    }

    public static String getAtMentionLinkedString(String message,Map<String, String> atMentionsLinksMap){
        for (Map.Entry<String, String> entry : atMentionsLinksMap.entrySet()) {
            // Literal replacement; the closing "#" in each placeholder keeps "#ConvoAtmention1#"
            // from matching inside "#ConvoAtmention10#".
            message = message.replace(entry.getKey(), entry.getValue());
        }
        return message;
    }

    static public class AtmentionReplacedStringAndMap{
        public AtmentionReplacedStringAndMap(String message,Map<String, String> atMentionsLinksMap){
            this.message=message;
            this.atMentionsLinksMap=atMentionsLinksMap;
        }
        public String message;
        public Map<String, String> atMentionsLinksMap;
    }
    /**
     * Works on a copy, so the caller's Editable is unchanged. Both span arrays are read before any
     * replacement. SpannableStringBuilder.replace shifts the remaining spans, so later
     * getSpanStart calls still give current positions.
     */
    public static AtmentionReplacedStringAndMap getAtMentionReplacedString(Editable editable,String resourceId,String commentId,
                                                                           String appInstanceId,String eventInstigatorEmail){

        Map<String, String> atMentionsLinksMap = new HashMap<String, String>();
        SpannableStringBuilder builder = new SpannableStringBuilder(editable);
        URLSpan[] urlSpans = builder.getSpans(0, editable.length(), URLSpan.class);
        MultiAutoCompleteTextView.Span[] spans = builder.getSpans(0, editable.length(), MultiAutoCompleteTextView.Span.class);

        for (int i =0 ;i < spans.length;i++) {
            MultiAutoCompleteTextView.Span sb = spans[i];
            if(sb.getInstance()!=null && sb.getInstance() instanceof  ShareBase){
                // Uses the span's array index; URL spans are offset by spans.length, so no two
                // placeholders share a key.
                String placeHolder = "#ConvoAtmention"+ Integer.toString(i) + "#";
                ShareBase shareBase = (ShareBase) sb.getInstance();
                // With no instigator email, no mention gets the ignoreatmention flag.
                boolean same  = eventInstigatorEmail !=null && shareBase.getUniqueId().equals(eventInstigatorEmail);

                atMentionsLinksMap.put(placeHolder,CustomTextUtils.createAtMentionLink(builder.subSequence(builder.getSpanStart(sb), builder.getSpanEnd(sb)).toString(), shareBase,same));
                builder.replace(builder.getSpanStart(sb), builder.getSpanEnd(sb), placeHolder);
            }
        }
        for (int i = 0; i < urlSpans.length; i++) {
            URLSpan sb = urlSpans[i];
            String placeHolder = "#ConvoAtmention" + Integer.toString(spans.length+i) + "#";
            int start = builder.getSpanStart(sb);
            int end = builder.getSpanEnd(sb);
            // A span detached by an earlier replacement reports -1 and is skipped.
            if(start <=-1 || end<=-1){
                continue;
            }
            String title = builder.subSequence(start,end).toString();
            // Skips empty URLs and URL spans overlapping a mention, whose text now holds a
            // placeholder.
            if(sb.getURL() == null || sb.getURL().trim().equals("") || title.contains("#ConvoAtmention")){
                continue;
            }

            // Both URL and title are escaped here because createSimpleLink inserts them as given.
            atMentionsLinksMap.put(placeHolder,CustomTextUtils.createSimpleLink(TextUtils.htmlEncode(sb.getURL()), TextUtils.htmlEncode(title)));
            builder.replace(builder.getSpanStart(sb), builder.getSpanEnd(sb), placeHolder);
        }
        return new AtmentionReplacedStringAndMap(builder.toString(),atMentionsLinksMap);
    }

    /**
     * Splits on single spaces and newlines. Each token that starts with "#" and is longer than one
     * character is replaced everywhere it appears as a whole whitespace-delimited word.
     */
    public static String addLinksForHashTags(String existingText) {
        String returnStr = new String(existingText);
        String[] tags = returnStr.split(" |\n");
        for (int i = tags.length -1; i >= 0; --i) {
            String tag = tags[i].trim();
            if (!TextUtils.isEmpty(tag) && tag.startsWith("#") && (tag.length() > 1)) {
                try {
                    String link = createHashTagLink(tag);
                    if (!TextUtils.isEmpty(link)) {
                        // The lookarounds stop "#a" from matching inside "#ab" or "x#a", and
                        // quoting keeps regex characters in the tag literal. A repeated tag finds
                        // nothing on its second pass, because the inserted "#a" sits between ">"
                        // and "<".
                        returnStr = returnStr.replaceAll("(?<!\\S)" + Pattern.quote(tag) + "(?!\\S)", Matcher.quoteReplacement(link));
                    }
                }   catch (Exception e) {

                }
            }
        }
        return returnStr;
    }

    /**
     * For example, "#news" gives href "convo:/v1/ACCOUNT/feed?q=tag%3Anews#rae=1&title=Tag%3Anews"
     * and anchor text "#news"; only the anchor text is HTML-escaped. Any failure returns "".
     */
    public static String createHashTagLink(String tag) {
        String msgLink = "";
        try {
            if (tag.startsWith("#")) {
                tag = tag.substring(1);
            }
            String encodedTag = TextUtils.htmlEncode(tag);
            String serverHashTagLink = "";
            serverHashTagLink += "convo:/v1/" + LoginInformation.getCurrentLoginData().getAccountId() + "/feed?q=";
            serverHashTagLink += URLEncoder.encode("tag:" + tag, "utf-8");
            serverHashTagLink += "#rae=1&title=" + URLEncoder.encode("Tag:" + tag, "utf-8").replaceAll("\\+", "%20");
            msgLink = serverHashTagLink;
            msgLink = "<A href=\"" + msgLink + "\" >" + "#" + encodedTag + "</A>";
        } catch (Exception e) {
            msgLink="";
        }
        return msgLink;
    }

    static public String getParsedMessageForChat(Editable editable){
        CustomTextUtils.AtmentionReplacedStringAndMap replacedStringAndMap = CustomTextUtils.getAtMentionReplacedString(
                        (editable.length()>999? (Editable) editable.subSequence(0, 999) :editable),null,null,null,null);
        String message = replacedStringAndMap.message.trim();
        // Emoji parsing, escaping and link parsing see only placeholders in place of mentions and
        // URL spans, so the anchors restored last are neither escaped nor relinked.
        message = HtmlParserUtil.parseEmojisInMessage("Chat", message);
        message =  HtmlParserUtil.getEscapedString(message);
        message = HtmlParserUtil.parseLinksInMessage(message);
        return CustomTextUtils.getAtMentionLinkedString(message, replacedStringAndMap.atMentionsLinksMap);
    }
    /**
     * Decomposes with NFKD and drops combining marks, modifier letters and modifier symbols, so
     * "Café" becomes "Cafe". The ASCII round trip then turns any remaining non-ASCII character
     * into "?". On an exception, the input is returned unchanged.
     */
    public static String removeUnicode(String nameText){
        String returnText=nameText;
        String normalized = Normalizer.normalize(nameText, Normalizer.Form.NFKD);
        Pattern pattern = null;
        pattern = Pattern.compile("[\\p{InCombiningDiacriticalMarks}\\p{IsLm}\\p{IsSk}]+");
        try{
            Matcher m = pattern.matcher(normalized);
            nameText = m.replaceAll("");
            returnText= new String((nameText.getBytes("ascii")),"ascii");
        }catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }

        return returnText;
    }

    /**
     * Jsoup drops the tags and returns the visible text with whitespace normalized.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }



}
