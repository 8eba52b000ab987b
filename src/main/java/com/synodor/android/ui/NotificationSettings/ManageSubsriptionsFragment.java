/*
 * Shows the user's hashtag subscriptions as a list where each one's email or mobile delivery can
 * be toggled, the subscription removed, or its tags opened as a feed filter. The adapter always
 * renders rows read from the local subscription store. onCreateView either asks the tag manager
 * for a fresh list from the server or shows the cached rows at once. Server replies arrive through
 * the listener callbacks, which rewrite the store and then call updateAdapter. Two flags mirror
 * the account-wide mobile and email switches; they decide whether a per-tag toggle is sent at once
 * or first asks the user to turn that channel on.
 */
package com.synodor.android.ui.NotificationSettings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.OnNotificationSettingsListener;
import com.synodor.android.listeners.SettingsPanelCallBack;
import com.synodor.android.managers.SettingsPanelManager;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.ptcl_noc.listeners.SubOrUnSubResponseListener;
import com.synodor.android.ptcl_noc.models.ParentSettingsModel;
import com.synodor.android.ptcl_noc.models.STDSubOrUnsubRequest;
import com.synodor.android.ptcl_noc.prefrences.SubscriptionPrefrences;
import com.synodor.android.standarddizedHashTag.SHashTagManager;
import com.synodor.android.standarddizedHashTag.listners.OnReadManageSubscriptionListener;
import com.synodor.android.standarddizedHashTag.listners.OnUpdateManageSubListener;
import com.synodor.android.standarddizedHashTag.model.AddSubscriptionModel;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.standarddizedHashTag.model.Tagsearch;
import com.synodor.android.standarddizedHashTag.model.UpdateManageSubRequestModel;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.ThemeUtil;
import com.synodor.persistence.dao.impl.SubscriptionDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the listener for the tag manager, the list adapter and the settings panel
 * manager, so every reply lands here; the profile and generic settings callbacks are left empty.
 */
public class ManageSubsriptionsFragment extends ConvoBaseFragment implements OnReadManageSubscriptionListener, ManageSubscriptionsAdapter.OnSaveChangesListener, OnUpdateManageSubListener, SubOrUnSubResponseListener, SettingsPanelCallBack, OnNotificationSettingsListener {

    private RecyclerView msubRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ManageSubscriptionsAdapter msubAdapter;
    public Context context;
    SHashTagManager sHashTagManager;
    /**
     * Only the starting list given to the adapter's constructor; later content reaches the adapter
     * through setArrarSubList from the store.
     */
    ArrayList<Tagsearch> subsriptions = new ArrayList<>();

    SubscriptionDAO subscriptionDAO;

    ProgressBar progress_bar;

    TextView no_Sub_TV;

    private SettingsPanelManager settingsPanelManager;
    /**
     * Per-category values from the last notificationsSettingsUpdated call, kept so
     * setNotificationSettings can resend them unchanged when only a channel flag is switched on.
     */
    private int atMentionsState, commentsPostsState, commentsPostsCommentedState, commentsPostsSharedState, groupsSharedState, acceptInviteState, followState, chatState, smsState;
    /**
     * Account-wide channel switches, set from the settings panel reply and from any parent
     * settings in subscription replies; onControlClick and the confirm dialog read them.
     */
    private boolean mobileNotiEnable, emailNotiEnabale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The manager is given this fragment as three listeners, so read, update and unsubscribe
        // replies all come back to the callbacks below.
        sHashTagManager = new SHashTagManager(getActivity(),this, this, this);

        subscriptionDAO = ConvoInstanceFactory.getInstance(getActivity()).getSubscriptionDAO();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout manageSubscriptionView = (RelativeLayout) inflater.inflate(R.layout.manage_subsription_fragment, null, false);

        settingsPanelManager = ConvoInstanceFactory.getInstance(context).getSettingsPanelManager();
        // Registering comes before the request on the next line, so the settings reply can reach
        // notificationsSettingsUpdated.
        settingsPanelManager.registerListener(this);
        settingsPanelManager.getNotificationSettings();

        msubRecyclerView = manageSubscriptionView.findViewById(R.id.recycler_manage_subscriptions);

        progress_bar = manageSubscriptionView.findViewById(R.id.progress);
        no_Sub_TV = manageSubscriptionView.findViewById(R.id.no_Sub_TV);

