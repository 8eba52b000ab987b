package com.synodor.android.model;

import com.synodor.android.model.base.ConvoResponseBase;

/**
 * Reply to saving notification settings.
 */
public class SetNotificationSettingsResponse extends ConvoResponseBase {
}
