/*
 * One autocomplete hit from search. It records which resource and feed matched, the matching text
 * fragment, when it matched, who created it, where it is published, and any matching comments,
 * chat message or files. The nested DisplayProperties holds values ready for display, plus a
 * MatchType that records whether the hit was a comment, a note or a note file. It carries no
 * SerializedName and is attached by the caller. Identity is the triple of resource id, feed id and
 * timestamp, which equals and hashCode share, so repeated copies of one hit collapse in hash-based
 * collections.
 */
package com.synodor.android.model.search;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.resource.feed.SearchMatchingFile;
import com.synodor.android.model.share.PublishedToBase;
import com.synodor.android.model.share.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchAutoCompleteSuggestion extends ConvoObject {
    private final int MAX_CHARS_COUNT =50;
    /**
     * Kinds of match a suggestion can stand for; DisplayProperties answers its three is...Match
     * queries from this value.
     */
    public enum MatchType {
        Comment,
        Note,
        NoteFile
    }

    /**
     * Presentation values for one suggestion. matchType has a setter but no getter, so callers
     * test it only through isNoteMatch, isNoteFileMatch and isCommentMatch.
     */
    public static class DisplayProperties {
        private MatchType matchType;
        private String title;
        private String body;
        private User user;
        private String timestamp;
        private String commentId;

        public void setMatchType(MatchType matchType) {
            this.matchType = matchType;
        }

        public boolean isNoteMatch() {
            // Calling equals on the constant rather than on the field makes these queries return
            // false, instead of throwing, while matchType is still unset.
            return (MatchType.Note.equals(matchType));
        }
        public boolean isNoteFileMatch() {
            return (MatchType.NoteFile.equals(matchType));
        }
        public boolean isCommentMatch() {
            return (MatchType.Comment.equals(matchType));
        }
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }
    }

    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("body")
    private String body;
    @SerializedName("chat_message")
    private SearchSuggestionChatMessage chatMessage;
    @SerializedName("resource_name")
    private String resourceName;
    @SerializedName("resource_type")
    private String resourceType;
    @SerializedName("search_fragment")
    private String searchFragment;
    @SerializedName("timestamp")
    private String timeStamp;
    @SerializedName("resource_id")
    private String resourceId;
    @SerializedName("feed_id")
    private String feedId;
    @SerializedName("post_match")
    private boolean postMatch;
    /**
     * Source list for getAllUsers; it stays null when published_to is absent.
     */
    @SerializedName("published_to")
    private List<PublishedToBase> publishedTo;
    @SerializedName("comments")
    private List<Conversation> comments;
    @SerializedName("matching_files")
    private SearchMatchingFile matchingFile;
    @SerializedName("last_modified_date")
    private String lastModifiedDate;
    /**
     * Not annotated and not filled from the search keys above; it stays null until
     * setDisplayProperties is called.
     */
    private DisplayProperties displayProperties;

    public SearchAutoCompleteSuggestion() {
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getSearchFragment() {
        return searchFragment;
    }

    public void setSearchFragment(String searchFragment) {
        this.searchFragment = searchFragment;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public List<PublishedToBase> getPublishedTo() {
        return publishedTo;
    }

    public void setPublishedTo(List<PublishedToBase> publishedTo) {
        this.publishedTo = publishedTo;
    }

    /**
     * Collects getPublishedTo() from each entry whose isUser() is true, in list order, and skips
     * the rest. publishedTo must be non-null, because the loop reads it directly; an empty list
     * gives an empty result.
     */
    public List<String> getAllUsers() {
        List<String> userIds = new ArrayList<>();
        for (PublishedToBase user : publishedTo) {
            if (user.isUser()) {
                userIds.add(user.getPublishedTo());
            }
        }
        return userIds;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public SearchSuggestionChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(SearchSuggestionChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public List<Conversation> getComments() {
        return comments;
    }

    public void setComments(List<Conversation> comments) {
        this.comments = comments;
    }

    public DisplayProperties getDisplayProperties() {
        return displayProperties;
    }

    public void setDisplayProperties(DisplayProperties displayProperties) {
        this.displayProperties = displayProperties;
    }

    /**
     * Renders as the resource name, so String.valueOf or string concatenation shows that name; it
     * is null when resource_name was absent.
     */
    @Override
    public String toString() {
        return getResourceName();
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public boolean isPostMatch() {
        return postMatch;
    }

    public void setPostMatch(boolean postMatch) {
        this.postMatch = postMatch;
    }

    public SearchMatchingFile getMatchingFile() {
        return matchingFile;
    }

    public void setMatchingFile(SearchMatchingFile matchingFile) {
        this.matchingFile = matchingFile;
    }

    /**
     * Two suggestions are equal when resource id, feed id and timestamp all match, and these three
     * must be non-null on this object. An argument of any other type falls back to ConvoObject's
     * equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchAutoCompleteSuggestion) {
            return resourceId.equals(((SearchAutoCompleteSuggestion) obj).resourceId) &&
                    feedId.equals(((SearchAutoCompleteSuggestion) obj).feedId) &&
                    timeStamp.equals(((SearchAutoCompleteSuggestion) obj).timeStamp)    ;
        }
        return super.equals(obj);
    }

    /**
     * Arrays.hashCode over the same three fields keeps hashCode consistent with equals, and it
     * treats a null element as 0 instead of throwing.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{resourceId, feedId, timeStamp});
    }
}
