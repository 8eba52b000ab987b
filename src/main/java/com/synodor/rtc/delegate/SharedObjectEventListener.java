package com.synodor.rtc.delegate;

import com.synodor.rtc.model.MessageItem;

/**
 * The shared object event listener is used to receive updates to a shared object's
 * properties, including when the object is changed from an external source.
 */
public interface SharedObjectEventListener {

    /**
     * Tells you when the RTC communications layer is connected and you can
     * safely begin acquiring your lock.
     */
    void connected();

    /**
     * Called when the server has synchronized the list of properties from
     * the resource.
     */
    void synchronizationChanged();

    /**
     * Tells you when a new property has been added from an outside source.
     * @param messageItem
     */
    void propertyAdded(MessageItem messageItem);

    /**
     * Tells you when a property has been changed from an outside source.
     * @param messageItem
     */
    void propertyChanged(MessageItem messageItem);

    /**
     * Tells you when a property has been removed from an outside source.
     * @param propertyName
     * @param publisher
     */
    void propertyRemoved(String propertyName, String publisher);
}
