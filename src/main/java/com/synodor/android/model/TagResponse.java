/*
 * Gson-mapped wrapper that holds the tag list under the key "tagResponse", with a toString that
 * prints one line per tag.
 */
package com.synodor.android.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagResponse extends ConvoObject {

	@SerializedName( "tagResponse" )
	private List<TagResponseObject> tagResponse;

	public TagResponse( List<TagResponseObject> tagResponse ) {
		this.tagResponse = tagResponse;
	}

	public List<TagResponseObject> getTagResponse() {
		return tagResponse;
	}

	/**
	 * Each tag adds its own toString (its name), then " name: ", the name again, " tf: " and the
	 * frequency. For example, tag java with tf 4 gives "java name: java tf: 4\n"; an empty list
	 * gives "".
	 */
	@Override
	public String toString() {

		String result = "";
		for( TagResponseObject tro : tagResponse ) {
			result = result + tro + " name: " + tro.getName() + " tf: "
					+ tro.getTf() + "\n";
		}

		return result;
	}

}
