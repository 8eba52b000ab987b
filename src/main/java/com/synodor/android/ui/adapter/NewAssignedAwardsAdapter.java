/*
 * Shows newly assigned reward badges in a RecyclerView, each with an icon loaded through
 * FrescoLoader and a title looked up by award id from the user manager. With three or fewer awards
 * the items get a fixed share of the screen width, and on tablets the icon is set to 60 dp square.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.UIUtils;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class NewAssignedAwardsAdapter extends RecyclerView.Adapter<NewAssignedAwardsAdapter.ViewHolder> {

    private Context context;
    ArrayList<AccountRewardsData> awards;

    public NewAssignedAwardsAdapter(Context context, ArrayList<AccountRewardsData> awards) {
        this.context = context;
        this.awards = awards;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView awardIcon;
        TextView awardNameTV;

        public ViewHolder(View itemView) {
            super(itemView);
            awardIcon = itemView.findViewById(R.id.award_icon);
            awardNameTV = itemView.findViewById(R.id.award_nameTV);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_awards_item, parent, false);
        // With three or fewer awards each item takes a fixed share of the screen width, a quarter
        // on phones and a seventh on tablets; a 1080 px wide phone, for example, gives 270 px
        // items. Longer lists keep the width from the layout.
        if(awards.size() <= 3) {
            if (DeviceUtils.isTablet())
                photoView.getLayoutParams().width = getScreenWidth() / 7;
            else
                photoView.getLayoutParams().width = getScreenWidth() / 4;
        }
        return new ViewHolder(photoView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The icon size is set on each bind for tablets; on phones the size from the layout is
        // kept.
        if (DeviceUtils.isTablet()) {
            holder.awardIcon.getLayoutParams().height = UIUtils.dpToPx(60);
            holder.awardIcon.getLayoutParams().width = UIUtils.dpToPx(60);

        }
        // Appending an empty string turns the looked-up title into a String for setText.
        holder.awardNameTV.setText(ConvoInstanceFactory.getInstance().getUserManager().getUserRewardTitle(awards.get(position).getAward_id()) + "");

            FrescoLoader.load(holder.awardIcon, FileUtils.getAwardIcon(awards.get(position).getAward_id()), null, 1);
        }

    @Override
    public int getItemCount() {
        // A null award list counts as empty.
        return awards == null ? 0 : awards.size();
    }

    public int getScreenWidth() {
        // Reads the default display's width in pixels on each call; onCreateViewHolder uses it to
        // size items.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
