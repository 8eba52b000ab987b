/*
 * Gson-mapped location of a resource: a group name, an app instance and an ordered hierarchy list.
 * ResourceLink.customProperties turns the app instance uid and the hierarchy items into URL path
 * segments, in list order.
 */
package com.synodor.android.model.comments;

import com.synodor.android.model.AppInstance;
import com.synodor.android.model.Hierarchy;
import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class ResourcePath extends ConvoObject {

    @SerializedName("group")
    private String group;

    @SerializedName("app_instance")
    private AppInstance appInstance;

    /**
     * Starts as an empty list, so a path built with the no-argument constructor has an empty
     * hierarchy. The three-argument constructor and the setter store the given list as it is.
     */
    @SerializedName("hierarchy")
    private List<Hierarchy> hierarchy = new LinkedList<Hierarchy>();

    public ResourcePath() {
    }

    public ResourcePath(String group, AppInstance appInstance, List<Hierarchy> hierarchy) {
        this.group = group;
        this.appInstance = appInstance;
        this.hierarchy = hierarchy;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public AppInstance getAppInstance() {
        return appInstance;
    }

    public void setAppInstance(AppInstance appInstance) {
        this.appInstance = appInstance;
    }

    public List<Hierarchy> getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(List<Hierarchy> hierarchy) {
        this.hierarchy = hierarchy;
    }
}
