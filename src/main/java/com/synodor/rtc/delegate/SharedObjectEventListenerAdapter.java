package com.synodor.rtc.delegate;

import com.synodor.rtc.model.MessageItem;

/**
 * Empty bodies for every SharedObjectEventListener method, so a subclass overrides only the
 * callbacks it needs. A method added to the interface needs an empty body here too, or this class
 * stops compiling.
 */
public class SharedObjectEventListenerAdapter implements SharedObjectEventListener {

    /**
     * Tells you when the RTC communications layer is connected and you can
     * safely begin acquiring your lock.
     */
    @Override
    public void connected() {

    }

    /**
     * Called when the server has synchronized the list of properties from
     * the resource.
     */
    @Override
    public void synchronizationChanged() {

    }

    /**
     * Tells you when a new property has been added from an outside source.
     *
     * @param messageItem
     */
    @Override
    public void propertyAdded(MessageItem messageItem) {

    }

    /**
     * Tells you when a property has been changed from an outside source.
     *
     * @param messageItem
     */
    @Override
    public void propertyChanged(MessageItem messageItem) {

    }

    /**
     * Tells you when a property has been removed from an outside source.
     *
     * @param propertyName
     * @param publisher
     */
    @Override
    public void propertyRemoved(String propertyName, String publisher) {

    }
}
