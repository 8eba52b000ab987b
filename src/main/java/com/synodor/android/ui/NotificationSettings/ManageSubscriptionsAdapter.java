/*
 * Binds a list of tag subscriptions, one row each. A row holds a nested flexbox list of its tags,
 * email and mobile toggle icons, and a remove icon. Taps go to the OnSaveChangesListener: the row
 * or any tag chip as onTagsClick, the cross as onClickRemove, and the icons as onControlClick
 * after the row's Tagsearch settings are flipped in place. Two adapter-wide flags dim the icons
 * and block the flip when a channel is off. As it binds, the inner ManageHashTagsAdapter rewrites
 * each tag to its display name from the SettingsPanelData label tree.
 */
package com.synodor.android.ui.NotificationSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.R;
import com.synodor.android.RecyclerItemClickListener;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.standarddizedHashTag.model.Tagsearch;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

public class ManageSubscriptionsAdapter extends RecyclerView.Adapter<ManageSubscriptionsAdapter.SubsriptionsViewHolder> {

    private List<Tagsearch> arrarSubList;
    private Context context;
    private OnSaveChangesListener onSaveChangesListener;
    /**
     * Both default to true. Icon alpha reads them only at bind time, while click handlers read
     * them at click time, so a setter call changes tap behaviour at once but dims icons only after
     * rows rebind.
     */
    boolean isDeviceNotiEnable = true;
    boolean isEmailNotiEnable=true;

    public ManageSubscriptionsAdapter(List<Tagsearch> arrarSubList, Context context, OnSaveChangesListener onSaveChangesListener) {
        this.arrarSubList = arrarSubList;
        this.context = context;
        this.onSaveChangesListener = onSaveChangesListener;
    }

    public void setDeviceNotiEnable(boolean deviceNotiEnable) {
        isDeviceNotiEnable = deviceNotiEnable;
    }

    public void setEmailNotiEnable(boolean emailNotiEnable) {
        isEmailNotiEnable = emailNotiEnable;
    }

    public List<Tagsearch> getArrarSubList() {
        return arrarSubList;
    }

