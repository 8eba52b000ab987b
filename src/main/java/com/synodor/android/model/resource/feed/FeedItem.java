/*
 * Holds one feed entry that Gson builds from JSON: each @SerializedName key fills a field, and
 * transient fields are left out of the mapping. update copies a newer copy of the same entry into
 * this object. It moves conversations with update kind 2 into a separate list, sorts the rest, and
 * rebuilds the cached DisplayProperties while keeping the image scroll position, current image
 * view and starting image index. compareTo orders entries newest first by timestamp, and equals
 * treats two entries as the same when their feed ids match. DisplayProperties is an inner class
 * holding render values that other code sets; it reads the outer item's files to clamp its
 * starting image index.
 */
package com.synodor.android.model.resource.feed;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;

import com.synodor.android.model.Hierarchy;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.like.LikeInfo;
import com.synodor.android.model.share.SharingInfo;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.ResourceUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public class FeedItem extends FeedBase implements Comparable<FeedItem>{

    /**
     * Gson creates the item through its implicit no-arg constructor, so these initializers supply
     * empty lists, empty strings and zeros for keys missing from the JSON. An explicit JSON null
     * still overwrites them.
     */
    @SerializedName("sharing_info")
    private List<SharingInfo> sharingInfo = new LinkedList<SharingInfo>();

    @SerializedName("account_id")
    private String accountId = "";

    @SerializedName("integration_can_reply")
    private int integration_can_reply;

    @SerializedName("webhook_id")
    private String webhook_id;

    @SerializedName("attachment_count")
    private int attachment_count;

    @SerializedName("integration_creator_id")
    private String integration_creator_id;

    @SerializedName("integration_version")
    private int integration_version;

    public String getLogged_in_user_voted() {
        return logged_in_user_voted;
    }

    public void setLogged_in_user_voted(String logged_in_user_voted) {
        this.logged_in_user_voted = logged_in_user_voted;
    }

    @SerializedName("logged_in_user_voted")
    private String logged_in_user_voted;

    @SerializedName("action")
    private String action = "";

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @SerializedName("type")
    private String type;

    /**
     * Starts at -1 and changes only through setIndex; no other method in this class reads it.
     */
    private int index = -1;

    @SerializedName("details")
    private String details = "";

    @SerializedName("feed_id")
    private String feedId = "";

    @SerializedName("last_modified_date")
    private String lastModifiedDate = "";

    @SerializedName("hierarchy")
    private List<Hierarchy> hierarchy = new LinkedList<Hierarchy>();

    @SerializedName("resource_id")
    private String resourceId = "";

    @SerializedName("resource_type")
    private String resourceType = "";

    @SerializedName("updated_by")
    private String updatedBy = "";

    @SerializedName("lastActionBy")
    private String lastActionBy = "";

    public String getSearchFragment() {
        return searchFragment;
    }

    public void setSearchFragment(String searchFragment) {
        this.searchFragment = searchFragment;
    }

    @SerializedName("search_fragment")
    private String searchFragment = "";

    /**
     * isLastActionCommentAddOrUpdate compares this value with timestamp below. timestamp is also
     * the only key compareTo uses.
     */
    @SerializedName("silent_update_timestamp")
    private long silentUpdateTimestamp = 0L;
    @SerializedName("timestamp")
    private long timestamp = 0L;
    @SerializedName("hard_delete_timestamp")
    private long hardDeleteTimestamp = 0L;
    @SerializedName("app_instance_id")
    private int appInstanceId = 0;
    @SerializedName("matching_files_count")
    private int matchingFilesCount = 0;
    @SerializedName("conversations_count")
    private int conversationsCount = 0;

    @SerializedName("conversations")
    private List<Conversation> conversations = new LinkedList<Conversation>();
    /**
     * Transient, so it never comes from JSON. It stays null until handleDeletedConversations finds
     * a deleted conversation or a caller uses the setter.
     */
    private transient List<Conversation> deletedConversations;

    @SerializedName("is_system_message")
    private int isSystemMessage = 0;
    @SerializedName("resource_hierarchy_index")
    private int resourceHierarchyIndex = 0;
    @SerializedName("deletable")
    private int deletable = 0;
	/**
	 * Kept as the raw 0/1 integer from JSON. getShow_post_contents turns it into a boolean, and
	 * update turns that boolean back into 0 or 1.
	 */
	@SerializedName("show_post_contents")
    private int show_post_contents = 0;

    @SerializedName("data")
    private FeedItemData data = new FeedItemData();

    @SerializedName("like_info")
    private LikeInfo likeInfo = new LikeInfo();

    public Option getOptions() {
        return options;
    }

    public void setOptions(Option options) {
        this.options = options;
    }

    @SerializedName("options")
    private Option options = new Option();

    public Conversation getLatestComment() {
        return latestComment;
    }

    public void setLatestComment(Conversation latestComment) {
        this.latestComment = latestComment;
    }

    @SerializedName("latestComment")
    private Conversation latestComment;

    /**
     * Transient lookup tables that callers supply after parsing. getUserFromId, getEditor and
     * getCreator resolve user ids against users and return null while it is unset.
     */
    private transient Map<String, User> users;

    private transient Map<String, Group> groups;

    public Map<String, User> getUsers() {
        return users;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    public Map<String, Group> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, Group> groups) {
        this.groups = groups;
    }

    private Object thumbHeights;

    @SerializedName("matching_files")
    private Map<String, SearchMatchingFile> matchingFiles;
    
    @SerializedName("matching_conversation_files")
    private Map<String, SearchMatchingFile> matchingConversationFiles;
    
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(int appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public int getConversationsCount() {
        return conversationsCount;
    }

    public void setConversationsCount(int conversationsCount) {
        this.conversationsCount = conversationsCount;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public long getHardDeleteTimestamp() {
        return hardDeleteTimestamp;
    }

    public void setHardDeleteTimestamp(long hardDeleteTimestamp) {
        this.hardDeleteTimestamp = hardDeleteTimestamp;
    }

    public int getIsSystemMessage() {
        return isSystemMessage;
    }

    public void setIsSystemMessage(int isSystemMessage) {
        this.isSystemMessage = isSystemMessage;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public int getResourceHierarchyIndex() {
        return resourceHierarchyIndex;
    }

    public void setResourceHierarchyIndex(int resourceHierarchyIndex) {
        this.resourceHierarchyIndex = resourceHierarchyIndex;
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

    public long getSilentUpdateTimestamp() {
        return silentUpdateTimestamp;
    }

    public void setSilentUpdateTimestamp(long silentUpdateTimestamp) {
        this.silentUpdateTimestamp = silentUpdateTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public FeedItemData getData() {
        return data;
    }

    @SerializedName("notification_settings")
    private int notification_settings = 0;

    public int getNotification_settings() {
        return notification_settings;
    }

    public void setNotification_settings(int notification_settings) {
        this.notification_settings = notification_settings;
    }

    /**
     * Computes the title lazily on first call from the first hierarchy entry, or uses an empty
     * string when the hierarchy is null or empty. The value is then cached, so a later
     * setHierarchy does not change it. Only update, by copying another item's title, can reset it,
     * and if that copied title is null the next call recomputes it from the new hierarchy.
     */
    public String getTitle() {
        if (title == null) {
            title = getHierarchy() != null && getHierarchy().size() > 0
                    ? getHierarchy().get(0).getTitle()
                    : "";
        }
        return title;
    }

    /**
     * Has no annotation, so Gson maps it from a JSON key named title. When that key is absent the
     * field stays null and getTitle fills it.
     */
    private String title;

    public void setData(FeedItemData data) {
        this.data = data;
    }

    public LikeInfo getLikeInfo() {
        return likeInfo;
    }

    public void setLikeInfo(LikeInfo likeInfo) {
        this.likeInfo = likeInfo;
    }

    public List<SharingInfo> getSharingInfo() {
        return sharingInfo;
    }

    public void setSharingInfo(List<SharingInfo> sharingInfo) {
        this.sharingInfo = sharingInfo;
    }

    public List<Hierarchy> getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(List<Hierarchy> hierarchy) {
        this.hierarchy = hierarchy;
    }

    /**
     * A silent update newer than the main timestamp means the last visible action was not a
     * comment, so the method returns false. Otherwise the action must be DISCUSSION (any case) and
     * the latest comment must have been created or updated at exactly timestamp. Example:
     * timestamp 500, silent 400, action "discussion", comment updated at 500 gives true; with
     * silent 600 it gives false.
     */
    public boolean isLastActionCommentAddOrUpdate() {
        if (silentUpdateTimestamp > timestamp) {
            return false;
        }

        return action.equalsIgnoreCase("DISCUSSION")
                && latestComment != null && (latestComment.getCreationTimestamp() == timestamp
                || latestComment.getUpdateTimestamp() == timestamp);
    }
    /**
     * Compares case-insensitively, so "added" also counts as a new note.
     */
    public boolean isNewNote() {
        return action.equalsIgnoreCase("ADDED");
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    /**
     * Collections.sort reorders the list passed in, so the caller's list is sorted too.
     * Conversation's natural ordering decides the order.
     */
    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
        sortConversations();
    }
    public List<Conversation> getDeletedConversations() {
        return deletedConversations;
    }

    public void setDeletedConversations(List<Conversation> deletedConversations) {
        this.deletedConversations = deletedConversations;
    }

    public String getLastActionBy() {
        return lastActionBy;
    }

    public void setLastActionBy(String lastActionBy) {
        this.lastActionBy = lastActionBy;
    }

    /**
     * index counts only files whose format is exactly "IMAGE" and skips every other file. Example:
     * files [PDF, IMAGE id a, IMAGE id b] with index 1 returns b. An index past the last image
     * returns null.
     */
    public String getImageIdAtIndex(int index) {
        int counter = 0;
        for (int i = 0; i < data.getFiles().size(); i++) {
            if(data.getFiles().get(i).getFileFormat().equals("IMAGE")){
                if(counter == index){
                    return data.getFiles().get(i).getId();
                }
                counter++;
            }

        }
        return null;
    }

    /**
     * The count is adjusted before the flag flips, because the adjustment reads the old flag.
     * Example: 3 likes, not liked by me, becomes 4 likes, liked by me; a second call gives back 3
     * and false.
     */
    public void toggleLike() {
        if (likeInfo == null) {
            likeInfo = new LikeInfo();
        }
        likeInfo.likesCount += likeInfo.likedByMe ? -1 : 1;
        likeInfo.likedByMe = !likeInfo.likedByMe;
    }

    /**
     * Public flags that start true in every new instance. No method in this class sets or clears
     * them.
     */
    public boolean isHeaderUpdated = true;
    public boolean isBodyUpdated = true;
    public boolean isFilesUpdated = true;
    public boolean isLikeInfoUpdated = true;
    public boolean isCommentsUpdated = true;

    /**
     * The parameter named data is the incoming item, so data.data below is its FeedItemData.
     * Fields are taken over by reference, so this item and the argument end up sharing the same
     * lists, maps and objects.
     */
    public void update(FeedItem data, Context context) {
        // FeedBase copies its own fields first, then the fields declared in this class follow.
        super.update(data);
        this.accountId = data.accountId;
        this.action = data.action;
        this.details = data.details;
        this.feedId = data.feedId;
        this.lastModifiedDate = data.lastModifiedDate;
        this.resourceId = data.resourceId;
        this.resourceType = data.resourceType;
        this.updatedBy = data.updatedBy;
        this.lastActionBy = data.lastActionBy;
        this.searchFragment = data.searchFragment;
        this.silentUpdateTimestamp = data.silentUpdateTimestamp;
        this.timestamp = data.timestamp;
        this.hardDeleteTimestamp = data.hardDeleteTimestamp;
        this.appInstanceId = data.appInstanceId;
        this.hierarchy = data.hierarchy;
        this.conversationsCount = data.conversationsCount;
        // The new list is split before sorting. handleDeletedConversations moves update-kind-2
        // entries into deletedConversations, then sortConversations orders whatever list remains.
        this.conversations = data.conversations;
        handleDeletedConversations();
        sortConversations();
        this.isSystemMessage = data.isSystemMessage;
        this.resourceHierarchyIndex = data.resourceHierarchyIndex;
        // data must be replaced before the display properties are rebuilt. setStartingImageIndex
        // at the end clamps against the file count of this new data.
        this.data = data.data;
        this.likeInfo = data.likeInfo;
        this.sharingInfo = data.sharingInfo;
        this.latestComment = data.latestComment;
        this.matchingFiles = data.matchingFiles;
        this.options = data.options;
        this.type = data.type;
        this.logged_in_user_voted = data.logged_in_user_voted;
        this.integration_can_reply = data.integration_can_reply;
        this.integration_creator_id = data.integration_creator_id;
        setNotification_settings(data.getNotification_settings());

        // These three values are read before the object is replaced, so the carousel keeps its
        // scroll offset and selected image. All other cached render values, such as processed text
        // and measured heights, are discarded.
        int scrollPosition = displayProperties.getHorizontalScrollViewPosition();
        int currImageView = displayProperties.getCurrentImageView();
        int imageIndex = displayProperties.getStartingImageIndex();


        displayProperties = new DisplayProperties();
        // If the incoming title is null, the next getTitle call computes it again from the
        // hierarchy copied above.
        this.title = data.title;


        displayProperties.setHorizontalScrollViewPosition(scrollPosition);
        displayProperties.setCurrentImageView(currImageView);
        displayProperties.setStartingImageIndex(imageIndex);

		 // Turns the incoming boolean back into the 0/1 form this class stores.
		 if(data.getShow_post_contents()){
        		this.show_post_contents = 1;
        	}else{
        		this.show_post_contents = 0;
        	}
    }


    /**
     * Does nothing when conversations is null; otherwise sorts the list in place.
     */
    public void sortConversations(){
        if(conversations != null){
            Collections.sort(conversations);
        }

    }
    /**
     * Splits the current conversations into kept and deleted lists, keeping their order within
     * each list.
     */
    public void handleDeletedConversations(){
        if(getConversations() != null){
            List<Conversation> remainingList = new ArrayList<>();
            List<Conversation> deletedList = new ArrayList<>();

            for (Conversation conversation : getConversations()){

                // update kind 2 marks a deleted conversation
                if (conversation.getUpdateKind() != 2){
                    remainingList.add(conversation);
                }else {
                    deletedList.add(conversation);
                }
            }

            // Both lists are replaced only when something was deleted, and setConversations sorts
            // the remaining list. When nothing was deleted, the current list is left alone and any
            // earlier deletedConversations value stays as it was.
            if (deletedList.size() > 0) {
                setDeletedConversations(deletedList);
                setConversations(remainingList);
            }
        }
    }


    public boolean isStarred(){
        return getStarred() == 1;
    }

    public boolean isMuted(){
        return getMuted() == 1;
    }

    /**
     * An item counts as edited only when it has both an editor and a modification date, and that
     * date string differs from the creation date. Example: updatedBy "u1" with lastModifiedDate
     * equal to getCreatedDate() gives false. A blank value (null, empty or whitespace) in either
     * field also gives false.
     */
    public boolean isEdited() {
        if (StringUtil.isBlank(updatedBy) || StringUtil.isBlank(lastModifiedDate)) {
            return false;
        }
        return !lastModifiedDate.equals(this.getCreatedDate());
    }


    public DisplayProperties getDisplayProperties() {
        return displayProperties;
    }

    public void setDisplayProperties(DisplayProperties displayProperties) {
        this.displayProperties = displayProperties;
    }
    /**
     * Dropping the instance clears every cached render value, including the scroll and image
     * positions that update keeps.
     */
    public void invalidateDisplayProperties() {
        this.displayProperties = new DisplayProperties();
    }
    /**
     * Transient, so Gson never fills it. Every new FeedItem starts with a fresh instance.
     */
    public transient DisplayProperties displayProperties = new DisplayProperties();

    /**
     * A non-static inner class, so each instance is tied to its FeedItem and reads that item's
     * current data. It holds only values that other code computes and stores for drawing.
     */
    public class DisplayProperties {
        private boolean isEditorOwner = true;
        private String addresseesDisplayText;
        private String postUpdatedDisplayTimestamp;
        private String editorNameTimeText;
        private long postUpdatedTimestampLong = 0L;
        private Conversation feedDisplayConversation;
        private String postProcessedText;
        private Spanned postProcessedTextSpan, postProcessedTitleTextSpan;
        private int horizontalScrollViewPosition = 0;
        private boolean hasConversations = false;
        private boolean showBlueCommentIndicator;
        private boolean isHidden = true;
        private boolean hasGif = false;
        private int feedItemHeaderHeight = 0;
        private int feedItemHeaderTop = 0;
        private int feedItemCommentTop = 0;
        private int feedItemCommentBottome = 0;
        private int feedItemContentHeight = 0;
        private int feedItemImageCrousalHeight = 0;
        private int feedItemCommentStripHeight = 0;
        private int feedItemCommentsHeight = 0;
        private int currentImageView;
        private int startingImageIndex = 0;
        private int[] imageData;
        /**
         * These lists have getters but no setters. Callers fill them in place, and they are
         * emptied only when the whole DisplayProperties is replaced.
         */
        private ArrayList<Integer> thumbWidths = new ArrayList<>();
        private ArrayList<Integer> thumbHeights = new ArrayList<>();
        private ArrayList<Integer> containerWidths = new ArrayList<>();
        private ArrayList<Integer> containerHeights = new ArrayList<>();
        private int maxHeight;
        /**
         * Every fresh instance starts with a segment from 0 to 4 until a caller sets other values.
         */
        private int currentSegmentStart = 0;
        private int currentSegmentEnd = 4;
        private String linkThumbnailPath;


        public int getCurrentImageView() {
            return currentImageView;
        }

        public void setCurrentImageView(int currentImageView) {
            this.currentImageView = currentImageView;
        }

        public int getCurrentSegmentStart() {
            return currentSegmentStart;
        }

        public void setCurrentSegmentStart(int currentSegmentStart) {
            this.currentSegmentStart = currentSegmentStart;
        }

        public int getCurrentSegmentEnd() {
            return currentSegmentEnd;
        }

        public void setCurrentSegmentEnd(int currentSegmentEnd) {
            this.currentSegmentEnd = currentSegmentEnd;
        }

        public int getFeedItemCommentTop() {
            return feedItemCommentTop;
        }

        public void setFeedItemCommentTop(int feedItemCommentTop) {
            this.feedItemCommentTop = feedItemCommentTop;
        }

        public int getFeedItemCommentBottome() {
            return feedItemCommentBottome;
        }

        public void setFeedItemCommentBottome(int feedItemCommentBottome) {
            this.feedItemCommentBottome = feedItemCommentBottome;
        }

        public int getFeedItemHeaderTop() {
            return feedItemHeaderTop;
        }

        public void setFeedItemHeaderTop(int feedItemHeaderTop) {
            this.feedItemHeaderTop = feedItemHeaderTop;
        }

        public int getFeedItemHeaderHeight() {
            return feedItemHeaderHeight;
        }

        public void setFeedItemHeaderHeight(int feedItemHeaderHeight) {
            this.feedItemHeaderHeight = feedItemHeaderHeight;
        }

        public int getFeedItemContentHeight() {
            return feedItemContentHeight;
        }

        public void setFeedItemContentHeight(int feedItemContentHeight) {
            this.feedItemContentHeight = feedItemContentHeight;
        }

        public int getFeedItemImageCrousalHeight() {
            return feedItemImageCrousalHeight;
        }

        public void setFeedItemImageCrousalHeight(int feedItemImageCrousalHeight) {
            this.feedItemImageCrousalHeight = feedItemImageCrousalHeight;
        }

        public int getFeedItemCommentStripHeight() {
            return feedItemCommentStripHeight;
        }

        public void setFeedItemCommentStripHeight(int feedItemCommentStripHeight) {
            this.feedItemCommentStripHeight = feedItemCommentStripHeight;
        }

        public int getFeedItemCommentsHeight() {
            return feedItemCommentsHeight;
        }

        public void setFeedItemCommentsHeight(int feedItemCommentsHeight) {
            this.feedItemCommentsHeight = feedItemCommentsHeight;
        }

        public String getAddresseesDisplayText() {
            return addresseesDisplayText;
        }

        public void setAddresseesDisplayText(String addresseesDisplayText) {
            this.addresseesDisplayText = addresseesDisplayText;
        }

        public String getPostUpdatedDisplayTimestamp() {
            return postUpdatedDisplayTimestamp;
        }

        public void setPostUpdatedDisplayTimestamp(String postUpdatedDisplayTimestamp) {
            this.postUpdatedDisplayTimestamp = postUpdatedDisplayTimestamp;
        }

        public Spanned getPostProcessedTextSpan() {
            return postProcessedTextSpan;
        }

        public void setPostProcessedTextSpan(Spanned postProcessedTextSpan) {
            this.postProcessedTextSpan = postProcessedTextSpan;
        }

        public Spanned getPostProcessedTitleTextSpan() {
            return postProcessedTitleTextSpan;
        }

        public void setPostProcessedTitleTextSpan(Spanned postProcessedTitleTextSpan) {
            this.postProcessedTitleTextSpan = postProcessedTitleTextSpan;
        }

        public void setHorizontalScrollViewPosition(int horizontalScrollViewPosition) {
            this.horizontalScrollViewPosition = horizontalScrollViewPosition;
        }

        public int getHorizontalScrollViewPosition() {
            return horizontalScrollViewPosition;
        }

        public ArrayList<Integer> getThumbWidths() {
            return thumbWidths;
        }

        public ArrayList<Integer> getThumbHeights() {
            return thumbHeights;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        public ArrayList<Integer> getContainerWidths() {
            return containerWidths;
        }

        public ArrayList<Integer> getContainerHeights() {
            return containerHeights;
        }

        public long getPostUpdatedTimestampLong() {
            return postUpdatedTimestampLong;
        }

        public void setPostUpdatedTimestampLong(long postUpdatedTimestampLong) {
            this.postUpdatedTimestampLong = postUpdatedTimestampLong;
        }

        public String getPostProcessedText() {
            return postProcessedText;
        }

        public void setPostProcessedText(String postProcessedText) {
            this.postProcessedText = postProcessedText;
        }

        public Conversation getFeedDisplayConversation() {
            return feedDisplayConversation;
        }

        public void setFeedDisplayConversation(Conversation feedDisplayConversation) {
            this.feedDisplayConversation = feedDisplayConversation;
        }

        public boolean isEditorOwner() {
            return isEditorOwner;
        }

        public void setIsEditorOwner(boolean isEditorOwner) {
            this.isEditorOwner = isEditorOwner;
        }

        public String getEditorNameTimeText() {
            return editorNameTimeText;
        }

        public void setEditorNameTimeText(String editorNameTimeText) {
            this.editorNameTimeText = editorNameTimeText;
        }

        public boolean isHasConversations() {
            return hasConversations;
        }

        public void setHasConversations(boolean hasConversations) {
            this.hasConversations = hasConversations;
        }

        public boolean isShowBlueCommentIndicator() {
            return showBlueCommentIndicator;
        }

        public void setShowBlueCommentIndicator(boolean showBlueCommentIndicator) {
            this.showBlueCommentIndicator = showBlueCommentIndicator;
        }

        public boolean isHidden() {
            return isHidden;
        }

        public void setIsHidden(boolean isHidden) {
            this.isHidden = isHidden;
        }

        public boolean isHasGif() {
            return hasGif;
        }

        public void setHasGif(boolean hasGif) {
            this.hasGif = hasGif;
        }

        public int getStartingImageIndex() {
            return startingImageIndex;
        }

        /**
         * Clamps the value into the range 0 to file count minus 1. Example: with 3 files, -2
         * becomes 0, 5 becomes 2 and 1 stays 1. With no files, any non-negative value becomes -1.
         * Because it reads the outer item's data, the clamp uses whatever FeedItemData is current
         * when it is called.
         */
        public void setStartingImageIndex(int startingImageIndex) {
            int maxElements = data.getFiles().size();

            if(startingImageIndex <0){
                this.startingImageIndex = 0;
            }else {
                // arrayIndex limit is 1 less than the count, so handling that case as well
                if(startingImageIndex >= maxElements){
                    this.startingImageIndex = maxElements - 1;
                }else
                this.startingImageIndex = startingImageIndex;
            }
        }

        public void setImageData(int[] imageData) {
            this.imageData = imageData;
        }

        public int[] getImageData() {
            return imageData;
        }

        public String getLinkThumbnailPath() {
            return linkThumbnailPath;
        }

        public void setLinkThumbnailPath(String linkThumbnailPath) {
            this.linkThumbnailPath = linkThumbnailPath;
        }
    }

    /**
     * Orders items by descending timestamp, so sorting puts the newest first. Example: timestamps
     * 200 and 100 make the first item return -1 and come first. A null argument or equal
     * timestamps return 0.
     */
    @Override
    public int compareTo(FeedItem o) {
        if(o != null) {
            if (this.timestamp < o.timestamp) {
                return 1;
            } else if (this.timestamp > o.timestamp) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Scans conversations in order and returns the first one whose citem uid equals commentUId. It
     * returns null when no conversation matches.
     */
    public Conversation getConversation(String commentUId){
        for(Conversation conversation : conversations){
            if (conversation.getCitemUid().equals(commentUId)) {
                return conversation;
            }
        }
        return null;
    }

    public boolean hasFile(String guid) {
        return data.hasFile(guid);
    }

    /**
     * Returns false for null data, a null file list or an empty file list. Otherwise it stops at
     * the first file that reports itself as an image.
     */
    public boolean hasImage(){
        if (data != null && data.getFiles() != null && data.getFiles().size() > 0) {
            for (FeedItemFile file : data.getFiles()) {
                if (file.isImage()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two distinct items are equal only when both feed ids are non-null and equal. A null feed id
     * on either side makes them unequal, even if every other field matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeedItem)) return false;

        FeedItem feedItem = (FeedItem) o;

        // very specific fields, used to compare objects for equality
        if(feedId != null && feedItem != null && feedItem.feedId != null) {
            return feedId.equals(feedItem.feedId);
        }
        else {
            return false;
        }
    }

    /**
     * Checks the resource type against the task-list and milestone checks in ResourceUtils.
     */
    public boolean isMilesStoneOrTask(){
       return  ResourceUtils.isTaskList(getResourceType()) || ResourceUtils.isMilestone(getResourceType());
    }

    /**
     * Returns null when the users map has not been set or when id is null. Otherwise it returns
     * whatever the map holds for that id.
     */
    public User getUserFromId(String id) {
        if (users != null) {
            return id == null ? null : users.get(id);
        }
        return null;
    }

    public User getEditor() {
        return getUserFromId(getUpdatedBy());
    }

    /**
     * Looks up the creator id that FeedBase provides in the same users map as getEditor.
     */
    public User getCreator() {
        return getUserFromId(getCreatedBy());
    }

    public boolean isDeletable() {
        return deletable == 1;
    }

    public int getDeletable() {
        return deletable;
    }

    public void setDeletable(int deletable) {
        this.deletable = deletable;
    }

    public Map<String, SearchMatchingFile> getMatchingFiles() {
        return matchingFiles;
    }

    public void setMatchingFiles(Map<String, SearchMatchingFile> matchingFiles) {
        this.matchingFiles = matchingFiles;
    }

    /**
     * A null map, or a null or empty file id, returns null without touching the map.
     */
    public SearchMatchingFile getSearchMatchingFile(String fileId) {
        return matchingFiles == null || TextUtils.isEmpty(fileId) ? null : matchingFiles.get(fileId);
    }

    public int getMatchingFilesCount() {
        return matchingFilesCount;
    }

    public void setMatchingFilesCount(int matchingFilesCount) {
        this.matchingFilesCount = matchingFilesCount;
    }

    public Map<String, SearchMatchingFile> getMatchingConversationFiles() {
        return matchingConversationFiles;
    }

    public void setMatchingConversationFiles(Map<String, SearchMatchingFile> matchingConversationFiles) {
        this.matchingConversationFiles = matchingConversationFiles;
    }

	public String getIntegration_creator_id() {
        return integration_creator_id;
    }

    public void setIntegration_creator_id(String integration_creator_id) {
        this.integration_creator_id = integration_creator_id;
    }

    public int getIntegration_can_reply() {
        return integration_can_reply;
    }

    public void setIntegration_can_reply(int integration_can_reply) {
        this.integration_can_reply = integration_can_reply;
    }

    public String getWebhook_id() {
        return webhook_id;
    }

    public void setWebhook_id(String webhook_id) {
        this.webhook_id = webhook_id;
    }

    /**
     * Only the stored value 1 counts as true; 0 or any other number reads as false.
     */
    public boolean getShow_post_contents() {
        return show_post_contents == 1;
    }

    public void setShow_post_contents(int show_post_contents) {
        this.show_post_contents = show_post_contents;
    }

    public int getAttachment_count() {
        return attachment_count;
    }

    public void setAttachment_count(int attachment_count) {
        this.attachment_count = attachment_count;
    }

    public int getIntegration_version() {
        return integration_version;
    }

    public void setIntegration_version(int integration_version) {
        this.integration_version = integration_version;
    }

}
