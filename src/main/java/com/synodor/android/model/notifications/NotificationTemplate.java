package com.synodor.android.model.notifications;

import com.synodor.android.model.base.ConvoObject;

/**
 * Text template for in-product notifications of one version, action and relationship; its
 * placeholders are filled from the matching NotificationObject.
 */
public class NotificationTemplate extends ConvoObject {

    private int version;
    private String action;
    private String relationship;
    private String template;

    public int getVersion() {
        return version;
    }

    public String getAction() {
        return action;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getTemplate() {
        return template;
    }
}
