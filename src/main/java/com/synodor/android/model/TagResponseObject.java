package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class TagResponseObject extends STagResponseObject {

	@SerializedName( "name" )
	private String name;

	@SerializedName( "tf" )
	private int tf;

	public String getName() {
		return name;
	}

	public int getTf() {
		return tf;
	}

	public TagResponseObject( String tagName, int tf ) {
		this.name = tagName;
		this.tf = tf;
	}

	/**
	 * Returns the bare name, which TagResponse.toString relies on. getDisplayName adds the "#"
	 * prefix, so "news" becomes "#news".
	 */
	@Override
	public String toString() {
		return this.name;
	}

	public String getDisplayName() {
		return "#" + this.name;
	}


	/*
	 * Sorts tags by descending tag frequency, and tags of equal frequency by
	 * name in reverse order. S type tags sort before all other tags and compare
	 * as equal to each other.
	 */

	public static class TagResponseObjectComparator implements
			Comparator<TagResponseObject> {

		@Override
		public int compare( TagResponseObject o1, TagResponseObject o2 ) {

			// tf is boxed so equals and compareTo can be used.
			Integer o1Value = o1.getTf();
			Integer o2Value = o2.getTf();
			
			// A tag with stag 1 compares as equal to every other stag 1 tag and sorts before normal tags.
			if(o1.getStag()==1 || o2.getStag()==1)
			{
				return o2.getStag()==1 ? ( o1.getStag()==1 ? 0 : 1 ) : -1;
				
			}

			
			// With ("a",2), ("b",5) and ("c",5), the sorted order is c, b, a. A null name with a
			// tied tf throws NullPointerException.
			if( o1Value.equals( o2Value ) ) {
			return o2.getName().compareTo(o1.getName());
			} else {
				return o2Value.compareTo( o1Value );
			}
		}

	}

}
