/*
 * Shows an informational multi-factor authentication screen as a slide-in overlay with no bottom
 * bar, where the back button closes it. The top margins of the shield image and the heading follow
 * the orientation, being set once the view is created and again on each configuration change.
 */
package com.synodor.android.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.synodor.android.R;
import com.synodor.android.util.UIUtils;

public class MultiFactorAuthMessageFragment extends ConvoBaseFragment
{
    private View backBtn;
    private View headingTV;
    private View shieldIV;

    public static MultiFactorAuthMessageFragment newInstance()
    {
        MultiFactorAuthMessageFragment fragment = new MultiFactorAuthMessageFragment();
        fragment.setOverlay(true);
        fragment.setIsBottomBarAllowed(false);
        fragment.setAnimationType(FragmentAnimationType.RightSlide);
        fragment.setAnimateClosing(true);

        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        updateUiForOrientation();
    }

    private void updateUiForOrientation()
    {
        // Portrait uses the large margin and landscape the small one, applied to both views alike.
        boolean portrait = UIUtils.isPortrait();
        int marginRes = portrait ? R.dimen.mfa_setup_msg_margin_big : R.dimen.mfa_setup_msg_margin_small;

        int margin = getResources().getDimensionPixelSize(marginRes);

        ((LinearLayout.LayoutParams)shieldIV.getLayoutParams()).topMargin = margin;
        ((LinearLayout.LayoutParams)headingTV.getLayoutParams()).topMargin = margin;

        // The layout params are changed in place, so a new layout pass must be requested for the
        // new margins to show.
        shieldIV.requestLayout();
        headingTV.requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.multi_factor_auth_message_fragment, container, false);

        backBtn = view.findViewById(R.id.back_btn);
        headingTV = view.findViewById(R.id.heading_tv);
        shieldIV = view.findViewById(R.id.shield_iv);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        updateUiForOrientation();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }
}
