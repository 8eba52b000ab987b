package com.synodor.rtc.delegate;

/**
 * Declares no methods. PubsubManager only holds a set of these and clears it.
 */
public interface PubsubManagerDelegate {

    //Nothing currently here
}
