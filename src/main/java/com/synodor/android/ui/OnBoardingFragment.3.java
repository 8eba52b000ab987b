package com.synodor.android.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.OnBoardingSwipeListener;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.MixPanelEventSender;

public class OnBoardingFragment extends ConvoBaseFragment {

    private RelativeLayout parentLayout;
    private RelativeLayout splashScreen;
    private ImageView circle1;
    private ImageView circle2;
    private ImageView circle3;
    private ImageView circle4;
    private ImageView greyPost_1;
    private ImageView greyPost_0;
    private ImageView greyPost1;
    private ImageView greyPost2;
    private ImageView greyPost3;
    private RelativeLayout panel1Banner;
    private ImageView panel1BluePost;
    private ImageView panel2BluePost;
    private RelativeLayout susanComment1;
    private RelativeLayout susanComment2;
    private TextView susanComment2Name;
    private RelativeLayout panel2Banner;
    private RelativeLayout bobComment;
    private RelativeLayout commentSpace;
    private ImageView panel4Grey;
    private ImageView panel4Grey2;
    private ImageView arrow;
    private RelativeLayout panel4Banner;
    private ImageView screenBlur;
    private ImageView screenClear;
    private RelativeLayout phone;
    private RelativeLayout message;
    private RelativeLayout panel5Banner;

    @Override
    public boolean isBottomBarAllowed() {
        return isBottomBarAllowed;
    }

