/*
 * One term of a search query: a kind (from, to, date, file, text, chat, link, tag) plus an
 * arbitrary data object. Whenever the object is set through the constructor or setDataObject, a
 * User or Group is recognized, and its id and kind are cached in dataObjectId and dataObjectType.
 * Any other object leaves those two fields unchanged. toString renders the term for display.
 */
package com.synodor.android.model.search;

import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;

public class SearchQueryItem {
    public enum Type {
        From,
        To,
        Date,
        File,
        Text,
        Chat,
        Link,
        Tag
    }
    private Type type;

    public enum DataObjectType {
        User,
        Group
    }
    private Object dataObject;
    private String dataObjectId;
    private DataObjectType dataObjectType;

    public SearchQueryItem(){}
    public SearchQueryItem(Object dataObject, Type type) {
        this.dataObject = dataObject;
        this.type = type;
        updateDataObjectType();
    }

    public String getDataObjectId() {
        return dataObjectId;
    }

    public void setDataObject(Object dataObject) {
        this.dataObject = dataObject;
        updateDataObjectType();
    }

    public void setType(Type type) {
        this.type = type;
    }

    public DataObjectType getDataObjectType() {
        return dataObjectType;
    }

    /**
     * A User supplies getUserId() and a Group supplies getUniqueId(). For any other object, such
     * as a SearchFile, neither field changes, so a value cached from an earlier User or Group
     * stays.
     */
    private void updateDataObjectType() {
        if(dataObject instanceof User) {
            this.dataObjectId = ((User) dataObject).getUserId();
           this.dataObjectType = DataObjectType.User;
        } else if (dataObject instanceof Group) {
            this.dataObjectId = ((Group) dataObject).getUniqueId();
            this.dataObjectType = DataObjectType.Group;
        }
    }

    public Object getDataObject() {
        return dataObject;
    }

    public Type getType() {
        return type;
    }

    /**
     * Chat and Link give fixed text, Tag puts " Tag: " before the object's text, and every other
     * type uses dataObject.toString(). type must be non-null, and so must dataObject outside Chat
     * and Link. A File item holding a SearchFile of type Images yields "Images".
     */
    @Override
    public String toString() {
        if (type.equals(Type.Chat)) {
            return "isChat";
        } else if (type.equals(Type.Link)) {
            return " Link";
        } else if (type.equals(Type.Tag)) {
            return" Tag: "+dataObject.toString();
        } else {
            return dataObject.toString();
        }
    }

    /**
     * Lets callers set the kind and id directly; a later setDataObject with a User or Group
     * overwrites both.
     */
    public void setDataObjectType(DataObjectType dataObjectType) {
        this.dataObjectType = dataObjectType;
    }

    public void setDataObjectId(String dataObjectId) {
        this.dataObjectId = dataObjectId;
    }
}
