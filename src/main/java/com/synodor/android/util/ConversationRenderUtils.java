/*
 * Turns conversation data into display text: a relative time label, a header of author, time and
 * action links parsed from HTML into a Spannable, and comment HTML rewritten into the tag subset
 * Html.fromHtml renders, with lists flattened into numbered or bulleted lines, paragraphs turned
 * into breaks and rgb() colours turned into hex. Header links encode an action and ids as
 * dot-separated strings such as "like.<resourceId>.<uid>", and the two parse methods split such
 * strings back on the dots. The image getter used by formatForRendering is cached in a static
 * field on its first call and keeps the Context passed at that time. computeImageSize writes its
 * chosen size back into the conversation's display properties rather than returning it.
 */
package com.synodor.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.onegravity.rteditor.spans.BackgroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for rendering conversations and comment text.
 */
public class ConversationRenderUtils {
    /**
     * Created once, on the first formatForRendering call; it captures that call's Context, so
     * every later call loads drawables through the first Context.
     */
    private static Html.ImageGetter imgGetter;


    /**
     * Formats the time for a conversation
     *
     * @param conversation The conversation to be formatted.
     * @return The formatted string
     */
    public static String formatTime(Conversation conversation) {
        String crSnippet = TimeUtils.getTimeStampForCommentTime(conversation.getCreationTimestamp());

        // Only the exact text "0 minutes ago" is relabelled; any other wording of a zero interval
        // passes through unchanged.
        if (crSnippet.equals("0 minutes ago"))
            crSnippet = "Just now";

        if (conversation.isReplied())
            crSnippet = "replied " +  crSnippet;
        // In either edited case the whole label is replaced by "edited " plus the update time, so
        // the "replied" prefix and the creation time are discarded.
        if (conversation.isEdited() && conversation.isReplied())
            crSnippet = "edited " + TimeUtils.getTimeStampForCommentTime(conversation.getUpdateTimestamp());
        else if (conversation.isEdited())
            crSnippet = "edited " + TimeUtils.getTimeStampForCommentTime(conversation.getUpdateTimestamp());

        return crSnippet;
    }


