/*
 * Holds the client-side state of one item's detail view: fields mapped by Gson from the server
 * (feed id, item id, sharing mappings, like info, comment count), plus transient view flags for
 * loading, publishing, editing and deleted comments. Most lookups ask the subclass item from
 * getItem() first, which is null in this class. They then fall back to the FeedItem the object was
 * built from or updated with, and finally to an empty string, zero or false. Likes live either in
 * the local likeInfo user list or, when a base feed item exists, in that item's own like info.
 * update() takes the transient view state from another response, so a refreshed object keeps
 * in-progress comment, loading and secondary-conversation state.
 */
package com.synodor.android.model.resource;

import com.synodor.android.model.Mapping;
import com.synodor.android.model.Mappings;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.like.LikeInfoDetail;
import com.synodor.android.model.like.LikeInfoResource;
import com.synodor.android.model.like.LikeInfoUser;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.Log;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DetailResponse extends ConvoObject
{
	/**
	 * Not marked transient, so under default Gson rules it takes part in JSON mapping under its
	 * own field name, unlike the transient flags below.
	 */
	private boolean isUpdated = false;
	@SerializedName("feed_id")
	private String feedId;
	@SerializedName("item_id")
	private String itemId;
	@SerializedName("mappings")
	private Mappings mappings;

	@SerializedName("like_info")
	private LikeInfoDetail likeInfo;
	private FeedItem baseFeedItem;
	private DetailConversationResponse conversations;

	/**
	 * Number of comment publishes still in flight; publishingComment(false) raises it,
	 * publishingComment(true) lowers it, never below zero.
	 */
	private transient int publishingCommentCount = 0;
	private transient boolean isAccessible = true;
	private transient boolean isToggleLikeInProcess = false;
	private transient boolean isDetailResponse = false;
	private transient int detailWebViewHeight  = 0;

	/**
	 * Kept as a string; getCommentsSize() parses it and hasMoreComments() compares it with the
	 * loaded comment list.
	 */
	@SerializedName("comments_count")
	private String commentsCount;

	private	DisplayProperties displayProperties;

	private boolean likesLoaded, loadingOnPollResponse;

	/**
	 * UIDs of comments currently in edit mode; update() may replace this set with another
	 * response's set, which both objects then share.
	 */
	private transient Set<String> editingComments = new HashSet<String>();

	private transient boolean isLoading = false;

	private transient boolean isLoadingConversations = false;
	private transient boolean showLoadingConversations = false;

	/**
	 * Starts null but is set to an empty set by both constructors, since Gson does not fill
	 * transient fields.
	 */
	private transient Set<String> deletedConversations = null;

	/**
	 * Returned by getConversations(false) only while freezeSeconcaryConversations is true.
	 */
	private transient DetailConversationResponse secondaryConversations = null;
	private transient boolean freezeSeconcaryConversations = false;

	private transient HashMap<String,String> addresseesNamesStringMap = new HashMap<>();

	private LikeInfoDetail notViewedInfo = new LikeInfoDetail();

	/**
	 * Layout values for rendering the item body; widths and heights are held in separate lists,
	 * one pair for thumbnails and one for containers.
	 */
	public static class DisplayProperties extends ConvoObject
	{
		private String scrubbedDisplayText = null;
		private ArrayList<Integer> thumbWidths = new ArrayList<>();
		private ArrayList<Integer> thumbHeights = new ArrayList<>();

		private ArrayList<Integer> containerWidths = new ArrayList<>();
		private ArrayList<Integer> containerHeights = new ArrayList<>();

		private boolean hasGif;

		private int maxHeight;

		public String getScrubbedDisplayText()
		{
			return scrubbedDisplayText;
		}

		public void setScrubbedDisplayText(String scrubbedDisplayText)
		{
			this.scrubbedDisplayText = scrubbedDisplayText;
		}

		public ArrayList<Integer> getThumbWidths()
		{
			return thumbWidths;
		}

		public void setThumbWidths(ArrayList<Integer> thumbWidths)
		{
			this.thumbWidths = thumbWidths;
		}

		public ArrayList<Integer> getThumbHeights()
		{
			return thumbHeights;
		}

		public void setThumbHeights(ArrayList<Integer> thumbHeights)
		{
			this.thumbHeights = thumbHeights;
		}

		public ArrayList<Integer> getContainerWidths()
		{
			return containerWidths;
		}

		public void setContainerWidths(ArrayList<Integer> containerWidths)
		{
			this.containerWidths = containerWidths;
		}

		public ArrayList<Integer> getContainerHeights()
		{
			return containerHeights;
		}

		public void setContainerHeights(ArrayList<Integer> containerHeights)
		{
			this.containerHeights = containerHeights;
		}

		public void setHasGif(boolean hasGif){this.hasGif = hasGif;}

		public boolean getHasGif(){return hasGif;}
		public void setMaxHeight(int maxHeight){this.maxHeight = maxHeight;}

		public int getMaxHeight(){return maxHeight;}
	}

	/**
	 * Gson calls a no-arg constructor when one exists, so these defaults hold until JSON fields
	 * overwrite the mapped ones; likeInfo stays null until set.
	 */
	public DetailResponse()
	{
		feedId = "";
		itemId = "";
		mappings = new Mappings();
		likeInfo = null;
		this.baseFeedItem = null;
		this.conversations = null;
		Log.d("LOADMORE","----DetailResponse1");
		deletedConversations = new HashSet<>();
	}

	/**
	 * Builds a response from a feed item alone: each sharing-info entry becomes a Mapping, the
	 * conversations come from the feed item, and the comment count is copied as a string. likeInfo
	 * is null, so like queries go to the feed item.
	 */
	public DetailResponse(FeedItem feedItem)
	{
		Log.d("LOADMORE","----DetailResponse2");
		feedId = feedItem.getFeedId();
		itemId = feedItem.getResourceId();
		mappings = new Mappings();
		List<Mapping> mappingsList = new LinkedList<Mapping>();
		int sharingInfoSize = 0;
		// A null sharing-info list yields an empty mapping list rather than a null one.
		if (feedItem.getSharingInfo() != null)
			sharingInfoSize = feedItem.getSharingInfo().size();
		for (int i = 0; i < sharingInfoSize; i++)
		{
			mappingsList.add(new Mapping(feedItem.getSharingInfo().get(i)));
		}
		mappings.setMappings(mappingsList);
		conversations = new DetailConversationResponse(feedItem);
		updateCommentCount(feedItem);
		// Sorting only touches conversations, so it may run before baseFeedItem is assigned.
		sortConversations();
		likeInfo = null;
		this.baseFeedItem = feedItem;
		deletedConversations = new HashSet<>();
	}

	public boolean isUpdated()
	{
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated)
	{
		this.isUpdated = isUpdated;
	}

	public int getDetailWebViewHeight()
	{
		return detailWebViewHeight;
	}

	public void setDetailWebViewHeight(int heightInPixels)
	{
		detailWebViewHeight = heightInPixels;
	}

	public HashMap<String, String> getAddresseesNamesStringMap()
	{
		return addresseesNamesStringMap;
	}

	public void setAddresseesNamesStringMap(HashMap<String, String> addresseesNamesStringMap)
	{
		this.addresseesNamesStringMap = addresseesNamesStringMap;
	}

	public boolean isDetailResponse()
	{
		return isDetailResponse;
	}

	public void setIsDetailResponse(boolean isDetailResponse)
	{
		this.isDetailResponse = isDetailResponse;
	}

	public LikeInfoDetail getLikeInfo()
	{
		return likeInfo;
	}

	public void setLikeInfo(LikeInfoDetail likeInfo)
	{
		this.likeInfo = likeInfo;
	}

	public FeedItem getBaseFeedItem()
	{
		return baseFeedItem;
	}

	public void setBaseFeedItem(FeedItem baseFeedItem)
	{
		this.baseFeedItem = baseFeedItem;
	}

	public DisplayProperties getDisplayProperties(){return displayProperties;}

	public void setDisplayProperties(DisplayProperties displayProperties){this.displayProperties = displayProperties;}

	/**
	 * Because this returns null here, every getItem()-first lookup below falls back to
	 * baseFeedItem unless a subclass returns an item.
	 */
	public ItemDetail getItem()
	{
		/* should be overriden in children 	*/
		return null;
	}
	public DetailConversationResponse getConversations()
	{
		return getConversations(true);
	}
	/**
	 * The primary list is returned unless the caller asks for more than primary and the freeze
	 * flag is set; the secondary list may be null.
	 */
	public DetailConversationResponse getConversations(boolean isOnlyPrimary)
	{
		if (isOnlyPrimary || !freezeSeconcaryConversations){
			return conversations;
		} else {
			return secondaryConversations;
		}
	}

	/**
	 * Sorting on every set means the list seen through getConversations() is always in
	 * Conversation.getSortedComments order after this call.
	 */
	public void setConversations(DetailConversationResponse conversations)
	{
		this.conversations = conversations;
		sortConversations();
	}

	/**
	 * Writes only to the base feed item; without one the call does nothing and getCommentCount()
	 * falls back to the loaded list size.
	 */
	public void setConversationsCount(int commentCount)
	{
		if (baseFeedItem != null)
			baseFeedItem.setConversationsCount(commentCount);
	}

	public void sortConversations()
	{
		if (conversations != null && conversations.getComments() != null)
			conversations.setComments(Conversation.getSortedComments(conversations.getComments()));
	}

	public boolean isShowLoadingConversations()
	{
		return showLoadingConversations;
	}

	public void setShowLoadingConversations(boolean showLoadingConversations)
	{
		this.showLoadingConversations = showLoadingConversations;
	}

	public String getFeedId(){
		return feedId;
	}
	public void setFeedId(String feedId){
		this.feedId= feedId;
	}
	public String getItemId(){
		return itemId;
	}
	public void setItemId(String itemId){
		this.itemId= itemId;
	}

	public Mappings getMappings() {
		return mappings;
	}
	/**
	 * Compares the logged-in user's id, ignoring case, with each mapping's publishedTo; needs
	 * login data and a non-null mapping list.
	 */
	public boolean isDirectedWithMe(){
		String myId = LoginInformation.getCurrentLoginData().getUser().getUserId();
		for(Mapping m:mappings.getMappings()){
			if (myId.equalsIgnoreCase(m.getPublishedTo())){
				return  true;
			}
		}
		return false;
	}

	public void setMappings(Mappings mappings) {
		this.mappings = mappings;
	}

	/**
	 * Prefers the non-empty item id, then the feed item's resource id, else an empty string.
	 */
	public String getResourceId()
	{
		if (itemId != null && !itemId.isEmpty())
			return itemId;
		if (baseFeedItem != null)
			return baseFeedItem.getResourceId();
		return "";
	}
	public String getCreatedBy()
	{
		if (getItem() != null && getItem().getCreatedBy() != null && !getItem().getCreatedBy().isEmpty())
			return getItem().getCreatedBy();
		if (baseFeedItem != null)
			return baseFeedItem.getCreatedBy();
		return "";
	}
	public boolean isChat()
	{
		// The item is consulted only when it is a NoteItemDetail with a non-empty resource type;
		// otherwise the feed item's type decides.
		if( getItem() != null &&  getItem() instanceof NoteItemDetail && ((NoteItemDetail)getItem()).getResourceType() != null && !((NoteItemDetail)getItem()).getResourceType().isEmpty())
			return ResourceUtils.isChat(((NoteItemDetail)getItem()).getResourceType());

		if (baseFeedItem != null)
			return ResourceUtils.isChat(baseFeedItem.getResourceType());
		return false;
	}
	public String getResourceType()
	{
		if( getItem() != null &&  getItem().getType() != null && !getItem().getType().isEmpty())
			return getItem().getType();
		if (baseFeedItem != null)
			return baseFeedItem.getResourceType();
		return "";
	}
	/**
	 * Without a base feed item the count comes from likeInfo users, and getItem() must be
	 * non-null. For acknowledge posts, entries whose pathIds contain a comma (sub-resource likes
	 * such as a photo) are left out: users with pathIds r1, r1,p9 and r2 count 2. With a feed
	 * item, the count is likesCount for acknowledge posts, else likesCount plus subResLikeCount,
	 * e.g. 4 + 2 = 6.
	 */
	public int getLikeCount(){
		if (baseFeedItem == null)
			if (likeInfo != null && likeInfo.getUsers() != null) {
				if (getItem().getIs_acknowledge_post()) {
					int count = likeInfo.getUsers().size();
					for (LikeInfoUser u : likeInfo.getUsers()) {
						if (u.getPathIds().contains(",")) count -= 1;
					}
					return count;
				} else {
					return likeInfo.getUsers().size();
				}
			}
			else
				return 0;
		else
			if (baseFeedItem != null && baseFeedItem.getLikeInfo() != null)
			{
				if (baseFeedItem.getData().getIs_acknowledge_post())
					return baseFeedItem.getLikeInfo().likesCount;
				else
					return baseFeedItem.getLikeInfo().likesCount + baseFeedItem.getLikeInfo().subResLikeCount;
			}
			else
				return 0;
	}

	public boolean getLikeByMe(String userId) {
		return getLikeByMe(userId, null);
	}
	/**
	 * A local search in likeInfo is used only when no feed item exists; otherwise the feed item's
	 * likedByMe flag answers and photoId is ignored.
	 */
	public boolean getLikeByMe(String userId, String photoId) {
		if (baseFeedItem == null) {
			if (likeInfo == null || likeInfo.getUsers() == null) {
				return false;
			}
			return searchLikeByMe(likeInfo.getUsers(), userId, photoId) != -1;
		} else {
			if (baseFeedItem.getLikeInfo() != null) {
				return baseFeedItem.getLikeInfo().likedByMe;
			}
		}
		return false;
	}

	/**
	 * Matches on equal user ids; me must carry a non-null id.
	 */
	public boolean getLikeByMe(List<User> users, User me) {
		for (User u: users) {
			if (me.getUserId().equals(u.getUserId()))
				return true;
		}
		return false;
	}

	@SuppressWarnings("Duplicates")
	private int searchLikeByMe(List<LikeInfoUser> users, String userId) {
		return searchLikeByMe(users, userId, null);
	}

	/**
	 * Two match modes. With a null or empty photoId, an entry matches when liked by userId and its
	 * pathIds has no comma, i.e. a whole-item like. With a photoId, the text after the first
	 * comma, trimmed, must equal it: pathIds r1, p9 with photoId p9 matches. Returns the first
	 * matching index, or -1.
	 */
	public int searchLikeByMe(List<LikeInfoUser> users, String userId, String photoId)
	{
		for (int i = 0; i < users.size(); i++)
		{
			if (
					((photoId == null || photoId.isEmpty()) && users.get(i).getLikedBy().equals(userId) && ! users.get(i).getPathIds().contains(",")) ||
					(photoId != null && users.get(i).getLikedBy().equals(userId) && users.get(i).getPathIds().contains(",") && users.get(i).getPathIds().split(",")[1] != null && users.get(i).getPathIds().split(",")[1].trim().equals(photoId) )
					)
				return i;
		}
		return -1;
	}

	/**
	 * Lazily creates likeInfo and its lists, then adds a like when none matches or removes the
	 * matching user entry. A new like stores pathIds as resourceId or resourceId,photoId, and a
	 * resource entry whose path names and types are bracketed strings built from the item title,
	 * rName and the resource type; getItem() must be non-null here. Removal drops only the user
	 * entry. Always returns 0.
	 */
	public int toggleLikeByMe(String userId,String photoId,String rName)
	{
		if (likeInfo == null)
			likeInfo = new LikeInfoDetail();
		if (likeInfo.getUsers() == null)
			likeInfo.setUsers(new LinkedList<LikeInfoUser>());
		if (likeInfo.getResources() == null)
			likeInfo.setResources(new LinkedList<LikeInfoResource>());
		int index = searchLikeByMe(likeInfo.getUsers(), userId,photoId);
		if (index == -1)
		{
			LikeInfoUser user = new LikeInfoUser();
			user.setLikedBy(userId);
			String pathIds = getResourceId() ;
			LikeInfoResource resource = new LikeInfoResource();
			if (photoId != null)
			{
				pathIds += ","+photoId;
				resource.setPathNames("[\""+getItem().getTitle()+"\",\""+rName+"\"]");
				resource.setPathTypes("[\""+getResourceType()+"\",\"images\"]");
			}
			else
			{
				resource.setPathNames("[\""+getItem().getTitle()+"\"]");
				resource.setPathTypes("[\""+getResourceType()+"\"]");
			}

			resource.setAppInstanceId(getResourceType());
			resource.setPathIds(pathIds);
			user.setPathIds(pathIds);

			likeInfo.getResources().add(resource);
			likeInfo.getUsers().add(user);
		}
		else
		{
			likeInfo.getUsers().remove(index);
		}
		// The feed item tracks only the whole-item like, so it is toggled only when no photo is
		// involved.
		if (baseFeedItem != null && photoId == null)
			baseFeedItem.toggleLike();

		return 0;
	}

	/**
	 * Whole-item variant: it searches with a null photoId and records only a user entry, with no
	 * resource entry.
	 */
	public int toggleLikeByMe(String userId)
	{
		if (likeInfo == null)
			likeInfo = new LikeInfoDetail();
		if (likeInfo.getUsers() == null)
			likeInfo.setUsers(new LinkedList<LikeInfoUser>());
		int index = searchLikeByMe(likeInfo.getUsers(), userId);
		if (index == -1)
		{
			LikeInfoUser user = new LikeInfoUser();
			user.setLikedBy(userId);
			user.setPathIds(getResourceId());
			likeInfo.getUsers().add(user);
		}
		else
		{
			likeInfo.getUsers().remove(index);
		}
		if (baseFeedItem != null)
			baseFeedItem.toggleLike();
		return 0;
	}

	/**
	 * Removes the first comment whose citem uid or uid equals cuid; needs a non-null primary
	 * conversation list. The count is lowered by one even when nothing matched, and that only has
	 * an effect when a base feed item exists.
	 */
	public void removeConversation(String cuid)
	{
		List<Conversation> comments = getConversations().getComments();
		for (int i = 0 ; i < comments.size(); i++)
		{
			if (comments.get(i).getCitemUid().equals(cuid) || comments.get(i).getUid().equals(cuid))
			{
				comments.remove(i);
				break;
			}
		}
		setConversationsCount(getCommentCount() - 1);
	}
	/**
	 * Returns the first comment matching by citem uid or uid, or null when there is no list or no
	 * match.
	 */
	public Conversation getConversation(String cuid)
	{
		if (getConversations() == null || getConversations().getComments() == null)
		{
			return null;
		}
		List<Conversation> comments = getConversations().getComments();
		for (int i = 0 ; i < comments.size(); i++)
		{
			if (comments.get(i).getCitemUid().equals(cuid) || comments.get(i).getUid().equals(cuid))
			{
				return comments.get(i);
			}
		}
		return null;
	}


	public int getCommentCount() {return getCommentCount(true);}
	/**
	 * Primary mode prefers the feed item's server count over the loaded list size; other mode
	 * reverses that order. With a feed item count of 12 and 5 comments loaded, primary gives 12
	 * and the other mode gives 5.
	 */
	public int getCommentCount(boolean isOnlyPrimary)
	{

		if (isOnlyPrimary){
			if (baseFeedItem != null)
				return baseFeedItem.getConversationsCount();

			if (conversations != null && conversations.getComments() != null)
			{
				return conversations.getComments().size();
			}
		} else {
			if (conversations != null && conversations.getComments() != null)
			{
				return conversations.getComments().size();
			}
			if (baseFeedItem != null)
				return baseFeedItem.getConversationsCount();
		}
		return 0;
	}

	/**
	 * Same refresh as the feed-item constructor, but the existing conversations and deleted set
	 * are kept; likeInfo is cleared so likes are read from the new feed item. A null argument
	 * changes nothing.
	 */
	public void updateDataFromFeedItem(FeedItem fi)
	{
		if (fi != null)
		{
			mappings = new Mappings();
			List<Mapping> mappingsList = new LinkedList<Mapping>();
			int sharingInfoSize = 0;
			if (fi.getSharingInfo() != null)
				sharingInfoSize = fi.getSharingInfo().size();
			for (int i = 0; i < sharingInfoSize; i++)
			{
				mappingsList.add(new Mapping(fi.getSharingInfo().get(i)));
			}
			mappings.setMappings(mappingsList);
			updateCommentCount(fi);
			sortConversations();
			likeInfo = null;
			this.baseFeedItem = fi;
		}
	}

	public void updateCommentCount(FeedItem fi)
	{
		if (fi != null)
		{
			commentsCount = ""+fi.getConversationsCount();
		}
	}

	public boolean isPublishingComment()
	{
		return publishingCommentCount > 0;
	}

	/**
	 * Counts overlapping publishes: two calls with false give 2, and two calls with true bring it
	 * back to 0; a further true call leaves it at 0.
	 */
	public void publishingComment(boolean isComplete)
	{
		if (isComplete && publishingCommentCount > 0)
		{
			publishingCommentCount--;
		}
		else if (!isComplete)
		{
			publishingCommentCount++;
		}
	}

	/**
	 * True when the server comment count exceeds the comments loaded: "12" against 5 loaded is
	 * true. An unparsable count reads as 0 and gives false.
	 */
	public boolean hasMoreComments()
	{
		return getConversations() != null && getConversations().getComments() != null && getCommentsSize() > getConversations().getComments().size();
	}

	public boolean isAccessible() {
		return isAccessible;
	}

	public void setAccessible(boolean isAccessible) {
		this.isAccessible = isAccessible;
	}

	/**
	 * Needs a NoteItemDetail whose system-message flag is a valid string that parses to a number
	 * above zero; Integer.parseInt throws NumberFormatException on non-numeric text.
	 */
	public boolean isSystemMessage()
	{
		return getItem() instanceof NoteItemDetail && UIUtils.isStringValid(((NoteItemDetail) getItem()).getIsSystemMessage()) && Integer.parseInt(((NoteItemDetail) getItem()).getIsSystemMessage()) > 0;
	}

	public boolean isLoadingConversations()
	{
		return isLoadingConversations;
	}

	public void setLoadingConversations(boolean isLoading)
	{
		Log.d("LOADMORE","----setLoadingConversations.isLoadingConversations()"+isLoading);
		isLoadingConversations = isLoading;
	}

	/**
	 * When an item exists its flag decides even if the feed item differs; only the value 1 counts
	 * as starred.
	 */
	public boolean isStarred()
	{
		if (getItem() != null)
			return getItem().getStarred() == 1;
		if (baseFeedItem != null)
			return baseFeedItem.getStarred() == 1;
		return false;
	}

	public boolean isMuted(){
		if (getItem() != null)
			return getItem().getMuted() == 1;
		if (baseFeedItem != null)
			return baseFeedItem.getMuted() == 1;
		return false;
	}

	/**
	 * Writes both the item and the feed item so the two copies of the flag stay in step.
	 */
	public void setMuted(boolean muted){
		if (getItem() != null)
			getItem().setMuted(muted ? 1 : 0);
		if (baseFeedItem != null)
			baseFeedItem.setMuted(muted ? 1 : 0);
	}
	/**
	 * Reads only the item; with no item the result is 0 even when a feed item exists.
	 */
	public int getNotificationSettings(){
		if (getItem() != null)
			return getItem().getNotification_settings();
		return 0;
	}
	public void setNotificationSettings(int n_scenarios){
		if (getItem() != null)
			getItem().setNotification_settings(n_scenarios);
		if (baseFeedItem != null)
			baseFeedItem.setNotification_settings(n_scenarios);
	}
	/**
	 * The inverse of the muted flag, read with the same item-first priority; with neither object
	 * present the result is false.
	 */
	public boolean isNotificationEnabled(){
		if (getItem() != null)
			return getItem().getMuted() != 1;
		if (baseFeedItem != null)
			return baseFeedItem.getMuted() != 1;
		return false;
	}

	/**
	 * Passing true writes 0 to the muted flag, enabling notifications on both item and feed item.
	 */
	public void setNotificationEnabled(boolean muted){
		if (getItem() != null)
			getItem().setMuted(muted ? 0 : 1);
		if (baseFeedItem != null)
			baseFeedItem.setMuted(muted ? 0 : 1);
	}

	public void setStarred(boolean starred)
	{
		if (getItem() != null)
			getItem().setStarred(starred ? 1 : 0);
		if (baseFeedItem != null)
			baseFeedItem.setStarred(starred ? 1 : 0);
	}
	public void setIsToggleLikeInProcess(boolean in_process)
	{
		isToggleLikeInProcess = in_process;
	}
	public boolean isToggleLikeInProcess()
	{
		return isToggleLikeInProcess;
	}

	public String getCommentsCount(){return commentsCount;}

	public void setCommentsCount(String commetsCount){this.commentsCount = commetsCount;}
	/**
	 * A null or non-numeric count is logged and read as 0.
	 */
	public int getCommentsSize(){
		try{
			return Integer.parseInt(commentsCount);
		}catch(Exception e){
			Log.e("DetailResponse","getCommentsSize: commentsCount = "+commentsCount+" e.getMessage() = "+ e.getMessage());
			return 0;
		}
	}

	public void setLikesLoaded(boolean likesLoaded){this.likesLoaded = likesLoaded;}
	public boolean isLikesLoaded(){return  likesLoaded;}


	public void setLoadingOnPollResponse(boolean loadingOnPollResponse){this.loadingOnPollResponse = loadingOnPollResponse;}
	public boolean isLoadingOnPollResponse(){return  loadingOnPollResponse;}

	/**
	 * Takes the transient view state and conversations from the argument. setConversations
	 * re-sorts the copied list. editingComments and deletedConversations are shared by reference,
	 * so later changes through either object show in both. Ids, mappings and the comment count
	 * string are not copied.
	 */
	public void update(DetailResponse detailResponse)
	{
		this.publishingCommentCount = detailResponse.publishingCommentCount;

		this.setLoadingConversations(detailResponse.isLoadingConversations());
		this.setShowLoadingConversations(detailResponse.isShowLoadingConversations());

		this.setSecondaryConversations(detailResponse.getSecondaryConversations());
		this.setFreezeSeconcaryConversations(detailResponse.isFreezeSeconcaryConversations());

		this.setConversations(detailResponse.getConversations());
		this.setDisplayProperties(detailResponse.getDisplayProperties());
		this.setBaseFeedItem(detailResponse.getBaseFeedItem());
		this.setIsDetailResponse(detailResponse.isDetailResponse());
		this.editingComments = detailResponse.editingComments;
		this.deletedConversations = detailResponse.deletedConversations;

		// Like info is taken over only when the argument's resource type is not a note.
		if (!ResourceUtils.isNote(detailResponse.getResourceType())) {
			this.setLikeInfo(detailResponse.getLikeInfo());
		}
	}

	public boolean isCommentEditing(String commentUID)
	{
		return editingComments.contains(commentUID);
	}

	/**
	 * True only when the UID was newly put into edit mode; false if it was already editing.
	 */
	public boolean editComment(String commentUID)
	{
		if (!editingComments.contains(commentUID))
			return editingComments.add(commentUID);
		return false;
	}

	/**
	 * True only when the UID was in edit mode and has been removed.
	 */
	public boolean cancelEditComment(String commentUID)
	{
		if (editingComments.contains(commentUID))
			return editingComments.remove(commentUID);
		return false;
	}

	public boolean isLoading()
	{
		return isLoading;
	}

	public void setLoading(boolean isLoading)
	{
		this.isLoading = isLoading;
	}

	/**
	 * Relies on deletedConversations having been set by a constructor or by update().
	 */
	public void addDeletedConversation(String convUid)
	{
		deletedConversations.add(convUid);
	}

	/**
	 * A null set is treated as nothing deleted.
	 */
	public boolean isConversationDeleted(String uid)
	{
		if (deletedConversations != null){
			return deletedConversations.contains(uid);
		}
		return false;
	}

	public boolean isFreezeSeconcaryConversations() {
		return freezeSeconcaryConversations;
	}

	/**
	 * While true, getConversations(false) returns the secondary list instead of the primary one.
	 */
	public void setFreezeSeconcaryConversations(boolean freezeSeconcaryConversations) {
		this.freezeSeconcaryConversations = freezeSeconcaryConversations;
	}

	public DetailConversationResponse getSecondaryConversations() {
		return secondaryConversations;
	}

	public void setSecondaryConversations(DetailConversationResponse secondaryConversations) {
		this.secondaryConversations = secondaryConversations;
	}

	public LikeInfoDetail getNotViewedInfo() {
		return notViewedInfo;
	}

	public void setNotViewedInfo(LikeInfoDetail notViewedInfo) {
		this.notViewedInfo = notViewedInfo;
	}
}
