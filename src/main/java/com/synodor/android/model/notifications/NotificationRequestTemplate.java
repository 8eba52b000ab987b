/*
 * Request body holding only a preset method name that asks for in-product notification templates.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

public class NotificationRequestTemplate extends MultiParams {
    @SerializedName("method")
    private String method = "getTemplatesForInProductNotifications";
}
