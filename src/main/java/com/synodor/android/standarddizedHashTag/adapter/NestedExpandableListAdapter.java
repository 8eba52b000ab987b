/*
 * Shows at most three groups and, when there are more than three items, a fourth "See more..."
 * row; each of the first three groups shows up to three child tags. A group item is either a
 * StandardizeTag or, in the other branch, is cast to FormProcess, and taps go to ConvoMain to
 * apply a hashtag filter, open a workflow, or open the full district, store or workflow lists. Row
 * labels come from nameArray by position, and getGroupView appends "See more..." to that list, so
 * the caller's list is changed. headers, data and nameArray must line up by position with
 * itemsArray.
 */
package com.synodor.android.standarddizedHashTag.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.workflow.models.FormProcess;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")

public class NestedExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * The cap on children shown per group, used by getChildrenCount.
     */
    private int STORE_MAX_SIZE = 3;
    private Context context;
    int index;
    String title;
    List<List<StandardizeTag>> data;
    List<StandardizeTag> headers;
    /**
     * This list is assigned by both constructors and getGroupView may add the "See more..." label
     * to it.
     */
    ArrayList<String> nameArray = new ArrayList<>();
    OnClickIndicator onClickIndicator;
    List<Object> itemsArray;


    public NestedExpandableListAdapter(Context con, List<StandardizeTag> headerList, List<List<StandardizeTag>> childList, String title, int index, ArrayList<String> nameArray, OnClickIndicator onClickIndicator) {
        this.context = con;
        this.data = childList;
        this.headers = headerList;
        this.title = title;
        this.onClickIndicator = onClickIndicator;
        this.index = index;
        this.nameArray = nameArray;
        // Copies the header list so group items are the tags themselves; a null header list leaves
        // itemsArray null.
        this.itemsArray = headerList != null ? new ArrayList<Object>(headerList) : null;

    }
    /**
     * getGroup and getGroupCount read itemsArray, which this constructor sets from the given list.
     */
    public NestedExpandableListAdapter(Context con, List<StandardizeTag> headerList, List<Object> itemsArray, List<List<StandardizeTag>> childList, String title, int index, ArrayList<String> nameArray, OnClickIndicator onClickIndicator) {
        this.context = con;
        this.data = childList;
        this.headers = headerList;
        this.title = title;
        this.onClickIndicator = onClickIndicator;
        this.index = index;
        this.nameArray = nameArray;
        this.itemsArray = itemsArray;

    }

    @Override
    public Object getGroup(int groupPosition) {
        return itemsArray.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Up to three items are shown as they are, and anything larger shows four rows: three
        // items plus the "See more..." row. For example, 2 items give 2 rows and 7 items give 4.
        if(itemsArray.size() <= 3){
            return itemsArray.size();
        }else {
            return  4;
        }

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused.
        View view = infalInflater.inflate(R.layout.state_items, null);
        TextView rowSecondText = view.findViewById(R.id.rowSecondText);
        ImageView expandIcon = view.findViewById(R.id.expandIV);
        ImageView hashIV = view.findViewById(R.id.hashIV);
        TextView seeMoreTV = view.findViewById(R.id.seeMoreTV);

        // The label is added only once, and only when there are more than three items, so that it
        // becomes the fourth label.
        if(itemsArray.size() > 3 && !nameArray.contains("See more...")) {
            nameArray.add("See more...");
        }
        rowSecondText.setText(nameArray.get(groupPosition));

        // Row 3 is the "See more..." row and gets a fixed text color, a semi-bold font and no
        // icons.
        if (groupPosition == 3){
            rowSecondText.setTextColor(Color.parseColor("#7b8386"));
            expandIcon.setVisibility(View.GONE);
            hashIV.setVisibility(View.GONE);
           StylesConfig.applyRegularFont(rowSecondText);
            rowSecondText.setTypeface(FontsUtil.getTypeFace(context, FontsUtil.Font.SourceSansProSemiBold));
        }

        // The branch depends on the real type of item groupPosition, including for the "See
        // more..." row, which uses the fourth item's type.
        if (itemsArray.get(groupPosition) instanceof StandardizeTag) {

            // Only the first three groups have children, so only they show the expand icon and its
            // state.
            if(groupPosition <= 2) {
                if (data.get(groupPosition).size() > 0) {
                    expandIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row's layout the same as rows that can
                    // expand.
                    expandIcon.setVisibility(View.INVISIBLE);
                }

                if (isExpanded) {
                    expandIcon.setImageResource(R.drawable.remove);
                } else {
                    expandIcon.setImageResource(R.drawable.add_expand);
                }
            }

            seeMoreTV.setOnClickListener(v -> {
                if(groupPosition < 3) {
                    ConvoMain.showDistrictList(index, title, headers);
                }
            });

            rowSecondText.setOnClickListener(v -> {
                // In the first three rows, a normal tag applies its hashtag filter directly and a
                // label tag asks the owner to expand or collapse the group instead; the "See
                // more..." row opens the district list.
                if(groupPosition < 3) {
                    if (!((StandardizeTag) getGroup(groupPosition)).getIs_lable())
                        ConvoMain.applyHashTagFilter(((StandardizeTag) getGroup(groupPosition)).getTag(), ((StandardizeTag) getGroup(groupPosition)).getName(), ((StandardizeTag) getGroup(groupPosition)).getLatitude(), ((StandardizeTag) getGroup(groupPosition)).getLongitude(), true);
                    else onClickIndicator.OnIndicatorClick(isExpanded, groupPosition);
                }else{
                    ConvoMain.showDistrictList(index, title, headers);
                }
            });
        }else {
            // Items that are not tags show no expand or hash icon.
            expandIcon.setVisibility(View.GONE);
            hashIV.setVisibility(View.INVISIBLE);
            rowSecondText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(groupPosition < 3) {
                        FormProcess process = (FormProcess) itemsArray.get(groupPosition);
                        // A process opens only when its process id is non-null and non-empty;
                        // otherwise the tap does nothing.
                        if (process.getProcessId() != null && !process.getProcessId().isEmpty())
                             ConvoMain.openWorkFlowFragment(process);
                    }else {
                        ConvoMain.showWorkflowFormsList();
                    }
                }
            });

            seeMoreTV.setOnClickListener(v -> {
                ConvoMain.showWorkflowFormsList();
            });
        }

        return view;
    }

    @Override
    public StandardizeTag getChild(int groupPosition, int childPosititon) {
        return this.data.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Like group rows, each child row is inflated fresh without reusing convertView.
        View view = infalInflater.inflate(R.layout.store_item, null);
        LinearLayout childLL = view.findViewById(R.id.childLL);

        final TextView rowThirdText = view.findViewById(R.id.rowThirdText);

        final List<StandardizeTag> childArray = this.data.get(groupPosition);

        rowThirdText.setText(childArray.get(childPosition).getName());

        rowThirdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConvoMain.applyHashTagFilter(childArray.get(childPosition).getTag(), childArray.get(childPosition).getName(), childArray.get(childPosition).getLatitude(), childArray.get(childPosition).getLongitude(), true);
            }
        });

        TextView seeMoreTV = view.findViewById(R.id.seeMoreTV);

        StylesConfig.applyRegularFont(seeMoreTV);
        seeMoreTV.setTypeface(FontsUtil.getTypeFace(context,FontsUtil.Font.SourceSansProSemiBold));

        seeMoreTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full store list for this group, titled with the matching header's
                // name, so headers must be indexed the same way as data.
                ConvoMain.showStoreList(-1, -1, headers.get(groupPosition).getName(), childArray);
            }
        });

        // The link shows only on the third visible child and only when the group has more children
        // than the three shown; for example, 5 children show it on child 2 and 3 children never
        // show it.
        if (childPosition == 2 && childArray.size() > 3) {
            seeMoreTV.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosititon) {
        // Groups at position 3 and above, including "See more...", report no children, and an
        // empty data list gives 0 for every group.
        if (groupPosititon < 3) {
            if (this.data.size() != 0) {
                List<StandardizeTag> array = this.data.get(groupPosititon);
                if (array.size() <= STORE_MAX_SIZE) {
                    return array.size();
                } else {
                    return STORE_MAX_SIZE;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
