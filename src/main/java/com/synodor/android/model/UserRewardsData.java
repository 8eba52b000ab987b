/*
 * Reward entry that adds a user award id and a user id to the fields inherited from
 * AccountRewardsData. Both fields are package-private, have plain accessors and carry no
 * @SerializedName, so Gson uses the field names as their keys.
 */
package com.synodor.android.model;

import com.synodor.rewardsbadge.AccountRewardsData;

public class UserRewardsData extends AccountRewardsData {
    String user_award_id;
    String user_id;

    public String getUser_award_id() {
        return user_award_id;
    }

    public void setUser_award_id(String user_award_id) {
        this.user_award_id = user_award_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
