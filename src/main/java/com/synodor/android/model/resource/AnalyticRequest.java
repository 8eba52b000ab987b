/*
 * Request body that adds a single string of group identifiers to whatever it inherits from
 * PostBase.
 */
package com.synodor.android.model.resource;

import com.synodor.android.model.post.PostBase;

public class AnalyticRequest  extends PostBase {

    String  groupIDs ;

    public AnalyticRequest(String groupIDs) {
        this.groupIDs = groupIDs;
    }

    public String getGroupIDs() {
        return groupIDs;
    }

    public void setGroupIDs(String groupIDs) {
        this.groupIDs = groupIDs;
    }
}
