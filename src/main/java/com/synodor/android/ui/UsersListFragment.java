package com.synodor.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.UsersListAdapter;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay listing users under a title, e.g. the team on a profile. Tapping a user opens their
 * profile. setUsers and setTitle are called before the view is created.
 */
public class UsersListFragment extends ConvoBaseFragment {

    private List<User> users = new ArrayList<>();
    private String title;

    public UsersListFragment() {
        super.setAnimationType(FragmentAnimationType.RightSlide);
        super.setOverlay(true);
    }

    public void setUsers(List<User> users) {
        this.users = users != null ? users : new ArrayList<User>();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.users_list_fragment, container, false);
        view.findViewById(R.id.title_bar).setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        TextView titleTv = view.findViewById(R.id.title_tv);
        StylesConfig.applyHeaderStyle(titleTv);
        titleTv.setText(title);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());

        ListView usersListView = view.findViewById(R.id.users_listview);
        usersListView.setAdapter(new UsersListAdapter(getActivity(), users));
        usersListView.setOnItemClickListener((parent, itemView, position, id) -> {
            User user = (User) parent.getItemAtPosition(position);
            ((ConvoMain) getActivity()).openProfileDetailFragment(user.getUserId());
        });
        return view;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
