/*
 * Static maps of Group objects keyed by String, plus a single shared profile Group.
 */
package com.synodor.android.model.share.group;

import java.util.HashMap;
import java.util.Map;

public class Groups {
	
	public static final Map<String, Group> groupList = new HashMap<String, Group>();
    public static final Map<String, Group> groupFeedList = new HashMap<String, Group>();

	public static Group profileGroup = null;
}