    /**
     * Formats a comment header.
     *
     * @param context
     * @param conversation The conversation to be rendered.
     * @param user         The user object for the conversation creator
     * @return
     */
    public static Spannable formatForRendering(final Context context, Conversation conversation, User user,
                                               boolean showReplyLink, boolean hideThreadLink, boolean isHiddenThread, final int position) {
        // HTML-encoding the name makes a name such as "A<b>" render literally instead of being
        // parsed as a tag; a null user gets "Unknown User" and, below, no links at all.
        String usr = user != null ? TextUtils.htmlEncode(user.getDisplayName().trim()) : "Unknown User";
        String crSnippet = formatTime(conversation);
        String html = "";

        String like = "Like";
        if (conversation.getLikeInfo() != null && conversation.getLikeInfo().likedByMe)
            like = "Unlike";
        // Maps the source "like_comment.png" to the like icon and any other source to a
        // transparent drawable; bounds are set to the intrinsic size because Html.fromHtml lays
        // out an image from the bounds of the drawable it gets back.
        if( imgGetter == null ) {
            imgGetter = new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String source) {
                    int resource = R.drawable.transparent;
                    if (source.equals("like_comment.png")) {
                        resource = R.drawable.like_comment ;
                    }

                    LevelListDrawable img = new LevelListDrawable();

                    Drawable d = context.getResources().getDrawable(resource);
                    img.addLevel(0, 0, d);
                    img.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                    return img;
                }
            };
        }
        // With a user, the header is "name, time" followed by links, each preceded by a
        // non-breaking-space-wrapped DOT_SEPARATOR.
        if (user != null) {
            html = usr + ", " + crSnippet;
            if (showReplyLink) {
                html += " &nbsp" + Constants.DOT_SEPARATOR + "&nbsp <a href=\"" + UrlUtils.getReplyCommentLink(
                        conversation.getResourceId(), conversation.getCitemUid(), user.getUserId(), null)
                        + "\"> Reply </a>";
            }
            // The href has the form "like.<resourceId>.<uid>", which
            // getConversationLinkDataFromConversationLink splits on dots: "like.r7.c3" gives
            // resource "r7" and conversation "c3". An id containing a dot would shift those
            // indices.
            html += " &nbsp" + Constants.DOT_SEPARATOR + "&nbsp <a  href=\"like." + conversation.getResourceId() + "."
                    + conversation.getUid() + "\"> " + like + " </a>";
            // The count link appears only when there is at least one like, showing the like icon
            // and the number.
            if (conversation.getLikeInfo() != null && conversation.getLikeInfo().likesCount > 0) {
                html += " &nbsp" + Constants.DOT_SEPARATOR + "&nbsp <a href=\"count." + conversation.getUid() + "."
                        + conversation.getResourceId() + "\">" +
                                     "<img src =" + "'like_comment.png'" + "/>" + "&nbsp;"
                                     + Integer.toString(conversation.getLikeInfo().likesCount) + "</a> ";
            }
            // The thread toggle shows only for replied conversations when not suppressed; it reads
            // "Hide Thread" with action hide_thread while the thread is shown and "View Thread"
            // with view_thread when hidden, and &nbsp; keeps each label on one line.
            if (!hideThreadLink && conversation.isReplied()) {
                String threadStatus;
                String linkAction;
                if (!isHiddenThread) {
                    linkAction = "hide_thread";
                    threadStatus = "Hide&nbsp;Thread";
                } else {
                    linkAction = "view_thread";
                    threadStatus = "View&nbsp;Thread";
                }
                String link = linkAction + "." + conversation.getResourceId() + "." + conversation.getCitemUid();
                html += " &nbsp" + Constants.DOT_SEPARATOR + "&nbsp <a  href=\"" + link + "\"> " + threadStatus + " </a>";
            }
        } else {
            html = usr + ", " + crSnippet;
        }

        // The cast relies on fromHtml returning a mutable spannable object, which the loop below
        // needs to add spans.
        Spannable spannedHtml = (Spannable) Html.fromHtml(html, imgGetter, null);
        //remove the underline from the link tag
        URLSpan[] uSpans = spannedHtml.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan uSpan : uSpans) {
            int start = spannedHtml.getSpanStart(uSpan);
            int end = spannedHtml.getSpanEnd(uSpan);
            // The URLSpan is left in place so the link stays clickable; this extra span only turns
            // the underline off across the link's range.
            UnderlineSpan empty = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setUnderlineText(false);
                }
            };
            spannedHtml.setSpan(empty, start, end, 0);

        }
        return spannedHtml;
    }


    public static String formatNoteContent(String noteContent) {
        // Only these exact empty-paragraph sequences are removed; paragraphs with any content,
        // attributes or whitespace stay.
        noteContent = noteContent.replaceAll("<p><strike><u></u></strike></p><strike><u></u></strike>", "");
        noteContent = noteContent.replaceAll("<p></p>", "");

        return noteContent.toString();
    }

    /**
     * Formats comment text.  This includes server and local.
     *
     * @param text The Html text to be rendered.
     * @return The formatted html string.
     */
    public static String formatCommentTextForRendering(String text) {

        // Only one trailing lowercase "<br>" is trimmed, so the rendered comment does not end in a
        // blank line.
        if (text.endsWith("<br>"))
            text = text.substring(0, text.length() - 4);

        //Replacing OL with number values
        Pattern pattern = Pattern.compile("<ol>(.*?)</ol>", Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(text);

        String olString = "";

        while (matcher.find()) {

            Pattern pat = Pattern.compile("<li>(.*?)</li>", Pattern.CASE_INSENSITIVE);
            Matcher mat = pat.matcher(matcher.group(0));
            olString = "";
            int num = 1;
            while (mat.find()) {
                // Numbers each item from 1: "<ol><li>a</li><li>b</li></ol>" becomes "1.
                // a</li><br>2.  b</li><br>", and the leftover </li> tags are stripped later.
                olString = (olString + mat.group(0).replace("<li>", num + ".  ") + "<br>").replace("</p>", "");
                num++;
            }

            // The replacement changes the text's length and offsets, so the matcher is reset onto
            // the rebuilt text; the replaced list no longer contains <ol>, so the rescan from the
            // start cannot match it again.
            text = new SpannableStringBuilder(text).replace(matcher.start(), matcher.end(), olString).toString();
            matcher.reset(text);
        }

        //Replacing UL with bullet point values
        pattern = Pattern.compile("<ul>(.*?)</ul>", Pattern.CASE_INSENSITIVE);

        matcher = pattern.matcher(text);

        String ulString = "";

        while (matcher.find()) {

            Pattern pat = Pattern.compile("<li>(.*?)</li>", Pattern.CASE_INSENSITIVE);
            Matcher mat = pat.matcher(matcher.group(0));
            ulString = "";
            while (mat.find()) {
                // Same as the ordered case, but each item gets the entity prefix instead of a
                // number.
                ulString = (ulString + mat.group(0).replace("<li>", "&#149" + " ") + "<br>").replace("</p>", "");
            }

            text = new SpannableStringBuilder(text).replace(matcher.start(), matcher.end(), ulString).toString();
            matcher.reset(text);
        }
        // Replace OL/UL tags

        String replacedString = text.replaceAll("</li>", "").replaceAll("<li>", "").replaceAll("</ol>", "").replaceAll("<ol>", "").replaceAll("<ul>", "").replaceAll("</ul>", "").replaceAll("<P ALIGN=\"LEFT\">", "").replaceAll("<p>", "").replaceAll("</[p|P]>", "<br>")
                .replaceAll("style=\"color:", "color=\"").replaceAll(";\">", "\">").replaceAll("li>", "").replaceAll("ol>", "").replaceAll("<p></p>", "").replaceAll("span", "font");

        // When the whole string is wrapped in one p or div, the opening tag up to its first '>'
        // and the last four characters are cut: "<p class=x>hi</p>" (17 chars) gives startFont "<p
        // class=x" (10) and substring(11, 13) "hi". The length checks keep the substring bounds
        // valid.
        if ((replacedString.toLowerCase().endsWith("</p>") && replacedString.toLowerCase().startsWith("<p")) ||
                (replacedString.toLowerCase().endsWith("</div>") && replacedString.toLowerCase().startsWith("<div"))) {
            String startFont = replacedString.split(">")[0];
            if (startFont.length() > 0 && startFont.length() + 1 < replacedString.length() - 4 && replacedString.length() - 4 > 0)
                replacedString = replacedString.substring(startFont.length() + 1, replacedString.length() - 4);
            replacedString = replacedString.replace("<p>", "");
            replacedString = replacedString.replace("</p>", "");
        }

        // Convert rgb(r, g, b) colors to hex
        Pattern p = Pattern.compile("rgb\\(\\s*(?:(\\d{1,3})\\s*,?\\s*){3}\\)");
        Matcher m = p.matcher(replacedString);
        while (m.find()) {
            String[] colorValues = m.group().split("rgb\\(");
            String rgbValue = colorValues[1].replace(")", "").replaceAll("\\s", "");
            String[] rgb = rgbValue.split(",");
            String formattedHex = String.format("#%02x%02x%02x", Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));

            replacedString = replacedString.replace(m.group(), formattedHex);

        }

        // When the text still ends in a p closing fragment, every "p>" sequence in it is removed,
        // not just the last.
        replacedString = replacedString.endsWith("p>") ? replacedString.replaceAll("p>", "") : replacedString;

        return replacedString;
    }


    /**
     * Same as below but only controlled by the conversation passed in
     *
     * @param conversation
     * @return
     */
    public static Spannable formatTextForRendering(Conversation conversation, boolean showLinkedUsers) {
    	// Passes showLinkedUsers through as the isFeedText flag and always asks for the underline
    	// change.
    	return formatTextForRendering(conversation.getCommentText(), showLinkedUsers, true);
    }
    
    /**
     * Formats html comment text. If isFeedText is true the text is escaped as feed text,
     * otherwise it is formatted as comment text and, if modifyTrimFont is set, link
     * underlines are removed.
     *
     * @param text
     * @param isFeedText
     * @param modifyTrimFont
     * @return
     */
    public static Spannable formatTextForRendering(String text, boolean isFeedText, boolean modifyTrimFont) {

        // Feed text is escaped by HtmlParserUtil; anything else goes through
        // formatCommentTextForRendering. Wrapping in a SpannableStringBuilder gives a copy whose
        // spans can be changed.
        Spanned spannedText = Html.fromHtml(isFeedText? HtmlParserUtil.escapeFeedText(text, false): formatCommentTextForRendering(text));
        Spannable newSpannable = new SpannableStringBuilder(spannedText);

        if (!isFeedText && modifyTrimFont) {
			//remove the underline from the link tag
			URLSpan[] uSpans = newSpannable.getSpans(0, newSpannable.length(), URLSpan.class);
			for (URLSpan uSpan : uSpans) {
				int start = newSpannable.getSpanStart(uSpan);
				int end = newSpannable.getSpanEnd(uSpan);

				// Each URLSpan is removed and replaced by a URLSpanNoUnderline built from the same
				// URL over the same range, so every link keeps exactly one span and is drawn
				// without an underline.
				newSpannable.removeSpan(uSpan);
				URLSpanNoUnderline noUnderline = new URLSpanNoUnderline(uSpan.getURL());
				newSpannable.setSpan(noUnderline, start, end, 0);

			}
        }

        return newSpannable;
    }

    /**
     * Highlights the string passed in from the selection start and end strings.
     *
     * @param htmlToFormat The html string containing the selection markers.
     * @return The text with the markers removed and the selected region highlighted.
     */
    public static Spannable formatHighlightCommentSnippetText(String htmlToFormat) {

        // The selection markers are located in the rendered text, removed, and the
        // region between them is highlighted.
        Spannable newSpannable = formatTextForRendering(htmlToFormat, false, true);


        // The markers are found in the rendered plain text, not in the HTML, so offsets refer to
        // displayed characters; if either is missing or the end precedes the start, the text is
        // returned with the markers still in it.
        int selectionStart = newSpannable.toString().indexOf("start_selection_comment_snippet_text");
        int selectionEnd = newSpannable.toString().indexOf("end_selection_comment_snippet_text");

        if (selectionStart != -1 && selectionEnd > selectionStart) {
            // Rebuilds the text from the parts before, between and after the markers; subSequence
            // keeps the spans of the rendered text.
            newSpannable = new SpannableStringBuilder(
                    newSpannable.subSequence(0, selectionStart))
                    .append(newSpannable.subSequence(selectionStart + "start_selection_comment_snippet_text".length(), selectionEnd))
                    .append(newSpannable.subSequence(selectionEnd + "end_selection_comment_snippet_text".length(),
                            newSpannable.length()));

            BackgroundColorSpan bgSpan = new BackgroundColorSpan(
                    ConvoMain.context.getResources().getColor(R.color.snippet_text_highlight_bg), false);
            // Removing the 36-character start marker shifts the end back by that length: for
            // "ab"+start+"cd"+end, selectionStart is 2 and selectionEnd is 40, so the highlight
            // covers 2 to 4, "cd".
            newSpannable.setSpan(bgSpan, selectionStart,
                    selectionEnd - "start_selection_comment_snippet_text".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return newSpannable;
    }

    /**
     * Returns the resource and conversation IDs from a link.
     *
     * @param link
     * @return
     */
    public static ConversationLinkData getConversationLinkDataFromConversationLink(String link) {

        // The dot is escaped because split takes a regex; part 0, the action, is ignored, and a
        // link with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] ids = link.split("\\.");
        String resourceID = ids[1].trim();
        String conversationID = ids[2].trim();
        return new ConversationLinkData(resourceID, conversationID);
    }

    public static ConversationReplyLinkData getConversationReplyLinkDataFromConversationLink(String link) {

        String[] ids = link.split("\\.");
        String resourceID = ids[1].trim();
        String conversationID = ids[2].trim();
        // The fourth and fifth parts are optional and become null when absent: "x.r.c.u" gives
        // replyTo "u" and fileId null.
        String replyTo = ids.length > 3 ? ids[3].trim() : null;
        String fileId = ids.length > 4 ? ids[4].trim() : null;
        return new ConversationReplyLinkData(resourceID, conversationID, replyTo,fileId);
    }


    /**
     * Computes the required image display size for trying to preserve the aspect ratio while
     * not overflowing the set boundaries.
     * If there are files it will be done on the first file, else on the snippet image.
     *
     * @param context

     */
    public static void computeImageSize(Context context, Conversation conversation) {

        ConvoFile m;

        int maxImageWidth;
        int maxImageHeight;

        if (!conversation.hasFiles()) {
            // Without files the conversation must carry a snippet image, since the cast throws
            // ClassCastException for any other snippet data; its width and height are converted
            // from dip to pixels.
            maxImageWidth = (int) UnitConversionUtils.dipToPixels(context, ((SnippetImage) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getWidth());
            maxImageHeight = (int) UnitConversionUtils.dipToPixels(context, ((SnippetImage) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getHeight());
        } else {
            // Only the first file decides the size.
            m = (ConvoFile) conversation.getFiles().get(0);
            // A file that is not an image and not a playable video, and either has no positive
            // width or is a video, gets a square at the large file-icon size.
            if (!m.isImage() && !m.isPlayableVideo() && (m.getWidth() <= 0 || m.isVideo())) {
                // Files without a displayable image use the icon size
                maxImageWidth = context.getResources().getDimensionPixelSize(R.dimen.file_icon_size_large);
                maxImageHeight = maxImageWidth;
            } else {
                maxImageHeight = context.getResources().getDimensionPixelSize(R.dimen.comment_image_height_large);
                // Otherwise the file's height and width, passed height first, are fitted into a
                // square limit of comment_image_height_large on both sides.
                ThumbnailUtils.Dimension im = ThumbnailUtils.getThumbnailDisplaySizeWithInLimits(m.getHeight(), m.getWidth(), maxImageHeight, maxImageHeight, 0, 0, true);
                maxImageHeight = im.getHeight();
                maxImageWidth = im.getWidth();
            }
        }

        // Stored height first, then width.
        conversation.getDisplayProperties().setImageDisplaySize(maxImageHeight, maxImageWidth);
    }
    
    public static String getNoteSnipetTextForCommentBox(SnippetData sdata) {
    	String result = "";
    	if(sdata.getData() instanceof SnippetText){
    		String noteContent = ((SnippetText)sdata.getData()).getText();
    		// Text snippets longer than 180 characters are cut to 180 plus "..." (183 in all); a
    		// non-text snippet yields an empty string.
    		if (noteContent.length() > 180)
    			noteContent = noteContent.substring(0, 180) + "...";
        	result = noteContent;
    	}
    	
    	return result;
    }

    /**
     * Holds data for linking to a separate conversation within a resource using a
     * link text. This class is used to define links within the text.
     *
     */
    public static class ConversationLinkData {
        /**
         * The linked resourceID
         */
        public final String resourceID;

        /**
         * The linked conversationID
         */
        public final String conversationID;

        /**
         * Constructor
         */
        public ConversationLinkData(String resourceID, String conversationID) {
            this.resourceID = resourceID;
            this.conversationID = conversationID;
        }
    }

    /**
     * Adds the optional replyTo and fileId parts of a link, each null when the link does not carry
     * it.
     */
    public static class ConversationReplyLinkData extends ConversationLinkData {
        public final String replyTo, fileId;

        public ConversationReplyLinkData(String resourceID, String conversationID, String replyTo, String fileId) {
            super(resourceID, conversationID);
            this.replyTo = replyTo;
            this.fileId = fileId;
        }
    }
}
