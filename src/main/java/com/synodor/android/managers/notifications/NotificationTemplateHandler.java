/*
 * Keeps one replaceable list of notification templates and looks up the first one whose version,
 * action and relationship all equal those of a given notification object. It returns null when no
 * template matches.
 */
package com.synodor.android.managers.notifications;

import com.synodor.android.model.notifications.NotificationObject;
import com.synodor.android.model.notifications.NotificationTemplate;

import java.util.ArrayList;
import java.util.List;

public class NotificationTemplateHandler {

    private List<NotificationTemplate> templateList = new ArrayList<>();

    public void updateTemplates(List<NotificationTemplate> templates) {
        // Clearing before adding means each call replaces the previous templates rather than
        // appending. An empty argument leaves the list empty, so every later lookup returns null.
        this.templateList.clear();
        this.templateList.addAll(templates);
    }

    public NotificationTemplate getMatchingTemplate(NotificationObject object) {
        for (NotificationTemplate template : templateList) {
            if (template.getVersion() == object.getVersion()
                    && template.getAction().equals(object.getAction())
                    && template.getRelationship().equals(object.getRelationship())) {
                return template;
            }
        }
        return null;
    }
}
