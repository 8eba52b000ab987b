/*
 * Hosts the group settings screen as a swipeable ViewPager with two fixed pages: the general group
 * settings and the privacy and permissions page. A private FragmentStatePagerAdapter serves the
 * pages from a list that is built once when the view is created, and uses the child fragment
 * manager.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synodor.android.R;
import com.synodor.android.ui.ConvoBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingsWrapperFragment extends ConvoBaseFragment {

    private static final String TAG = "GroupSettingsWrapperFragment";

    private Activity parentActivity;

    private ViewPager viewPager;

    public GroupSettingsWrapperFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_settings_wrapper_fragment, container, false);
        initUiWidgetsAndListeners(view);
        return view;
    }

    /**
     * The order of insertion fixes the page order: index 0 is the settings page and index 1 is
     * privacy and permissions.
     */
    private void initUiWidgetsAndListeners(View view) {
        viewPager = view.findViewById(R.id.view_pager);

        // Uses the child manager, so the pages are held by this fragment's own manager and follow
        // its view lifecycle.
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());

        List<Fragment> fragmentList = new ArrayList<>();

        GroupSettingsFragment groupSettingsFragment = new GroupSettingsFragment();
        fragmentList.add(groupSettingsFragment);

        PrivacyAndPermissionsFragment privacyAndPermissionsFragment =  new PrivacyAndPermissionsFragment();
        fragmentList.add(privacyAndPermissionsFragment);

        // The list must be set before setAdapter, because the pager asks getCount and getItem as
        // soon as it has an adapter.
        pagerAdapter.setFragments(fragmentList);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.parentActivity = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void updateUi() {

    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    @Override
    public boolean isInAppUiAllowed() {
        return false;
    }

    /**
     * Serves page instances from a list supplied by the caller instead of creating them in
     * getItem.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragments = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance every time, so repeated calls for the same position give
            // the same fragment object.
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // A fragment found in the list reports its index. One that is not found gets -1, which
            // the pager reads as POSITION_UNCHANGED, so pages are never dropped on
            // notifyDataSetChanged.
            return fragments.indexOf(object);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
