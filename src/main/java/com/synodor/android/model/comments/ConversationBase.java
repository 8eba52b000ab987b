/*
 * Base model holding a resource id, an app instance id, and creation and update timestamps kept as
 * strings, mapped from JSON by Gson. The no-arg constructor sets defaults so no field starts null.
 * The copy constructor copies the same four fields one by one.
 */
package com.synodor.android.model.comments;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class ConversationBase  extends ConvoObject{

	
		
	@SerializedName("resource_id")
	public String resourceId;
	
	@SerializedName("app_instance_id")
	private int appInstanceId;

	@SerializedName("creation_timestamp")
	public String creationTimestampString;
	
	@SerializedName("update_timestamp")
    public String updateTimestampString;
	
	 public ConversationBase(){
		 
		 // Defaults: -1 for the instance id and empty strings for the rest, so getters never
		 // return null on a new object.
		 appInstanceId = -1;
		 creationTimestampString = "";
		 resourceId = "";
		 updateTimestampString = "";
	 }
	 
	 
	/**
	 * conversationBase must be non-null. Only these four fields are copied, and superclass state
	 * comes from ConvoObject's no-arg constructor.
	 */
	public ConversationBase(ConversationBase conversationBase){
		
		this.appInstanceId = conversationBase.appInstanceId;
		this.creationTimestampString = conversationBase.creationTimestampString;
		this.resourceId = conversationBase.resourceId;
		this.updateTimestampString = conversationBase.updateTimestampString;
	}
	
	
	public int getAppInstanceId() {
		return appInstanceId;
	}


	public void setAppInstanceId(int appInstanceId) {
		this.appInstanceId = appInstanceId;
	}


	public String getCreationTimestampString() {
		return creationTimestampString;
	}


	public void setCreationTimestampString(String creationTimestampString) {
		this.creationTimestampString = creationTimestampString;
	}


	public String getResourceId() {
		return resourceId;
	}


	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}


	public String getUpdateTimestampString() {
		return updateTimestampString;
	}


	public void setUpdateTimestampString(String updateTimestampString) {
		this.updateTimestampString = updateTimestampString;
	}
	
	
	
	
	
}
