/*
 * Rewards response that extends ConvoResponseBase and holds a list of UserRewardsData entries.
 */
package com.synodor.android.model;

import com.synodor.android.model.base.ConvoResponseBase;

import java.util.ArrayList;

public class UserRewards extends ConvoResponseBase {
    /**
     * Starts as an empty list, so getData returns an empty list rather than null until setData
     * replaces the reference.
     */
    private ArrayList<UserRewardsData> data = new ArrayList<UserRewardsData>();


    public ArrayList<UserRewardsData> getData ()
    {
        return data;
    }

    public void setData (ArrayList<UserRewardsData> data)
    {
        this.data = data;
    }

}
