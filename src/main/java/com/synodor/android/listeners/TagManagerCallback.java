/*
 * Reports tag loading for a tagged group: the tag list on success, only the group name on error.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.TagResponseObject;

import java.util.List;

public interface TagManagerCallback
{

	void onTagsLoadSuccess(TagManagerCallback tagManagerCallback, String taggedGroup, List<TagResponseObject> listOfTags);

	void onTagsLoadError(TagManagerCallback tagManagerCallback, String intitTaggedGroup);
}