        manageSubscriptionView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RelativeLayout settingsPannelTopbar = manageSubscriptionView.findViewById(R.id.settings_panel_top_bar);
        settingsPannelTopbar.setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(getActivity()));

        RelativeLayout manageSubBackground = manageSubscriptionView.findViewById(R.id.background);
        manageSubBackground.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(getActivity()));

        mLayoutManager = new LinearLayoutManager(context);
        msubRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter must exist before the branch below, because both updateAdapter and the read
        // callbacks write to it.
        msubAdapter = new ManageSubscriptionsAdapter(subsriptions,context,this);
        msubRecyclerView.setAdapter(msubAdapter);
        // A server read is made when the preference reports a change or the store has no rows;
        // otherwise the cached rows are shown with no network call.
        if (SubscriptionPrefrences.isUpdated(context) || subscriptionDAO.readAll().size() == 0) {
            sHashTagManager.ReadManageSubscriptionSettings();
        } else {
            updateAdapter();
        }
        return manageSubscriptionView;
    }


    @Override
    public void onReadManageSubSuccess(AddSubscriptionModel response) {
            SubscriptionPrefrences.setRevisionNumber(context, response.getUser_subscription_revision_number());
            emailNotiEnabale = response.getParent_settings().isEmail();
            mobileNotiEnable = response.getParent_settings().isMobile();
            settingParentSettings(response.getParent_settings());
            // Emptying the store before inserting leaves it holding just the server's list, so
            // tags dropped on the server do not stay in the list.
            subscriptionDAO.truncate();
            subscriptionDAO.createAll(response.getTagsearch());
            updateAdapter();
            // A null or empty tag list shows the no-subscriptions text; updateAdapter has already
            // hidden the progress bar either way.
            if (response.getTagsearch() != null && response.getTagsearch().size() > 0){
                showHideNoSubText(View.GONE);
            }else {
                showHideNoSubText(View.VISIBLE);
            }
    }

    @Override
    public void onReadManageSubFailed() {
        // Only the spinner is hidden; the list keeps whatever rows it was showing.
        showAndHideProgress(View.GONE);
    }

    @Override
    public void onControlClick(Tagsearch tagsearch, boolean isEmail) {
        // When the matching channel is already on account-wide, the tag is sent without parent
        // settings; when it is off, the dialog asks first. For example, an email toggle while the
        // email flag is false opens the dialog.
        if (isEmail){
            if (emailNotiEnabale){
                updateSettingsReq(tagsearch, null);
            }else {
                alertDialog(isEmail, tagsearch);
            }
        }else {
            if (mobileNotiEnable){
                updateSettingsReq(tagsearch, null);
            }else {
                alertDialog(isEmail, tagsearch);
            }
        }
    }

    @Override
    public void onClickRemove(final Tagsearch sub) {
        ArrayList<String> subs_standarTags = new ArrayList<>();
        // The unsubscribe request carries the tag codes derived from the row's display names, the
        // server tag id, and the local id as a string.
        STDSubOrUnsubRequest unSubrequest = new STDSubOrUnsubRequest();
        unSubrequest.setAction("unsubscribe");
        subs_standarTags.addAll(getStagName(sub.getValue()));
        unSubrequest.getData().setValue(subs_standarTags);
        unSubrequest.getData().setId(sub.getTag_id());
        unSubrequest.setTag_id(sub.getLocalTagId() + "");
        sHashTagManager.onUnSubRequest(unSubrequest);
        showAndHideProgress(View.VISIBLE);
    }

    @Override
    public void onTagsClick(Tagsearch sub) {
        // The codes go in first, then the same "#a & #b" text is passed twice.
        ConvoMain.applyHashTagFilter(getStagName(sub.getValue()), getTagsString(sub.getValue()), getTagsString(sub.getValue()), true);
    }

    @Override
    public void onUpdateManageSubSuccess(Tagsearch subscription) {
        // The stored row is replaced with the server's version; parent settings, when present,
        // also refresh both channel flags and the adapter.
        subscriptionDAO.update(subscription);
        if (subscription.getParent_settings() != null){
            settingParentSettings(subscription.getParent_settings());
        }
        updateAdapter();
    }

    @Override
    public void onupdateManageSubFailed() {
        // Reload the cached rows so the adapter items regain their original tag values.
        updateAdapter();
    }

    @Override
    public void onSubOrUnSubSuccess(String status, String tagValue, String tagId, Tagsearch sub) {
        // The row is deleted by the id that came back in the reply before the list is re-read.
        subscriptionDAO.delete(tagId);
        updateAdapter();
        // The last one removed leaves none, as an empty reply does.
        if (msubAdapter.getItemCount() == 0) {
            showHideNoSubText(View.VISIBLE);
        }
    }

    @Override
    public void onSubOrUnSubFailure() {
        showAndHideProgress(View.GONE);
    }

    /**
     * Takes View.VISIBLE or View.GONE despite the parameter name. progress_bar is set only in
     * onCreateView, so the null check makes replies that arrive before then do nothing.
     */
    private void showAndHideProgress(int gone) {
        if (progress_bar != null){
            progress_bar.setVisibility(gone);
        }
    }

    /**
     * Joins tags with a leading "#" and " & ", then drops the last two characters. For example,
     * ["news","sports"] builds "#news & #sports & " and returns "#news & #sports ". A null or
     * empty list gives "", which is not trimmed because its length is not above 2.
     */
    private String getTagsString(List<String> subscriptionid) {
        String tags = "";
        if (subscriptionid != null){
            for (String tag : subscriptionid) {
                tags += "#" + tag+" & ";
            }
        }
        if (tags.length()>2){
            tags = tags.substring(0, tags.length()-2);
        }
        return tags;
    }


    /**
     * Maps display names to tag codes by a case-insensitive search of the label data at three
     * depths: top-level labels, their children and their grandchildren. Each match at any depth
     * adds its code, so one name can yield several codes and an unmatched name yields none. Codes
     * are grouped by input name, in input order.
     */
    public ArrayList<String> getStagName(List<String> stagName) {
        ArrayList<String> subscrptionId = new ArrayList<>();
        ArrayList<StandardizeTag> standardizeTags = new ArrayList<>();
        standardizeTags.addAll(SettingsPanelData.getLabelData());
        for (String name : stagName) {
            for (StandardizeTag data : standardizeTags) {
                if (data.getName().equalsIgnoreCase(name)) {
                    subscrptionId.add(data.getTag());
                }
            }
            for (StandardizeTag child : standardizeTags) {
                for (StandardizeTag grandChild : child.getChildTags()) {
                    if (grandChild.getName().equalsIgnoreCase(name))
                        subscrptionId.add(grandChild.getTag());
                }
            }
            for (StandardizeTag child : standardizeTags) {
                for (StandardizeTag time : child.getChildTags()) {
                    for (StandardizeTag grandChild : time.getChildTags()) {
                        if (grandChild.getName().equalsIgnoreCase(name))
                            subscrptionId.add(grandChild.getTag());
                    }
                }
            }
        }
        return subscrptionId;
    }

    private void showHideNoSubText(int visibility){
        no_Sub_TV.setVisibility(visibility);
    }

    @Override
    public void notificationsSettingsUpdated(int deviceNotiState, int emailNotiState, int atMentionsState, int commentsPostsState,
                                             int commentsPostsCommentedState, int commentsPostsSharedState, int otherState,
                                             int groupsSharedState, int acceptInviteState, int followState, int chatState, int smsState) {
        this.atMentionsState = atMentionsState;
        this.commentsPostsState = commentsPostsState;
        this.commentsPostsCommentedState = commentsPostsCommentedState;
        this.commentsPostsSharedState = commentsPostsSharedState;
        this.groupsSharedState = groupsSharedState;
        this.acceptInviteState = acceptInviteState;
        this.followState = followState;
        this.chatState = chatState;
        this.smsState = smsState;

        // Only a state of 1 counts as enabled; 0 or any other value turns the flag and the
        // adapter's switch off.
        if (deviceNotiState == 1){
            msubAdapter.setDeviceNotiEnable(true);
            mobileNotiEnable = true;
        }else {
            msubAdapter.setDeviceNotiEnable(false);
            mobileNotiEnable = false;
        }
        if (emailNotiState == 1){
            msubAdapter.setEmailNotiEnable(true);
            emailNotiEnabale = true;
        }else {
            msubAdapter.setEmailNotiEnable(false);
            emailNotiEnabale = false;
        }
        msubAdapter.notifyDataSetChanged();
    }

    @Override
    public void profileImageUpdated() {

    }

    @Override
    public void profileImageUploadStarted() {

    }

    @Override
    public void profileImageUploaded() {

    }

    @Override
    public void profileImageThumbGenerated() {

    }

    @Override
    public void profileImageChangeFailed() {

    }

    @Override
    public void profileImageChangeAborted() {

    }

    @Override
    public void onSettingsChangedFailure() {

    }

    @Override
    public void onSettingChangedSuccess() {

    }

    @Override
    public void userInfoUpdated(String firstName, String lastName,
                                String visiblePersona, String phoneNumber, String email, String birthday) {

    }

    @Override
    public void userProfileUpdated(UserPfrofileModel userProfileData) {

    }

    /**
     * The message names the disabled channel as "email" or "mobile". On confirm, parent settings
     * turn the chosen channel on and keep the other at its current flag. For example, isEmail true
     * with mobileNotiEnable false sends email true and mobile false. The new flags then come back
     * through onUpdateManageSubSuccess.
     */
    private void alertDialog(boolean isEmail, Tagsearch tagsearch){
        String notAvailable = isEmail ? "email" : "mobile";
        String text = String.format(getResources().getString(R.string.notification_settings_disabled_msg), notAvailable);
        final String[] buttonNames = {"Cancel", "Yes"};
        DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(),text,
                "Convo", new DialogsUtil.DialogButtons(buttonNames[1], null, buttonNames[0]) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a press reported as 1 sends the update; any other press just closes
                        // the dialog.
                        if (which == 1) {
                           ParentSettingsModel model = new ParentSettingsModel();
                            if (isEmail){
                                model.setEmail(true);
                                model.setMobile(mobileNotiEnable);
                            }else {
                                model.setEmail(emailNotiEnabale);
                                model.setMobile(true);
                            }
                            updateSettingsReq(tagsearch, model);
                        }
                        DialogsUtil.dismissDialog(dialog);
                    }
                }));
    }

    /**
     * Switches one channel flag on locally, then writes the account settings with the cached
     * per-category values and both current flags, passing this fragment as the listener.
     */
    private void notificationSettingsCall(boolean isEmail){
        if (isEmail){
            emailNotiEnabale = true;
        }else {
            mobileNotiEnable = true;
        }

        settingsPanelManager.setNotificationSettings(atMentionsState, commentsPostsState,
                commentsPostsCommentedState, commentsPostsSharedState, groupsSharedState,
                acceptInviteState, followState, chatState, smsState, mobileNotiEnable,
                emailNotiEnabale, this);
    }

    /**
     * Every success path ends here, so re-reading the store also hides the spinner.
     */
    private void updateAdapter(){
        msubAdapter.setArrarSubList(subscriptionDAO.readAll());
        msubAdapter.notifyDataSetChanged();
        showAndHideProgress(View.GONE);
    }

    /**
     * The request's tag value list is replaced with codes from getStagName, since the rows hold
     * display names. A null parent_settings leaves that field of the request unset.
     */
    private void updateSettingsReq(Tagsearch tagsearch, ParentSettingsModel parent_settings){
        UpdateManageSubRequestModel subRequest = new UpdateManageSubRequestModel();
        subRequest.getData().setTagsearch(tagsearch);
        subRequest.getData().getTagsearch().setValue(getStagName(tagsearch.getValue()));

        if (parent_settings != null){
            subRequest.getData().getTagsearch().setParent_settings(parent_settings);
        }

        sHashTagManager.UpdateManageSubSettings(subRequest);
        showAndHideProgress(View.VISIBLE);
    }

    /**
     * Copies both parent flags into the fragment's fields and the adapter, then redraws so every
     * row's controls match the account switches.
     */
    private void settingParentSettings(ParentSettingsModel parent_settings){
        if (parent_settings.isMobile()){
            msubAdapter.setDeviceNotiEnable(true);
            mobileNotiEnable = true;
        }else {
            msubAdapter.setDeviceNotiEnable(false);
            mobileNotiEnable = false;
        }
        if (parent_settings.isEmail()){
            msubAdapter.setEmailNotiEnable(true);
            emailNotiEnabale = true;
        }else {
            msubAdapter.setEmailNotiEnable(false);
            emailNotiEnabale = false;
        }
        msubAdapter.notifyDataSetChanged();
    }
}