    @NonNull
    @Override
    public SubsriptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_subsciption_row, parent, false);
        return new SubsriptionsViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull SubsriptionsViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        RecyclerView recyclerView = holder.itemView.findViewById(R.id.recycler_manage_item);
        // A fresh layout manager is made on each bind, so a recycled row never keeps the previous
        // row's layout state.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(flexboxLayoutManager);

        ImageView mobileImg = holder.itemView.findViewById(R.id.mobileBtn);
        ImageView emailImg = holder.itemView.findViewById(R.id.emailBtn);
        ImageView crossImg = holder.itemView.findViewById(R.id.crossBtn);
        enableDisableNotifications(isDeviceNotiEnable, mobileImg);
        enableDisableNotifications(isEmailNotiEnable, emailImg);
        FrameLayout container = holder.itemView.findViewById(R.id.recycler_manage_item_container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveChangesListener.onTagsClick(arrarSubList.get(position));
            }
        });

        // The previous bind's touch listener is kept as a view tag. Removing it stops a recycled
        // row from piling up listeners, which would make one tap call onTagsClick several times.
        RecyclerView.OnItemTouchListener oldItemTouchListener = (RecyclerView.OnItemTouchListener) recyclerView.getTag(R.id.recycler_manage_item);
        if (oldItemTouchListener != null) {
            recyclerView.removeOnItemTouchListener(oldItemTouchListener);
        }
        RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position_item) {
                onSaveChangesListener.onTagsClick(arrarSubList.get(position));
            }

            @Override
            public void onLongItemClick(View view, int position_item) {

            }
        });
        recyclerView.setTag(R.id.recycler_manage_item, itemTouchListener);
        recyclerView.addOnItemTouchListener(itemTouchListener);

        crossImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveChangesListener.onClickRemove(arrarSubList.get(position));
            }
        });

        // Icon images are set only here, from the model. The click handlers flip the model but do
        // not redraw, so a row shows a new state only after it is rebound.
        onSelectOrUnSelect(emailImg, arrarSubList.get(position).getSettings().getEmail(), mobileImg, arrarSubList.get(position).getSettings().getMobile());

        emailImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When email is turned off the model is left alone, but onControlClick is still
                // called with the unchanged item.
                if(isEmailNotiEnable) {
                    if (arrarSubList.get(position).getSettings().getEmail()) {
                        arrarSubList.get(position).getSettings().setEmail(false);
                    } else
                        arrarSubList.get(position).getSettings().setEmail(true);
                }

                onSaveChangesListener.onControlClick(arrarSubList.get(position),true);

            }
        });
        mobileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDeviceNotiEnable) {
                    if (arrarSubList.get(position).getSettings().getMobile()) {
                        arrarSubList.get(position).getSettings().setMobile(false);
                    } else
                        arrarSubList.get(position).getSettings().setMobile(true);
                }

                onSaveChangesListener.onControlClick(arrarSubList.get(position),false);

            }
        });

        // A new inner adapter is made for each bind over the row's value list. Its entries are
        // rewritten in place as they bind.
        ManageHashTagsAdapter manageHashTagsAdapter = new ManageHashTagsAdapter(arrarSubList.get(position).getValue());
        recyclerView.setAdapter(manageHashTagsAdapter);
    }

    @Override
    public int getItemCount() {
        return arrarSubList.size();
    }

    public class SubsriptionsViewHolder extends RecyclerView.ViewHolder {

        public SubsriptionsViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ManageHashTagsAdapter extends RecyclerView.Adapter<ManageHashTagsAdapter.ViewHolder> {

        private List<String> hashtags_array;

        public ManageHashTagsAdapter(List<String> hashtags_array) {
            this.hashtags_array = hashtags_array;
        }

        @Override
        public ManageHashTagsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manage_sub_item, viewGroup, false);
            return new ViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(ManageHashTagsAdapter.ViewHolder viewHolder, int position) {
            TextView tagName = viewHolder.itemView.findViewById(R.id.tagName);
            // Runs before setText so the chip shows the display name. On a later bind the lookup
            // compares that display name, not the original tag.
            getStagName(hashtags_array.get(position), position);
            tagName.setText(hashtags_array.get(position));
        }

        @Override
        public int getItemCount() {
            return hashtags_array.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        // Replaces the tag at index with its display name; matches on deeper levels overwrite earlier ones.
        public void getStagName(String searchStgName, int index) {
            // Copies the label data on each call, then searches it in three passes.
            ArrayList<StandardizeTag> labelData = new ArrayList<>();
            labelData.addAll(SettingsPanelData.getLabelData());

            // Within a pass the last match wins. A later pass overwrites an earlier one, so a tag
            // found at the top level and at the second child level shows the second-level name.
            for (StandardizeTag standardizeTag : labelData) {
                if (standardizeTag.getTag().equalsIgnoreCase(searchStgName)) {
                    hashtags_array.set(index, standardizeTag.getName());
                }
            }

            for (StandardizeTag standardizeTag : labelData) {
                List<StandardizeTag> listChildl1 = standardizeTag.getChildTags();

                for (StandardizeTag childtag1 : listChildl1) {
                    if (childtag1.getTag().equalsIgnoreCase(searchStgName)) {
                        hashtags_array.set(index, childtag1.getName());
                    }
                }
            }

            for (StandardizeTag standardizeTag : labelData) {
                List<StandardizeTag> listChildl1 = standardizeTag.getChildTags();

                for (StandardizeTag childtag1 : listChildl1) {
                    List<StandardizeTag> listChildl2 = childtag1.getChildTags();

                    for (StandardizeTag childtag2 : listChildl2) {
                        if (childtag2.getTag().equalsIgnoreCase(searchStgName)) {
                            hashtags_array.set(index, childtag2.getName());
                        }
                    }
                }
            }

        }
    }

    private void onSelectOrUnSelect(ImageView emailImg, boolean isEmailSelect, ImageView mobileImg, boolean ismobileSelect) {
        if (isEmailSelect) {
            emailImg.setImageResource(R.drawable.blue_email);
        } else {
            emailImg.setImageResource(R.drawable.grey_email);
        }

        if (ismobileSelect) {
            mobileImg.setImageResource(R.drawable.blue_mobile);
        } else {
            mobileImg.setImageResource(R.drawable.grey_mobile);
        }
    }

    /**
     * Only swaps the reference; rows show the new list only after the adapter is notified.
     */
    public void setArrarSubList(List<Tagsearch> arrarSubList) {
        this.arrarSubList = arrarSubList;
    }

    public interface OnSaveChangesListener {
        void onTagsClick(Tagsearch search_thread);

        void onClickRemove(Tagsearch search_thread);

        /**
         * isEmailClik is true for the email icon and false for the mobile icon.
         */
        void onControlClick(Tagsearch search_thread, boolean isEmailClik);
    }

    /**
     * Half alpha marks a channel turned off by the adapter-wide flags; the icon stays clickable.
     */
    private void enableDisableNotifications(boolean isEnable, View view){
        if (isEnable) {
            view.setAlpha(1f);
        } else {
            view.setAlpha(0.5f);
        }
    }
}
