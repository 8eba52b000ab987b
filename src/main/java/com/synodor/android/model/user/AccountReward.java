/*
 * Wraps the rewards list found under the JSON key data. The list starts empty, so a missing key
 * still leaves getRewardsData non-null, and the getter returns the held list itself.
 */
package com.synodor.android.model.user;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccountReward extends ConvoObject {

    @SerializedName("data")
    ArrayList<AccountRewardsData> rewardsData = new ArrayList<>();

    public ArrayList<AccountRewardsData> getRewardsData() {
        return rewardsData;
    }

    public void setRewardsData(ArrayList<AccountRewardsData> rewardsData) {
        this.rewardsData = rewardsData;
    }

}
