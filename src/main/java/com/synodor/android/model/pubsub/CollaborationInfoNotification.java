package com.synodor.android.model.pubsub;

import com.synodor.android.model.comments.CollaborationInfo;

/**
 * The collaboration info a comment notification carries as a JSON string.
 */
public class CollaborationInfoNotification extends CollaborationInfo {
}
