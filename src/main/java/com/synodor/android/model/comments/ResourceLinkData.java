/*
 * Gson-mapped holder for one resource depth number, read from the JSON key "resourceDepth".
 */
package com.synodor.android.model.comments;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class ResourceLinkData extends ConvoObject {

	@SerializedName("resourceDepth")
	public int resourceDepth;

	public ResourceLinkData() {
	}
	
}
