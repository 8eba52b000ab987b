/*
 * A `CircularFifoQueue` whose no-argument constructor fixes the size at 7, the same figure
 * `FeedNotificationInbox` uses for its overflow summary.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.util.CircularFifoQueue;

import java.util.Collection;

public class NotificationCircularFifoQueue<T> extends CircularFifoQueue<T> {

    public NotificationCircularFifoQueue() {
        super(7);
    }

    public NotificationCircularFifoQueue(int size) {
        super(size);
    }

    public NotificationCircularFifoQueue(Collection<? extends T> coll) {
        super(coll);
    }

}
