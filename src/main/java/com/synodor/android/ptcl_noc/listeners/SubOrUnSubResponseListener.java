/*
 * Callback for a tag subscribe or unsubscribe, which hands back the action, tag id, name and
 * search object.
 */
package com.synodor.android.ptcl_noc.listeners;

import com.synodor.android.standarddizedHashTag.model.Tagsearch;

public interface SubOrUnSubResponseListener {
    void onSubOrUnSubSuccess(String actionType,String tagId,String tagName,Tagsearch tagsearch);
    void onSubOrUnSubFailure();
}
