/*
 * Common supertype accepted as the data of a notification wrapper.
 */
package com.synodor.android.model.pubsub;

import com.synodor.android.model.base.ConvoObject;

public class NotificationBase extends ConvoObject{

	public NotificationBase(){
		
	}
	
}
