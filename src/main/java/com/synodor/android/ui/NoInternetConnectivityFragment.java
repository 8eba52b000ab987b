/*
 * Shows a full-screen offline page with the header bar colour applied and no bottom bar. Pressing
 * back finishes the whole hosting activity instead of just removing this fragment.
 */
package com.synodor.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synodor.android.R;
import com.synodor.android.util.StylesConfig;

public class NoInternetConnectivityFragment extends ConvoBaseFragment {
    /**
     * Only stored through setLoadPrev; the shown code never reads it.
     */
    private boolean loadPrev = false;
    @Override
    public void onPause() {
        super.onPause();
    }

    public void setLoadPrev(boolean loadPrev) {
        this.loadPrev = loadPrev;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_no_internet, container, false);
        StylesConfig.applyHeaderBarColor(v);

        return v;
    }

    @Override
    public void onBackPressed() {
        // Back press finishes the whole hosting activity.
        getActivity().finish();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }
}
