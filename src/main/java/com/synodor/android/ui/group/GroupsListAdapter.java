/*
 * Shows groups as one flat list, with all private groups first and all public groups after them. A
 * section header appears on the first row of each section. setGroups copies in the two source
 * lists, and filter rebuilds the shown list by matching group names through
 * UserManager.matchesComparisonCriteria. Every adapter method reads filteredGroups, whose order
 * must stay private then public because getView finds the public header by the private count.
 * Neither method calls notifyDataSetChanged.
 */
package com.synodor.android.ui.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.StylesConfig;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class GroupsListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * The rows actually shown: the current private matches followed by the current public matches.
     */
    private List<Group> filteredGroups = new ArrayList<>();
    private List<Group> privateGroups = new ArrayList<>();
    private List<Group> publicGroups = new ArrayList<>();
    /**
     * After updateGroups, or a filter with a blank value, these point at the same list objects as
     * privateGroups and publicGroups; a non-blank filter gives them their own lists.
     */
    private List<Group> filteredPrivateGroups = new ArrayList<>();
    private List<Group> filteredPublicGroups = new ArrayList<>();

    private boolean enableManagement;

    public GroupsListAdapter(Context context) {

        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        filteredGroups = new ArrayList<>();
        // With the empty source lists, this leaves the adapter empty until setGroups is called.
        updateGroups();
    }

    @Override
    public int getCount() {
        return getGroups().size();
    }

    @Override
    public Group getItem(int i) {
        return getGroups().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final Group group = getItem(i);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.group_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dpIV = convertView.findViewById(R.id.user_dp);
            viewHolder.titleTV = convertView.findViewById(R.id.title_tv);
            viewHolder.settingsBtn = convertView.findViewById(R.id.settings_btn);
            viewHolder.rightArrow = convertView.findViewById(R.id.right_arrow);
            viewHolder.sectionHeaderTv = convertView.findViewById(R.id.section_header_tv);
            applyStyles(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row 0 and the row at index filteredPrivateGroups.size() start a section; for example,
        // with 3 private and 2 public groups, the headers sit on rows 0 and 3. The label comes
        // from the row's own group, so with no private groups row 0 reads "PUBLIC".
        if(i == 0 || i == filteredPrivateGroups.size()) {
            viewHolder.sectionHeaderTv.setVisibility(View.VISIBLE);
            if(group.isAccessPublic()) {
                viewHolder.sectionHeaderTv.setText("PUBLIC");
            } else {
                viewHolder.sectionHeaderTv.setText("PRIVATE");
            }
        } else {
            viewHolder.sectionHeaderTv.setVisibility(View.GONE);
        }

        viewHolder.titleTV.setText(group.getDisplayName());

        FrescoLoader.load(viewHolder.dpIV, null, DrawableUtils.getDrawableForGroup(context, group),
                0, ScalingUtils.ScaleType.CENTER_INSIDE);

        if(enableManagement) {
            // The settings button appears for admins and for regular or stream groups, and tapping
            // it opens settings by group id.
            viewHolder.settingsBtn.setVisibility((group.isAdmin() || group.isTypeRegular() || group.isTypeStream()) ? View.VISIBLE : View.GONE );
            viewHolder.settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConvoMain.openGroupSettings(group.getId());
                }
            });
        } else {
            viewHolder.rightArrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void applyStyles(ViewHolder viewHolder) {
        StylesConfig.applyRegularLargestFont(viewHolder.titleTV);
    }

    private class ViewHolder {

        SimpleDraweeView dpIV;
        TextView titleTV;
        View settingsBtn;
        View rightArrow;
        TextView sectionHeaderTv;

    }

    /**
     * Returns false for any index at or past the end instead of throwing.
     */
    public boolean isItemPublic(int index) {
        if(index >= getGroups().size()){
            return false;
        }
        return getGroups().get(index).isAccessPublic();
    }

    private List<Group> getGroups() {
        return filteredGroups;
    }

    /**
     * Always rebuilds filteredGroups as a new list. A null or blank value restores the full lists,
     * and any other value keeps only the groups whose names match, with private matches first.
     */
    public void filter(String filterValue) {
        filteredGroups = new ArrayList<>();
        UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
        if(filterValue!=null && filterValue.trim().length() != 0) {
            filteredPrivateGroups = new ArrayList<>();
            filteredPublicGroups = new ArrayList<>();
            for(Group group : privateGroups) {
                if(userManager.matchesComparisonCriteria(filterValue, group.getName())) {
                    filteredPrivateGroups.add(group);
                }
            }
            for(Group group : publicGroups) {
                if(userManager.matchesComparisonCriteria(filterValue, group.getName())) {
                    filteredPublicGroups.add(group);
                }
            }
        } else {
            filteredPrivateGroups = privateGroups;
            filteredPublicGroups = publicGroups;
        }
        filteredGroups.addAll(filteredPrivateGroups);
        filteredGroups.addAll(filteredPublicGroups);
    }

    public void setEnableManagement(boolean enableManagement) {
        this.enableManagement = enableManagement;
    }

    /**
     * Copies the caller's groups into the adapter's own lists, so later changes to the caller's
     * lists do not show. Any active filter is dropped, since updateGroups restores the full lists.
     * The clear calls also empty the old filtered lists, which may be the same objects as the
     * source lists.
     */
    public void setGroups(List<Group> privateGroups, List<Group> publicGroups) {
        this.privateGroups.clear();
        this.publicGroups.clear();
        this.filteredPrivateGroups.clear();
        this.filteredPublicGroups.clear();
        this.filteredGroups.clear();
        this.privateGroups.addAll(privateGroups);
        this.publicGroups.addAll(publicGroups);
        updateGroups();

    }

    /**
     * Appends private groups before public ones, which the header position test in getView depends
     * on.
     */
    private void updateGroups() {
        filteredPrivateGroups = privateGroups;
        if(privateGroups != null) {
            filteredGroups.addAll(privateGroups);
        }
        filteredPublicGroups = publicGroups;
        if(privateGroups != null) {
            filteredGroups.addAll(publicGroups);
        }
    }
}
