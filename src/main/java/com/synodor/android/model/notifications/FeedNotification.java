/*
 * Models one feed push notification and merges later pushes about the same resource into it.
 * `from` builds an instance from an Intent's extras: it converts the HTML message to text and
 * turns the can_comment and can_like strings into booleans. `aggregateNotification` copies a newer
 * push's content onto this instance. It also records the replaced commenter in `allPreviousUsers`
 * and rebuilds `aggregatedText` into a phrase naming the newest commenter, the previous one and a
 * count of others. `getKey` joins category and `resourceId` into one string. `compareTo` orders
 * instances by a timestamp that is set at construction and reset on every merge.
 */
package com.synodor.android.model.notifications;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.synodor.android.util.HtmlParserUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedNotification implements Comparable<FeedNotification> {

    /**
     * Bundle key names for the push payload. Where `from` reads one, it uses `getString`, except
     * `EXTRA_LIKED_BY_ME`, which it reads with `getBoolean`.
     */
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    public static final String EXTRA_FEED_ID = "feedID";
    public static final String EXTRA_RESOURCE_ID = "resourceID";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_FEED_TITLE = "feed_title";
    public static final String EXTRA_NOTIFICATION_ACTION = "notificationAction";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_SENDER_NAME = "senderName";
    public static final String EXTRA_SENDER_EMAIL = "senderEmail";
    public static final String EXTRA_RESOURCE_TYPE = "resourceType";
    public static final String EXTRA_COMMENT_ID = "cid";
    public static final String EXTRA_COMMENTED_BY = "cb";
    public static final String EXTRA_LIKED_BY_ME = "likedByMe";
    public static final String EXTRA_ICON = "icon";
    public static final String EXTRA_CAN_COMMENT = "can_comment";
    public static final String EXTRA_CAN_LIKE = "can_like";
    public static final String EXTRA_RECEIVER = "receiver";

    private String accountId;
    private String feedId;
    private String contentText;
    /**
     * Starts equal to `contentText` and is replaced by the combined commenter phrase only when
     * `makeContentText` runs with non-empty inputs; `contentText` always holds the latest push's
     * own text.
     */
    private String aggregatedText;
    private String lastSenderName;
    private String lastSenderEmail;
    private String contentTitle;
    private String resourceId;
    private String resourceType;
    private String commentId;
    private String largeIconUrl;
    private String lastCommentedBy;
    private boolean likedByMe;
    private boolean canComment;
    private boolean canLike;
    /**
     * Final, so the category half of `getKey` stays fixed while `resourceId` can be replaced by
     * `aggregateNotification` or `setResourceId`.
     */
    private final String category;
    /**
     * Wall-clock milliseconds, set in the constructor and again on each `aggregateNotification`
     * call; it is the only value `compareTo` looks at.
     */
    private long timestamp;
    private int notificationId;
    /**
     * Starts at 1 and rises by one on every `aggregateNotification` call, whichever branch that
     * call takes.
     */
    private int updatesCount;
    /**
     * Maps a former commenter's id to the display name they had when replaced. Its size is the
     * number of previous commenters that `makeContentText` turns into "and N others". Map keys
     * keep each id in it at most once.
     */
    private Map<String, String> allPreviousUsers;
    /**
     * Id of the commenter displaced at the latest change of commenter; used to look up that name
     * when the same newest commenter pushes again.
     */
    private String previousUserId;

    /**
     * `lastCommentedBy` comes before `lastSenderName` in the argument list. `likedByMe`,
     * `canComment` and `canLike` stay false until their setters run, and `notificationId` stays 0
     * until set.
     */
    public FeedNotification(String feedId, String resourceId, String resourceType, String contentTitle, String contentText, String commentId, String largeIconUrl, String lastCommentedBy, String lastSenderName, String lastSenderEmail, String category, String accountId) {
        this.feedId = feedId;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
        this.contentTitle = contentTitle;
        this.accountId = accountId;
        this.aggregatedText = contentText;
        this.contentText = contentText;
        this.lastSenderName = lastSenderName;
        this.lastSenderEmail = lastSenderEmail;
        this.commentId = commentId;
        this.largeIconUrl = largeIconUrl;
        this.lastCommentedBy = lastCommentedBy;
        this.category = category;
        this.timestamp = System.currentTimeMillis();
        this.updatesCount = 1;
        this.allPreviousUsers = new HashMap<>(0);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentText() {
        return contentText;
    }
    /**
     * Returns the plain incoming text, or the "X and Y commented" form once `makeContentText` has
     * rewritten it.
     */
    public String getAggregatedText() {
        return aggregatedText;
    }

    /**
     * Styles `contentText`, not `aggregatedText`, coloring the leading sender name when one is
     * known.
     */
    public CharSequence getFormatedContentText() {
        return applyStyle(contentText, lastSenderName);
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getLastCommentedBy() {
        return lastCommentedBy;
    }

    public void setLastCommentedBy(String lastCommentedBy) {
        this.lastCommentedBy = lastCommentedBy;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public String getLastSenderName() {
        return lastSenderName;
    }

    public void setLastSenderName(String lastSenderName) {
        this.lastSenderName = lastSenderName;
    }

    public String getLastSenderEmail() {
        return lastSenderEmail;
    }

    public void setLastSenderEmail(String lastSenderEmail) {
        this.lastSenderEmail = lastSenderEmail;
    }

    public String getCategory() {
        return category;
    }

    public String getKey() {
        return makeKey(category, resourceId);
    }

    /**
     * Plain concatenation with no separator, e.g. category "comment" and resourceId "42" give
     * "comment42"; a null part appears as "null".
     */
    public static String makeKey(String category, String resourceId) {
        return category + resourceId;
    }

    @Override
    public int compareTo(FeedNotification other) {
        // Compares the long timestamps directly instead of subtracting them, so no difference is
        // cast to int. Pushes from the same millisecond compare as 0, and older instances sort
        // first.
        return this.timestamp < other.timestamp ? -1 : this.timestamp == other.timestamp ? 0 : 1;
    }

    /**
     * Overwrites the content fields with the incoming push's values but keeps `accountId`,
     * `feedId`, `category`, `canComment` and `canLike`. Sender name and email change only when the
     * commenter changes. When this instance has no `lastCommentedBy`, only the content copy and
     * the count update happen.
     */
    public void aggregateNotification(FeedNotification feedNotification) {
        this.resourceId = feedNotification.getResourceId();
        this.resourceType = feedNotification.getResourceType();
        this.contentTitle = feedNotification.getContentTitle();
        this.contentText = feedNotification.getContentText();
        // Resets `aggregatedText` to the raw incoming text; the branches below may replace it with
        // the commenter phrase.
        this.aggregatedText = feedNotification.getContentText();
        this.commentId = feedNotification.getCommentId();
        this.largeIconUrl = feedNotification.getLargeIconUrl();
        this.timestamp = System.currentTimeMillis();
        likedByMe = feedNotification.isLikedByMe();

        String lastCommentedBy = feedNotification.getLastCommentedBy();
        if (this.lastCommentedBy != null) {
            if (!this.lastCommentedBy.equals(lastCommentedBy)) {
                // Dropping the incoming commenter from the history keeps them from counting as
                // both newest and previous. For example, pushes from A, then B, then A leave the
                // map holding only B.
                if (allPreviousUsers.containsKey(lastCommentedBy)) {
                    allPreviousUsers.remove(lastCommentedBy);
                }
                String passedLastSenderName = feedNotification.getLastSenderName();
                String previousLastSenderName = this.lastSenderName;
                // Stored before `lastSenderName` is overwritten, so the map records the outgoing
                // commenter's name, not the new one.
                allPreviousUsers.put(this.lastCommentedBy, previousLastSenderName);
                this.previousUserId = this.lastCommentedBy;
                this.lastCommentedBy = lastCommentedBy;
                this.lastSenderName = passedLastSenderName;
                this.lastSenderEmail = feedNotification.getLastSenderEmail();
                // Trace: Ann was last and Bob's push says "Bob: hi". The map becomes {Ann's id:
                // "Ann"} with size 1, so `aggregatedText` becomes "Bob and Ann commented: hi".
                makeContentText(contentText, passedLastSenderName, previousLastSenderName);
            } else {
                // Same commenter again: with history, the phrase is rebuilt using the name stored
                // for `previousUserId`; without history, `aggregatedText` keeps the plain text set
                // above.
                if (!allPreviousUsers.isEmpty()) {
                    String passedLastSenderName = feedNotification.getLastSenderName();
                    makeContentText(contentText, passedLastSenderName, allPreviousUsers.get(previousUserId));
                } else {
                    applyStyle(contentText, this.lastSenderName);
                }
            }
        }
        updatesCount++;
    }
    /**
     * Colors the first `lastSenderName.length()` characters whenever the name occurs anywhere in
     * the text, so the text is expected to begin with the name. An empty or null name returns the
     * text unstyled.
     */
    private CharSequence applyStyle(String contentText, String lastSenderName) {
        if(TextUtils.isEmpty(lastSenderName)) {
            return contentText;
        }
        Spannable spannable = new SpannableString(contentText);
        if(contentText.contains(lastSenderName)) {
            // Black on API 21 and later, white on earlier versions.
            int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Color.BLACK : Color.WHITE;
            spannable.setSpan(new ForegroundColorSpan(color), 0, lastSenderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public int getUpdatesCount() {
        return updatesCount;
    }

    /**
     * Does nothing if any argument is empty, leaving `aggregatedText` as the plain text. `count`
     * is the history size after the latest insert.
     */
    private void makeContentText(String contentText, String passedLastSenderName, String previousLastSenderName) {
        if(TextUtils.isEmpty(contentText) || TextUtils.isEmpty(passedLastSenderName) || TextUtils.isEmpty(previousLastSenderName))
            return;
        int count = this.allPreviousUsers.size();
        // Drops as many leading characters as the new sender's name has, relying on `contentText`
        // starting with that name.
        String otherText = contentText.substring(passedLastSenderName.length(), contentText.length());
        StringBuilder buf = new StringBuilder();
        if (count == 1) {
            buf.append(passedLastSenderName).append(" and ").append(previousLastSenderName).append(" commented");
        } else {
            // Example: count 3 gives "Bob, Ann and 2 others commented " followed by the rest of
            // the text; count 2 gives "1 other". This branch adds a trailing space that the
            // count-1 branch does not.
            int countExceptFirst = count - 1;
            buf.append(passedLastSenderName).append(", ").append(previousLastSenderName).append(" and ").append(countExceptFirst).append((countExceptFirst == 1) ? " other" : " others").append(" commented ");
        }
        buf.append(otherText);
        this.aggregatedText = buf.toString();
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public boolean canComment() {
        return canComment;
    }

    public void setCanLike(boolean canLike) {
        this.canLike = canLike;
    }

    public boolean canLike() {
        return canLike;
    }

    public static final class Type {
        public static final String CHAT = "chat";
        public static final String FEED = "feed";
    }

    public static final class Category {
        public static final String POST = "post";
        public static final String COMMENT = "comment";
    }

    /**
     * Reads `EXTRA_FEED_TITLE` as the content title.
     */
    public static FeedNotification from(Intent intent) {
        Bundle extras = intent.getExtras();
        String accountId = extras.getString(EXTRA_ACCOUNT_ID);
        // Any value other than the exact string "0", including a missing key, yields true; the
        // same holds for `canLike`.
        boolean canComment = !"0".equals(extras.getString(EXTRA_CAN_COMMENT));
        boolean canLike = !"0".equals(extras.getString(EXTRA_CAN_LIKE));
        String resourceId = extras.getString(EXTRA_RESOURCE_ID);
        String feedId = extras.getString(EXTRA_FEED_ID);
        extras.getString(EXTRA_TITLE);
        String feedTitle = extras.getString(EXTRA_FEED_TITLE);
        String message = extras.getString(EXTRA_MESSAGE);
        String category = extras.getString(EXTRA_CATEGORY);
        String senderName = extras.getString(EXTRA_SENDER_NAME);
        String senderEmail = extras.getString(EXTRA_SENDER_EMAIL);
        String commentId = extras.getString(EXTRA_COMMENT_ID);
        String commentedBy = extras.getString(EXTRA_COMMENTED_BY);
        // A null message is left as null; any other message is converted from HTML to plain text
        // before it reaches the constructor.
        if (message != null) {
            message = HtmlParserUtil.htmlToText(message);
        }
        String resourceType = extras.getString(EXTRA_RESOURCE_TYPE);
        String largeIconUrl = extras.getString(EXTRA_ICON);
        // A missing key reads as false.
        boolean likedByMe = extras.getBoolean(EXTRA_LIKED_BY_ME);
        FeedNotification feedNotification = new FeedNotification(feedId, resourceId, resourceType, feedTitle, message, commentId, largeIconUrl, commentedBy, senderName, senderEmail, category, accountId);
        feedNotification.setLikedByMe(likedByMe);
        feedNotification.setCanComment(canComment);
        feedNotification.setCanLike(canLike);
        return feedNotification;
    }

    /**
     * Colors the whole text, black on API 21 and later and white before. Null or empty input
     * returns "".
     */
    public static CharSequence applyColor(CharSequence text) {
        if(TextUtils.isEmpty(text)) {
            return "";
        }
        Spannable spannable = new SpannableString(text);
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Color.BLACK : Color.WHITE;
        spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
