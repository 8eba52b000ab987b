/*
 * Shows a slide-to-dismiss panel listing a user's rewards. onCreateView reads the user id from the
 * arguments and registers the fragment as the user manager's rewards listener. It then posts the
 * rewards request 500 ms later through a Handler, and onDestroyView removes that request if it is
 * still pending. The result arrives in onUserRewardSuccess or onUserRewardFailure, which fill the
 * adapter and hide the spinner. Sliding the panel fades the background between two colours, and
 * once the panel is hidden the fragment finishes with closing animation turned off.
 */
package com.synodor.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.OnUserRewardsListener;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.UserRewardsData;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.adapter.UserRewardsAdapter;
import com.synodor.android.ui.binders.MultiScrollListener;
import com.synodor.android.ui.widget.SlideToDismissPanelLayout;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;

import java.util.ArrayList;

public class UserRewardsPanelFragment extends ConvoBaseFragment implements OnUserRewardsListener {

    /**
     * Argument key for the user id. onCreateView reads it through getArguments, so the fragment
     * must be given an arguments Bundle.
     */
    public static String USER_ID = "user_id";

    private ImageButton backButton;
    private RecyclerView recyclerView;
    private SlideToDismissPanelLayout slideToDismissPanelLayout;
    private RelativeLayout mMainLayout;
    /**
     * Cleared once the panel has been swiped fully away, and reported through
     * shouldAnimateClosing.
     */
    private boolean shouldAnimateClosing = true;
    /**
     * Placeholder values until initUiWidgetsAndListeners reads the two background colours from
     * resources.
     */
    int initialColor = 0;
    int finalColor = 1;
    UserRewardsAdapter adapter;
    LayoutInflater layoutInflater;
    TextView titleTV;
    private ProgressBar loadingView;
    String user_id;
    private Handler rewardsHandler;
    private Runnable rewardsRequest;


    public UserRewardsPanelFragment() {
        // Required empty public constructor
        setOverlay(true);
    }


    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.user_rewards_layout, container, false);
        // Overwrites any value set through setUser_id, and throws a NullPointerException when no
        // arguments Bundle was supplied.
        user_id = getArguments().getString(USER_ID);

        loadingView = view.findViewById(R.id.progress);
        titleTV = view.findViewById(R.id.title);
        StylesConfig.applyHeaderWithOutColorStyle(titleTV);
        slideToDismissPanelLayout = view.findViewById(R.id.sliding_layout);
        UserManager userManager = ConvoInstanceFactory.getInstance().getUserManager();
        userManager.setOnUserRewardsListener(this);

        recyclerView = view.findViewById(R.id.user_rewards_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        rewardsHandler = new Handler();
        rewardsRequest = new Runnable() {
            @Override
            public void run() {
                userManager.getUserRewardsList(user_id);
            }
        };
        // The request runs 500 ms later on the thread whose looper the Handler picked up here.
        // onDestroyView removes it if the view goes away first.
        rewardsHandler.postDelayed(rewardsRequest, 500);

        RelativeLayout top_layout = view.findViewById(R.id.top_bar);
        top_layout.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));
        // Passes the list's scroll events on to the panel's own scroll listener, so the panel can
        // react to list scrolling.
        MultiScrollListener multiScrollListener = new MultiScrollListener();
        multiScrollListener.addScrollListener(slideToDismissPanelLayout.getScrollListner());
        recyclerView.addOnScrollListener(multiScrollListener);

        backButton = view.findViewById(R.id.back_btn);
        backButton.setColorFilter(getResources().getColor(R.color.custom_action_bar_model_view_title_color));

        initUiWidgetsAndListeners(view);
        // The spinner stays up until one of the rewards callbacks hides it.
        showLoadingView(true);
        return view;
    }

    private void initUiWidgetsAndListeners(View rootView) {

        initialColor = getResources().getColor(R.color.transparent_modal_view_bg);
        finalColor = getResources().getColor(R.color.full_transparent_modal_view_bg);

        mMainLayout = rootView.findViewById(R.id.mainLayoutDetail);

        slideToDismissPanelLayout.setPanelSlideListener(new SlideToDismissPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Only the top 40% of the slide range changes the colour. For example, offset 1.0
                // gives 1.0, offset 0.8 gives (0.8 - 0.6) / 0.4 = 0.5, and any offset at or below
                // 0.6 gives 0.
                float alphaPercent = slideOffset - 0.6f;
                if (alphaPercent > 0) {
                    alphaPercent = alphaPercent / 0.4f; //on a scale of 0 - 1
                } else {
                    alphaPercent = 0f;
                }
                int newColor = UIUtils.getProgressiveColor(finalColor, initialColor, alphaPercent);
                mMainLayout.setBackgroundColor(newColor);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                //do nothing
            }

            @Override
            public void onPanelExpanded(View panel) {
                //do nothing
            }

            @Override
            public void onPanelAnchored(View panel) {
                //do nothing
            }

            @Override
            public void onScrollStart(View panel) {
                //do nothing
            }

            @Override
            public void onPanelStartHide(View panel) {
                // Hands the helper the layout's current background colour and the fully
                // transparent colour as the panel starts hiding.
                UIUtils.runEnterAnimationBackAlpha(
                        mMainLayout,
                        UIUtils.getBackGroundColor(mMainLayout),
                        getResources().getColor(R.color.full_transparent_modal_view_bg));
            }

            @Override
            public void onPanelHidden(View panel) {
                // Cleared before finish, so shouldAnimateClosing returns false for this close.
                shouldAnimateClosing = false;
                finish();
            }
        });
        backButton.setOnClickListener(view -> finish());
        // The adapter is created during onCreateView, before the delayed request can run, so
        // onUserRewardSuccess finds it set; it starts empty until then.
        adapter = new UserRewardsAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        if (rewardsHandler != null && rewardsRequest != null) {
            rewardsHandler.removeCallbacks(rewardsRequest);
        }
        super.onDestroyView();
    }

    @Override
    public boolean shouldAnimateClosing() {
        return shouldAnimateClosing;
    }

    @Override
    public boolean shouldAnimateOpening() {
        // Animates opening only while the fragment is not yet added.
        return !isAdded();
    }


    @Override
    public FragmentAnimationType getFragmentAnimationType() {
        // Slides in from the right when the previous view was modal, and from the bottom
        // otherwise.
        return ConvoMain.isPreviousViewModal() ? FragmentAnimationType.RightSlide : FragmentAnimationType.BottomSlide;
    }


    private void showLoadingView(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onUserRewardSuccess(ArrayList<UserRewardsData> rewardsData) {
        adapter.setRewardsData(rewardsData);
        adapter.notifyDataSetChanged();
        showLoadingView(false);
    }

    @Override
    public void onUserRewardFailure() {
        // Failure only hides the spinner; the list keeps whatever it already showed.
        showLoadingView(false);
    }
}
