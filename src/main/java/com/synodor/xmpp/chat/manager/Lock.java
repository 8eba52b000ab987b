package com.synodor.xmpp.chat.manager;

/**
 * A plain mutual-exclusion lock. It is not reentrant: a thread that holds it and calls lock()
 * again waits. unlock() may be called by a caller whose lock() was interrupted; it then frees
 * the lock and wakes one waiter.
 */
public class Lock {

    private boolean isLocked = false;

    public synchronized void lock() throws InterruptedException {
        while (isLocked) {
            wait();
        }
        isLocked = true;
    }

    public synchronized void unlock() {
        isLocked = false;
        notify();
    }
}
