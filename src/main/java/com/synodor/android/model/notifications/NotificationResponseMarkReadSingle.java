/*
 * Response to marking one notification read, with only the ConvoResponseBase fields, each
 * forwarded by the constructor to the base class.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.base.ConvoResponseBase;

public class NotificationResponseMarkReadSingle extends ConvoResponseBase {

    public NotificationResponseMarkReadSingle(int code, String message, int pageInfoPageNumber, int pageInfoPageSize, String requestId, String failReason) {
        super(code, message, pageInfoPageNumber, pageInfoPageSize, requestId, failReason);
    }
}
