package com.synodor.android.ui.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Overlay listing the users who asked to join a group, each with Accept and Decline. An answer is
 * sent through GroupManager and the user leaves the list. setGroupId and setRequestsData are
 * called before the view is created.
 */
public class MemberRequestsFragment extends ConvoBaseFragment {

    private String groupId;
    private Map<String, PotentialMember> requestsMap;
    private List<User> requestsList = new ArrayList<>();
    private BaseAdapter adapter;

    public MemberRequestsFragment() {
        super.setAnimationType(FragmentAnimationType.RightSlide);
        super.setOverlay(true);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setRequestsData(Map<String, PotentialMember> requestsMap, List<User> requestsList) {
        this.requestsMap = requestsMap;
        this.requestsList = requestsList != null ? new ArrayList<>(requestsList) : new ArrayList<User>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_requests_fragment, container, false);
        view.findViewById(R.id.title_bar).setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        StylesConfig.applyHeaderStyle((TextView) view.findViewById(R.id.title_tv));
        view.findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        ListView listView = view.findViewById(R.id.requests_listview);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return requestsList.size();
            }

            @Override
            public Object getItem(int position) {
                return requestsList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.member_request_item, parent, false);
                    FrescoLoader.setHierarchy((SimpleDraweeView) convertView.findViewById(R.id.user_dp), null, 1,
                            ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                }
                final User user = requestsList.get(position);
                ((TextView) convertView.findViewById(R.id.user_name)).setText(user.getName());
                FrescoLoader.setImages((SimpleDraweeView) convertView.findViewById(R.id.user_dp), user.getProfileImageUrl(),
                        ImageUtil.getDrawableWithNameInitials(getContext(), user));
                convertView.findViewById(R.id.accept_btn).setOnClickListener(v -> answer(user, true));
                convertView.findViewById(R.id.decline_btn).setOnClickListener(v -> answer(user, false));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        return view;
    }

    private void answer(User user, boolean accept) {
        List<String> requestIds = Collections.singletonList(user.getUserId());
        if (accept) {
            ConvoInstanceFactory.getInstance(getContext()).getGroupManager().approveGroupJoinRequestStatus(groupId, requestIds);
        } else {
            ConvoInstanceFactory.getInstance(getContext()).getGroupManager().declineGroupJoinRequestStatus(groupId, requestIds);
        }
        requestsList.remove(user);
        if (requestsMap != null) {
            requestsMap.remove(user.getUserId());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
