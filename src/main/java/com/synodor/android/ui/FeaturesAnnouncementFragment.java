/*
 * Shows the feature announcement web page with a toggle for new-feature notifications and a back
 * button. On view creation it loads the announcement URL into the WebView and sends clicked links
 * to other apps. When the page finishes, it reveals the toggle, asks the server to mark
 * announcements read and clears the local unread indicator. One shared response receiver serves
 * both the mark-read and the notify-setting requests, and onAnnouncementResponse tells them apart
 * by the type of the request data. The toggle is flipped locally before its request is sent and
 * flipped back if the request fails.
 */
package com.synodor.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.announcement.AnnouncementRequest;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.ThemeUtil;

public class FeaturesAnnouncementFragment extends ConvoBaseFragment {

    private View backBtn;
    private ScrollView scrollView;
    private TextView notifyMeBtn;
    private WebView featuresView;
    private View loadingSpinner;
    private View scrollViewChild = null, titleView = null;
    /**
     * Created in onViewCreated after the WebView client is set; the client reads this field only
     * when the page finishes, and the click listener reads it only on a click.
     */
    private ServerResponseReceiver.ReceiverAdapter<ConvoResponseBase> receiver = null;




    /**
     * Builds the fragment as an overlay that slides in from the right.
     */
    public static FeaturesAnnouncementFragment newInstance() {
        FeaturesAnnouncementFragment fragment = new FeaturesAnnouncementFragment();
        fragment.setOverlay(true);
        fragment.setAnimationType(FragmentAnimationType.RightSlide);
        return fragment;
    }

    public FeaturesAnnouncementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_features_announcement, container, false);

        backBtn = rootView.findViewById(R.id.back_btn);

        //set colors to topbar view
        titleView = rootView.findViewById(R.id.title_bar);
        titleView.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));



        scrollView = rootView.findViewById(R.id.scroll_view);
        notifyMeBtn = rootView.findViewById(R.id.notify_me_btn);
        notifyMeBtn.setTextColor(ThemeUtil.getTextColor(getActivity()));
        featuresView = rootView.findViewById(R.id.features_view);
        loadingSpinner = rootView.findViewById(R.id.loading_indicator);
        scrollViewChild = rootView.findViewById(R.id.scroll_view_child);


        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The publish timestamp is read once here, so the mark-read request in onPageFinished uses
        // the value as it was when the view was created.
        final LoginData loginData = ConvoInstanceFactory.getInstance(getContext()).getAppSessionManager().getLoginData();
        final long announcementsLastPublishTimestamp = loginData.getAnnouncementsLastPublishTimestamp();

        featuresView.loadUrl(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getFeatureAnnouncementUrl(getContext()));

        //Open links in external browser when user clicks them on features view
        featuresView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every clicked link goes to whatever app handles ACTION_VIEW. Returning true
                // keeps the WebView itself on the announcement page, even when no app is found.
                try {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; stay on the announcement page.
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingSpinner.setVisibility(View.GONE);
                notifyMeBtn.setAlpha(1);
                notifyMeBtn.setVisibility(View.VISIBLE);
                // A zero timestamp sends no mark-read request, but the local unread indicator is
                // still cleared below, whatever the server answers.
                if (announcementsLastPublishTimestamp != 0) {
                    ServerCommunicator.sendAnnouncementRequest(new AnnouncementRequest(new AnnouncementRequest.MarkAllReadData(announcementsLastPublishTimestamp), "markAnnouncementsAsRead"),
                            false, receiver, getContext(), ConvoResponseBase.class);
                }
                loginData.setShowUnreadAnnouncementsIndicator(0);
                ConvoMain.context.updateSettingsData();
            }
        });



        //Scroll down the scroll view after layout is built
        notifyMeBtn.postDelayed(new Runnable() {
            @Override
            public void run() {

                // After a 100 ms delay, so that measured sizes are available, the scroll child is
                // made at least as tall as the root minus the title bar plus the button with its
                // margins, which leaves exactly that much room to scroll. E.g. root 1000, title
                // 100, button 80 with 10 top and 10 bottom margins: height 100, minimum 1000,
                // scroll offset 100.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) notifyMeBtn.getLayoutParams();
                final int height = notifyMeBtn.getMeasuredHeight() + params.bottomMargin + params.topMargin;
                scrollViewChild.setMinimumHeight(view.getMeasuredHeight() - titleView.getMeasuredHeight() + height);
                scrollView.requestLayout();
                // Posted so the scroll offset is set after the layout requested above has run.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.setScrollY(height);
                    }
                });
            }
        }, 100);
        receiver = new ServerResponseReceiver.ReceiverAdapter<ConvoResponseBase>() {
            @Override
            public void onReceiveResultSuccess(ConvoResponseBase resultData, ConvoObject requestData) {
                // Only a response of type 1 counts as success; anything else is handled like a
                // failure.
                onAnnouncementResponse(resultData.getType() == 1, requestData);
            }

            @Override
            public void onReceiveResultFailure(String responseText, String responseMessage, ConvoObject requestData, int errorType) {
                onAnnouncementResponse(false, requestData);
            }

        };

        //Init notify me button
        updateNotifyMe(loginData.getNotifyAboutNewFeatures() == 1);
        notifyMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until a response arrives; onAnnouncementResponse re-enables it for
                // notify requests only.
                notifyMeBtn.setEnabled(false);
                // The new state is applied to the button and to the stored login data before the
                // server confirms it.
                int notificationToggle = toggleNotifyMe() ? 1 : 0;
                ServerCommunicator.sendAnnouncementRequest(new AnnouncementRequest(new AnnouncementRequest.NotifyData(notificationToggle), "changeNotifyAboutNewFeaturesSetting"),
                        false, receiver, getContext(), ConvoResponseBase.class);
                MixPanelEventSender.sendDefaultEvent(notificationToggle != 0 ? "Enable Notify New Update" : "Disable Notify New Update");
            }
        });


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }




    private void onAnnouncementResponse(boolean success, ConvoObject requestData) {

        // Casts requestData to AnnouncementRequest, the request type sent with this receiver.
        final AnnouncementRequest.Data data = ((AnnouncementRequest) requestData).getData();

        if (data instanceof AnnouncementRequest.NotifyData) {
            notifyMeBtn.setEnabled(true);
        }

        if (!success) {

            String message = "";
            if (data instanceof AnnouncementRequest.NotifyData) {
                // Flipping again restores the state the click changed, both on the button and in
                // the login data.
                toggleNotifyMe();
                message = "Unable to update notify settings.";
            } else if (data instanceof AnnouncementRequest.MarkAllReadData) {
                message = "Unable to mark all read.";
            }

            if (!TextUtils.isEmpty(message)) {
                DialogsUtil.showToast(getContext(), message);
            }
        }
    }


    private boolean toggleNotifyMe() {
        // The button's selected flag holds the current setting, so the new value is its inverse.
        boolean newNotify = !notifyMeBtn.isSelected();
        updateNotifyMe(newNotify);
        ConvoInstanceFactory.getInstance(getContext()).getAppSessionManager().getLoginData().setNotifyAboutNewFeatures(newNotify ? 1 : 0);

        return newNotify;
    }

    private void updateNotifyMe(boolean notifyMe) {
        notifyMeBtn.setSelected(notifyMe);
        notifyMeBtn.setText((notifyMe ? "Don't notify" : "Notify") + " me about updates");
    }

}
