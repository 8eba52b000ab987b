/*
 * Plain mutable holder of a tag name, a name and an int stag; stag defaults to 0 and both strings
 * stay null until set.
 */
package com.synodor.android.standarddizedHashTag.model;

public class SearchHashTagObject {
    String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getStag() {
        return stag;
    }

    public void setStag(int stag) {
        this.stag = stag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    int stag;
    String name;

}
