/*
 * Reports whether an account rewards request succeeded or failed, without data.
 */
package com.synodor.android.listeners;

public interface OnAccountRewardsListener {
    public void onRewardSuccess();
    public void onRewardFailure();
}
