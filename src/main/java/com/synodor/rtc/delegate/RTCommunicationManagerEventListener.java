package com.synodor.rtc.delegate;

import com.synodor.rtc.model.Lock;

/**
 * This is the RTCommunicationManager event listener used for passing information
 * about the communication manager when data is changed from an external source.
 */
public interface RTCommunicationManagerEventListener {

    /**
     * Tells you when the communications layer has secured a connection to the
     * conversation server.
     */
    void connected();

    /**
     * Tells you when the communications layer has been disconnected from the
     * conversation server.
     */
    void disconnected();

    /**
     * Tells you when a resource lock has been acquired.
     * @param lock The lock object just acquired.
     */
    void acquireLockResult(Lock lock);

    /**
     * Tells you when a resource lock has been acquired by someone else.
     * @param lock The lock object that is locked.
     */
    void resourceLocked(Lock lock);

    /**
     * Tells you when a resource lock has been released. This may be called even if you did not
     * actively release the lock.
     * @param lock The lock object that is now free.
     */
    void resourceReleased(Lock lock);

}
