/*
 * Lists a user's rewards in a RecyclerView, with one row per UserRewardsData entry showing a
 * title, an assigned date and an award icon. Titles are looked up from UserManager by award id at
 * bind time. FrescoLoader is given the award icon path and a drawable built from the title
 * initials. The adapter keeps the list reference it is handed, so getItemCount always follows the
 * current rewardsData.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.UserRewardsData;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.TimeUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class UserRewardsAdapter extends RecyclerView.Adapter<UserRewardsAdapter.ViewHolder> {


    private final Context context;
    private ArrayList<UserRewardsData> rewardsData;

    public UserRewardsAdapter(Context context, ArrayList<UserRewardsData> rewardsData) {
        this.context = context;
        this.rewardsData = rewardsData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_reward_items, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Fonts are applied once per created holder rather than on every bind, since recycled rows
        // keep their styling.
        applyStyles(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserManager userManager = ConvoInstanceFactory.getInstance().getUserManager();
        // Appending "" turns a null title into the text "null" instead of passing null to setText.
        holder.nameTV.setText(userManager.getUserRewardTitle(rewardsData.get(position).getAward_id()) + "");
        // The assigned timestamp is held as a string and parsed to a long here, so a non-numeric
        // value throws NumberFormatException during binding.
        holder.dateTV.setText(TimeUtils.getRewardAssignDate(Long.parseLong(rewardsData.get(position).getAssigned_timestamp())));
        // The hierarchy is set on every bind, so every row, recycled or new, gets FIT_CENTER
        // scaling.
        FrescoLoader.setHierarchy(holder.dpIV, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
        FrescoLoader.setImages(holder.dpIV, FileUtils.getAwardIcon(rewardsData.get(position).getAward_id()),
                ImageUtil.getDrawableWithNameInitials(context, userManager.getUserRewardTitle(rewardsData.get(position).getAward_id())));
    }

    @Override
    public int getItemCount() {
        return rewardsData.size();
    }

    private void applyStyles(ViewHolder vh) {
        StylesConfig.applySemiBoldLargeFont(vh.nameTV);
    }


    /**
     * Replaces the list of rewards shown by this adapter.
     * @param rewardsData - is the list of reward data of a user
     */
    public void setRewardsData(ArrayList<UserRewardsData> rewardsData) {
        // Only the reference is stored, so later changes to the caller's list show up in
        // getItemCount.
        this.rewardsData = rewardsData;
    }

    /**
     * Caches the icon, title and date views of one user_reward_items row so that binding skips
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView dpIV;
        TextView nameTV, dateTV;


        public ViewHolder(View itemView) {
            super(itemView);
            dpIV = itemView.findViewById(R.id.user_dp);
            nameTV = itemView.findViewById(R.id.user_name);
            dateTV = itemView.findViewById(R.id.dateTV);
        }
    }
}
