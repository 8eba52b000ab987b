package com.synodor.android.ui.notificationcenter;

/**
 * Provides the width of the swipe action area.
 */
public interface Extension {

    float getActionWidth();
}
