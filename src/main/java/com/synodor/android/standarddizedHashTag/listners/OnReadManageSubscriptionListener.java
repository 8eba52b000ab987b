/*
 * Reports a managed-subscription read: the parsed model on success, or a failure with no details.
 */
package com.synodor.android.standarddizedHashTag.listners;

import com.synodor.android.standarddizedHashTag.model.AddSubscriptionModel;

public interface OnReadManageSubscriptionListener {
    void onReadManageSubSuccess(AddSubscriptionModel readSubscriptionModel);
    void onReadManageSubFailed();
}
