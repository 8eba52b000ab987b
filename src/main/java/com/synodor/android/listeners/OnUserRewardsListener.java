/*
 * Delivers the user's rewards data as a list on success, or signals failure without details.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.UserRewardsData;

import java.util.ArrayList;

public interface OnUserRewardsListener {
    void onUserRewardSuccess(ArrayList<UserRewardsData>userRewards);
    void onUserRewardFailure();
}
