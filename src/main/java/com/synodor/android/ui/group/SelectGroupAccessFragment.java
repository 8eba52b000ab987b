/*
 * Presents a choice between public and private access for a group being created, then hands the
 * request object on. A caller injects the shared CreateGroupRequest, the FragmentCallback and
 * optionally the starting choice through setters, and onCreateView inflates the layout and wires
 * the widgets. The accessPublic flag holds the choice: each option row rewrites it and refreshes
 * the selected states and tick images, and Next writes it into the request as "PUBLIC" or
 * "PRIVATE" before reporting the result. Cancel and back both report cancellation through the same
 * callback.
 */
package com.synodor.android.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.model.group.CreateGroupRequest;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

public class SelectGroupAccessFragment extends ConvoBaseFragment {
    private static final String TAG = "AboutFragment";

    /**
     * Supplied by the caller and changed in place with setAccess; the same object is passed back
     * in onFragmentResult.
     */
    private CreateGroupRequest createGroupRequest;

    private View titleBar;
    private TextView titleTV;
    private Button cancelBtn;

    private TextView groupKindTV;
    private RelativeLayout publicGroupLayout;
    private TextView publicGroupTitleTV;
    private TextView publicGroupDescTV;
    private ImageView publicGroupSelectedBtn;
    private RelativeLayout privateGroupLayout;
    private TextView privateGroupTitleTV;
    private TextView privateGroupDescTV;
    private ImageView privateGroupSelectedBtn;

    private Button nextBtn;

    /**
     * Used with no null check by Next, Cancel and onBackPressed, so setFragmentCallback must run
     * before any of them can fire.
     */
    private FragmentCallback fragmentCallback;

    /**
     * Defaults to public. It is read into the views once when they are built, and after that only
     * the two option rows change it.
     */
    private boolean accessPublic = true;

    public static Context context;

    public SelectGroupAccessFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_group_select_group_access_fragment, container, false);

        // Finds, configures and styles the widgets before the view is returned.
        initUiWidgetsAndListeners(v);

        return v;
    }

    private void initUiWidgetsAndListeners(View izInfoView) {
        titleBar = izInfoView.findViewById(R.id.title_bar);
        titleTV = izInfoView.findViewById(R.id.title_tv);
        cancelBtn = izInfoView.findViewById(R.id.cancel_btn);

        groupKindTV = izInfoView.findViewById(R.id.group_kind_tv);
        publicGroupLayout = izInfoView.findViewById(R.id.public_group_layout);
        publicGroupTitleTV = izInfoView.findViewById(R.id.public_group_title);
        publicGroupDescTV = izInfoView.findViewById(R.id.public_group_desc);
        publicGroupSelectedBtn = izInfoView.findViewById(R.id.public_group_selected_btn);
        // The two option buttons start with opposite selected states taken from accessPublic. For
        // example, false leaves the public button unselected and the private one selected.
        publicGroupSelectedBtn.setSelected(accessPublic);

        privateGroupLayout = izInfoView.findViewById(R.id.private_group_layout);
        privateGroupTitleTV = izInfoView.findViewById(R.id.private_group_title);
        privateGroupDescTV = izInfoView.findViewById(R.id.private_group_desc);
        privateGroupSelectedBtn = izInfoView.findViewById(R.id.private_group_selected_btn);
        // The next two lines clear the image of the unselected option and give the selected one
        // the tick drawable passed through ThemeUtil.getDrawableColor, so only one tick shows.
        privateGroupSelectedBtn.setSelected(!accessPublic);

        (accessPublic ? privateGroupSelectedBtn : publicGroupSelectedBtn).setImageDrawable(null);
        (accessPublic ? publicGroupSelectedBtn : privateGroupSelectedBtn).setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.tick)));

        nextBtn = izInfoView.findViewById(R.id.group_access_next_btn);
        nextBtn.setBackgroundDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.text_button_drawable_blue_rounder_corners)));

        publicGroupLayout.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     // The public button's selected state and both images
                                                     // change at once, while the private button's state
                                                     // is only set by the posted Runnable.
                                                     accessPublic = true;
                                                     publicGroupSelectedBtn.setSelected(accessPublic);

                                                     privateGroupSelectedBtn.setImageDrawable(null);
                                                     publicGroupSelectedBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.tick)));
                                                     // Update the private selection state after a short delay
                                                     privateGroupSelectedBtn.postDelayed(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             // Reads accessPublic when it runs, not when it was
                                                             // posted. If the private row is tapped within the 10
                                                             // ms window, the private button ends up selected,
                                                             // matching the latest choice.
                                                             privateGroupSelectedBtn.setSelected(!accessPublic);
                                                         }
                                                     }, 10);

                                                 }
                                             }
        );

        privateGroupLayout.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View view) {
                                                      // Mirrors the public row: the public button is
                                                      // deselected at once, and the private one takes its
                                                      // state after the delay from whatever the flag holds
                                                      // then.
                                                      accessPublic = false;
                                                      publicGroupSelectedBtn.setSelected(accessPublic);

                                                      publicGroupSelectedBtn.setImageDrawable(null);
                                                      privateGroupSelectedBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.tick)));
                                                      // Update the private selection state after a short delay
                                                      privateGroupSelectedBtn.postDelayed(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              privateGroupSelectedBtn.setSelected(!accessPublic);
                                                          }
                                                      }, 10);
                                                  }
                                              }
        );

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel takes the same path as the system back action.
                onBackPressed();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the current flag is written. The value stays on the shared request, so a
                // later pass through Next overwrites it.
                createGroupRequest.setAccess(accessPublic ? "PUBLIC" : "PRIVATE");
                // The null and the two false arguments are passed unchanged; their meaning belongs
                // to FragmentCallback.
                fragmentCallback.onFragmentResult(SelectGroupAccessFragment.this, createGroupRequest, null, false, false);
            }
        });

        // Styling runs last because it needs every widget field to be found already.
        applyStyles();
    }

    private void applyStyles() {
        StylesConfig.applyHeaderBarColor(titleBar);
        StylesConfig.applyHeaderStyle(titleTV);
        StylesConfig.applyHeaderButtonsStyle(cancelBtn);

        StylesConfig.applyRegularLargestFont(groupKindTV);

        StylesConfig.applyRegularLargestFont(publicGroupTitleTV);
        StylesConfig.applyRegularFont(publicGroupDescTV);

        StylesConfig.applyRegularLargestFont(privateGroupTitleTV);
        StylesConfig.applyRegularFont(privateGroupDescTV);

        StylesConfig.applyRegularLargestFont(nextBtn);
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public void onBackPressed() {
        // Reports cancellation without touching the request, so any access value set by an earlier
        // Next stays on it.
        fragmentCallback.onFragmentCancelled(this, false);
    }

    @Override
    public boolean isInAppUiAllowed() {
        return false;
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    /**
     * Must be set before Next is tapped, since the click handler calls setAccess on it directly.
     */
    public void setCreateGroupRequest(CreateGroupRequest createGroupRequest) {
        this.createGroupRequest = createGroupRequest;
    }

    /**
     * Only changes the display if called before onCreateView, because the flag is read into the
     * views just once there. A later call changes what Next writes but leaves the ticks and
     * selected states as they were.
     */
    public void setAccessPublic(boolean accessPublic){
        this.accessPublic = accessPublic;
    }

}