    ObjectAnimator slideAnimSplash_S1, slideAnimPanel1Banner_S1;
    private int currentPanel;
    int screenWidth;
    int screenHeight;
    NormalInterpolator normalInterpolator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set before the view is returned so the bottom bar stays hidden while onboarding shows.
        isBottomBarAllowed = false;

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_on_boarding, container, false);


        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent_layout);

        // Screen size is read once here. Every off-screen start position below is derived from it,
        // so it must be set before those views are positioned.
        Display display = ConvoMain.context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        splashScreen = (RelativeLayout) rootView.findViewById(R.id.splash_Screen);
        // A hardware layer lets alpha and position animations reuse a cached texture instead of
        // redrawing the view each frame.
        splashScreen.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        circle1 = (ImageView) rootView.findViewById(R.id.circle1);
        // Alpha 0 hides the view while keeping its space in the layout, so later fade-ins do not
        // shift neighbouring views.
        circle1.setAlpha(0f);
        circle2 = (ImageView) rootView.findViewById(R.id.circle2);
        circle2.setAlpha(0f);
        circle3 = (ImageView) rootView.findViewById(R.id.circle3);
        circle3.setAlpha(0f);
        circle4 = (ImageView) rootView.findViewById(R.id.circle4);
        circle4.setAlpha(0f);

        greyPost_1 = (ImageView) rootView.findViewById(R.id.panel1_grey_1);
        greyPost_1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost_1.setAlpha(0f);
        greyPost_0 = (ImageView) rootView.findViewById(R.id.panel1_grey_0);
        greyPost_0.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost_0.setAlpha(0f);

        greyPost1 = (ImageView) rootView.findViewById(R.id.panel1_grey1);
        greyPost1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost1.setAlpha(0f);
        greyPost2 = (ImageView) rootView.findViewById(R.id.panel1_grey2);
        greyPost2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost2.setAlpha(0f);
        greyPost3 = (ImageView) rootView.findViewById(R.id.panel1_grey3);
        greyPost3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost3.setAlpha(0f);


        panel1BluePost = (ImageView) rootView.findViewById(R.id.panel1_blue);
        panel1BluePost.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel1BluePost.setAlpha(0f);

        panel1Banner = (RelativeLayout) rootView.findViewById(R.id.panel1_banner);
        panel1Banner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel1Banner.setVisibility(View.VISIBLE);
        // Parks the banner one screen width to the right, fully off screen. The startup animation
        // slides it to X = 0. On a 1080 px wide display it starts at X = 1080.
        panel1Banner.setX(screenWidth);

        panel2BluePost = (ImageView) rootView.findViewById(R.id.panel2_blue);
        panel2BluePost.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel2BluePost.setAlpha(0f);

        susanComment1 = (RelativeLayout) rootView.findViewById(R.id.susan_comment_1);
        susanComment1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        susanComment1.setAlpha(0f);

        arrow = (ImageView) rootView.findViewById(R.id.arrow_onboarding);
        arrow.setAlpha(0f);

        panel2Banner = (RelativeLayout) rootView.findViewById(R.id.panel2_banner);
        panel2Banner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel2Banner.setAlpha(0f);

        bobComment = (RelativeLayout) rootView.findViewById(R.id.bob_comment);
        bobComment.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        bobComment.setX(screenWidth);

        susanComment2 = (RelativeLayout) rootView.findViewById(R.id.susan_comment_2);
        susanComment2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A negative width parks this comment fully off the left edge, mirroring bobComment on the
        // right.
        susanComment2.setX(-screenWidth);

        susanComment2Name = (TextView) rootView.findViewById(R.id.susan_comment_2_name);
        susanComment2Name.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        commentSpace = (RelativeLayout) rootView.findViewById(R.id.comment_space);
        commentSpace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        commentSpace.setAlpha(0f);

        panel4Grey = (ImageView) rootView.findViewById(R.id.panel4_grey);
        panel4Grey.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Y = screenHeight puts the top edge at the bottom of the display, so these views start
        // below the visible area.
        panel4Grey.setY(screenHeight);

        panel4Grey2 = (ImageView) rootView.findViewById(R.id.panel4_grey2);
        panel4Grey2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel4Grey2.setY(screenHeight);

        panel4Banner = (RelativeLayout) rootView.findViewById(R.id.panel4_banner);
        panel4Banner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel4Banner.setY(screenHeight);

        phone = (RelativeLayout) rootView.findViewById(R.id.phone);
        phone.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        phone.setAlpha(0f);

        screenBlur = (ImageView) rootView.findViewById(R.id.screen_blur);
        screenBlur.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        screenBlur.setAlpha(0f);

        screenClear = (ImageView) rootView.findViewById(R.id.screen_clear);
        screenClear.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        screenClear.setAlpha(0f);

        message = (RelativeLayout) rootView.findViewById(R.id.message);
        message.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        message.setAlpha(0f);

        panel5Banner = (RelativeLayout) rootView.findViewById(R.id.panel5_banner);
        panel5Banner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel5Banner.setX(screenWidth);

        // bringToFront moves a view to the end of its parent's child list, so it is drawn last.
        // The dots are raised after the banner so that, when both share a parent, the dots end up
        // on top.
        panel5Banner.bringToFront();

        RelativeLayout progressDots = (RelativeLayout) rootView.findViewById(R.id.progress_dots);
        progressDots.bringToFront();


        OnBoardingSwipeListener listener = new OnBoardingSwipeListener(this);
        // Touches anywhere on the layout go to the swipe listener, which receives this fragment.
        parentLayout.setOnTouchListener(listener);


        // After a short delay, slide the splash screen out and the first banner in
        new Handler().postDelayed(new Runnable() {

            // Handler() binds to the looper of the calling thread. onCreateView runs on the main
            // thread, so this runnable and its animations run there too. The splash stays up for
            // 1500 ms before it leaves.
            @Override
            public void run() {
                // Splash and first banner use the same 180 ms duration and opposite offsets, so
                // they move together like one page swipe. With a single target value, the
                // animation runs from the view's current X to that value.
                slideAnimSplash_S1 = ObjectAnimator.ofFloat(splashScreen, "X", -screenWidth);
                slideAnimSplash_S1.setDuration(180L);
                slideAnimSplash_S1.setInterpolator(normalInterpolator);
                slideAnimSplash_S1.start();


                slideAnimPanel1Banner_S1 = ObjectAnimator.ofFloat(panel1Banner, "X", 0);
                slideAnimPanel1Banner_S1 = ObjectAnimator.ofFloat(panel1Banner, "X", 0);
                slideAnimPanel1Banner_S1.setDuration(180L);
                slideAnimPanel1Banner_S1.setInterpolator(normalInterpolator);
                slideAnimPanel1Banner_S1.addListener(splashEnd);
                slideAnimPanel1Banner_S1.start();
                // Panel 1 becomes current only once the splash starts leaving. Until then
                // currentPanel keeps its default of 0.
                setCurrentPanel(1);
            }
        }, 1500L);



        TextView panel1BannerHeading = (TextView) rootView.findViewById(R.id.panel1_banner_heading);
        panel1BannerHeading.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));

        TextView panel2BannerHeading = (TextView) rootView.findViewById(R.id.panel2_banner_heading);
        panel2BannerHeading.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));

        TextView panel4BannerHeading = (TextView) rootView.findViewById(R.id.panel4_banner_heading);
        panel4BannerHeading.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));

        TextView panel5BannerHeading = (TextView) rootView.findViewById(R.id.panel5_banner_heading);
        panel5BannerHeading.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));


        TextView panel1BannerContent = (TextView) rootView.findViewById(R.id.panel1_banner_content);
        panel1BannerContent.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));

        TextView panel2BannerContent = (TextView) rootView.findViewById(R.id.panel2_banner_content);
        panel2BannerContent.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));

        TextView panel4BannerContent = (TextView) rootView.findViewById(R.id.panel4_banner_content);
        panel4BannerContent.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));

        TextView panel5BannerContent = (TextView) rootView.findViewById(R.id.panel5_banner_content);
        panel5BannerContent.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));


        TextView morningTextMessage = (TextView) rootView.findViewById(R.id.dawn_message_text);
        morningTextMessage.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));


        return rootView;
    }


    /**
     * Records the panel and sends an analytics event on every call, including repeated calls with
     * the same number.
     */
    private void setCurrentPanel(int currentPanel) {
        this.currentPanel = currentPanel;
        MixPanelEventSender.sendGettingStartedViewsTapEvent(currentPanel);
    }

    private Animator.AnimatorListener splashEnd;

}
