/*
 * Reports a subscription read as one boolean, or a failure.
 */
package com.synodor.android.standarddizedHashTag.listners;

public interface OnReadSubscriptionListener {
   void onReadSubscriptionSuccess(boolean model);
   void onReadSubscriptionFailed();
}
