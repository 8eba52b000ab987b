/*
 * Holds one feed id and the list of conversations that belong to it, and is read from or written
 * to JSON with Gson. getHierarchy and setHierarchy read and replace the same comments list as
 * getComments and setComments.
 */
package com.synodor.android.model.comments;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.resource.feed.FeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class DetailConversationResponse extends ConvoObject {

	@SerializedName("feed_id")
	private String feedId;
	@SerializedName("comments")
	private List<Conversation> comments = new LinkedList<Conversation>();
	
	public DetailConversationResponse(){
		super();
		
		feedId = "";
	}
	
	/**
	 * The feed item's conversations are added to this object's own new list, so changing that list
	 * later leaves the feed item's list unchanged. A null conversation list leaves comments empty.
	 */
	public DetailConversationResponse(FeedItem feedItem){
		super();
		
		feedId = feedItem.getFeedId();
		
		comments.clear();
		if (feedItem.getConversations() != null){
			comments.addAll(feedItem.getConversations());
		}
	}
	
	/**
	 * The given list is stored as it is, so the caller and this object share it, and a null list
	 * makes getComments return null.
	 */
	public DetailConversationResponse(String feedId, List<Conversation> comments){
		super();
		
		this.feedId = feedId;
		this.comments = comments;
	}

	public List<Conversation> getComments(){
		return comments;
	}
	
	public void setComments(List<Conversation> comments){
		this.comments = comments;
	}
	
	public String getFeedId(){
		return feedId;
	}
	
	public void setFeedId(String feedId){
		this.feedId = feedId;
	}
	
	public List<Conversation> getHierarchy(){
		return comments;
	}
	
	public void setHierarchy(List<Conversation> comments){
		this.comments = comments;
	}
}
