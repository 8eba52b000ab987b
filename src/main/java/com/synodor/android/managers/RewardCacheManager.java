/*
 * Keeps one list of reward data as a JSON string under a single key of the "rewards" preferences
 * file, read and written with Gson.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.synodor.rewardsbadge.AccountRewardsData;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RewardCacheManager {

    public static ArrayList<AccountRewardsData> getAwardsData(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("rewards", Context.MODE_PRIVATE);
        // TypeToken keeps the generic element type, so Gson builds AccountRewardsData objects
        // rather than plain maps.
        Type type = new TypeToken<ArrayList<AccountRewardsData>>() {}.getType();
        return new Gson().fromJson(mSharedPreferences.getString("rewardsArray", ""), type);
    }

    public static void setRewardsData(Context mContext, ArrayList<AccountRewardsData> notification) {
        if (notification == null) {
            return;
        }
        // A null list returns early and leaves stored data alone; otherwise the whole "rewards"
        // file is emptied before the new JSON is written.
        clearRewardsData(mContext);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("rewards", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("rewardsArray", new Gson().toJson(notification));
        editor.apply();
        editor.commit();
    }

    public static void clearRewardsData(Context mContext) {
        if (mContext == null) {
            return;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("rewards", Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        // Removes every key in the "rewards" file, not only the rewards array.
        editor.clear();
        editor.apply();
        editor.commit();
    }
}
