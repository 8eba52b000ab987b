/*
 * Shows and edits per-event notification preferences for the current account. Each event row has
 * an email icon and a mobile icon, backed by an int bit mask. On creation the fragment registers
 * with a SettingsPanelManager and shows a spinner; once the view exists it asks the manager for
 * the settings, and the manager answers through notificationsSettingsUpdated, which reveals the
 * content and paints every row from its mask. Icon clicks flip bits in the masks while the
 * matching channel is switched on, or offer to switch the channel on when it is off. Done closes
 * the screen and hands all masks plus both channel switches back to the manager.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.SettingsPanelCallBack;
import com.synodor.android.managers.SettingsPanelManager;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.widget.TypefaceTextView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.ThemeUtil;

/**
 * Registered as the manager's SettingsPanelCallBack in onCreate. Of the callbacks shown here, only
 * notificationsSettingsUpdated changes the screen; the profile-related ones have empty bodies.
 */
public class NetworkNotificationSettingsFragment extends ConvoBaseFragment implements SettingsPanelCallBack {
    private static final String TAG = "ChangePasswordFragment";
    /**
     * Taken from ConvoInstanceFactory in onCreate. It both supplies the settings through
     * getNotificationSettings and receives them through setNotificationSettings, so it must be set
     * before onViewCreated or the Done click runs.
     */
    private SettingsPanelManager settingsPanelManager;
    /**
     * Static, so every instance of this fragment shares it. The update methods and click handlers
     * read it to load and tint drawables, and onDestroy clears it only while it still holds this
     * instance's activity.
     */
    public static Context context;
    private TextView toolbarTitle;
    private TextView doneButton;
    private TextView resetButton;
    /**
     * Its selected flag is the mobile channel switch: enableMobileSettings writes it, the enable
     * listener reads it to pick the next value, and Done sends it to the manager.
     */
    private TextView enableMobileNotificationBtn;
    /**
     * Same role as the mobile button but for the email channel; it is hidden in initImageViews
     * when the email is not verified.
     */
    private TextView enableEmailNotificationBtn;
    /**
     * Visible from onCreateView until notificationsSettingsUpdated arrives, while settingsContent
     * stays gone.
     */
    private RelativeLayout spinner;

    /**
     * The row labels are held only so onCreateView can give each one the regular typeface.
     */
    private TextView atMentionsTV;
    private TextView commentsPostsTV;
    private TextView commentsPostsCommentedTV;
    private TextView commentsPostsSharedTV;
    private TextView groupsSharedTV;
    private TextView acceptInviteTV;
    private TextView followTV;
    private TextView chatTV;

    // Each state is a bit mask: 0x01 = email, 0x02 = mobile
    private ImageView atMentionsE;
    private ImageView atMentionsM;
    /**
     * True while the email icon is drawn blue. update_atMentions sets it from bit 0x01,
     * genericOnClickListener flips it, and the reset listener reads it to find icons that are
     * still grey.
     */
    private Boolean atMentionsEClr = false;
    /**
     * Same as the email flag but for the mobile icon and bit 0x02.
     */
    private Boolean atMentionsMClr = false;
    /**
     * Working mask that Done sends; clicks on this row's icons add or remove its bits.
     */
    private int atMentionsState;
    /**
     * Holds the last mask received from the manager, written by update_atMentions alongside the
     * working mask.
     */
    private int atMentionsStatePrev;

    /**
     * Comments-on-posts row, laid out like the at-mentions group: two icons, two colour flags, the
     * working mask and the last received mask.
     */
    private ImageView commentsPostsE;
    private ImageView commentsPostsM;
    private Boolean commentsPostsEClr = false;
    private Boolean commentsPostsMClr = false;
    private int commentsPostsState;
    private int commentsPostsStatePrev;

    /**
     * Row for posts the user commented on, with the same four kinds of fields as the rows above.
     */
    private ImageView commentsPostsCommentedE;
    private ImageView commentsPostsCommentedM;
    private Boolean commentsPostsCommentedEClr = false;
    private Boolean commentsPostsCommentedMClr = false;
    private int commentsPostsCommentedState;
    private int commentsPostsCommentedStatePrev;

    /**
     * Row for shared posts, with the same layout of fields.
     */
    private ImageView commentsPostsSharedE;
    private ImageView commentsPostsSharedM;
    private Boolean commentsPostsSharedEClr = false;
    private Boolean commentsPostsSharedMClr = false;
    private int commentsPostsSharedState;
    private int commentsPostsSharedStatePrev;

    /**
     * Row for shared groups, with the same layout of fields.
     */
    private ImageView groupsSharedE;
    private ImageView groupsSharedM;
    private Boolean groupsSharedEClr = false;
    private Boolean groupsSharedMClr = false;
    private int groupsSharedState;
    private int groupsSharedStatePrev;

    /**
     * Row for accepted invites, with the same layout of fields.
     */
    private ImageView acceptInviteE;
    private ImageView acceptInviteM;
    private Boolean acceptInviteEClr = false;
    private Boolean acceptInviteMClr = false;
    private int acceptInviteState;
    private int acceptInviteStatePrev;

    /**
     * Row for follows, with the same layout of fields.
     */
    private ImageView followE;
    private ImageView followM;
    private Boolean followEClr = false;
    private Boolean followMClr = false;
    private int followState;
    private int followStatePrev;

    /**
     * Chat row. The whole row may be hidden in onCreateView by the network's chat flag.
     */
    private ImageView chatE;
    private ImageView chatM;
    private Boolean chatEClr = false;
    private Boolean chatMClr = false;
    private int chatState;
    private int chatStatePrev;

    /**
     * SMS row, which keeps no separate received mask. Its container is hidden for guest users.
     */
    private ImageView SMSE;
    private ImageView SMSM;
    private Boolean smsEClr = false;
    private Boolean smsMClr = false;
    private int smsState;


    private ImageView backButton;
    /**
     * Kept gone until settings arrive, so icons still at their initial zero masks are not shown.
     */
    private ViewGroup settingsContent;
    /**
     * Looked up in onCreateView and hidden by initImageViews for guest users.
     */
    RelativeLayout sms_container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the shared static context before any code that tints drawables or calls
        // getInstance(context) reads it.
        context = getActivity();

        settingsPanelManager = ConvoInstanceFactory.getInstance(context).getSettingsPanelManager();
        // Lets the manager call notificationsSettingsUpdated on this fragment; onDestroy removes
        // it again with unregisterListener.
        settingsPanelManager.registerListener(this);
    }

    /**
     * Inflates and themes the screen, wires every button and icon, and leaves the spinner showing.
     * The rows are painted later by notificationsSettingsUpdated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.settings_network_notification_fragment,
                null, false);
        // The cast requires the layout's toolbar_title to be a TypefaceTextView; any other view
        // type throws ClassCastException here.
        toolbarTitle = (TypefaceTextView) view.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.SourceSansProSemiBold));
        ((LinearLayout) view.findViewById(R.id.container)).setBackgroundColor(ThemeUtil.getContainerBackgroundColor(getActivity()));
        // The root, container, content and top bar all take their colours from ThemeUtil, so the
        // screen follows the current theme rather than the colours in the layout.
        view.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(getActivity()));
        ((LinearLayout) view.findViewById(R.id.settings_content)).setBackgroundColor(ThemeUtil.getContainerBackgroundColor(getActivity()));
        ((LinearLayout) view.findViewById(R.id.settings_panel_top_bar))
                .setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(context));

        // Each label gets the regular font, while the toolbar title above uses the semibold one.
        atMentionsTV = view.findViewById(R.id.at_mentions_tv);
        atMentionsTV.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.SourceSansProReg));

        commentsPostsTV = view.findViewById(R.id.comments_posts_tv);
        commentsPostsTV.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.SourceSansProReg));

        commentsPostsCommentedTV = view.findViewById(R.id.comments_posts_commented_tv);
        commentsPostsCommentedTV.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.SourceSansProReg));

        commentsPostsSharedTV = view.findViewById(R.id.comments_posts_shared_tv);
        commentsPostsSharedTV.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.SourceSansProReg));

        groupsSharedTV = view.findViewById(R.id.groups_shared_tv);
        groupsSharedTV.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.SourceSansProReg));

        acceptInviteTV = view.findViewById(R.id.accepting_invite_tv);
        acceptInviteTV.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.SourceSansProReg));

        followTV = view.findViewById(R.id.follow_me_tv);
        followTV.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.SourceSansProReg));

        chatTV = view.findViewById(R.id.chat_messages_tv);
        chatTV.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.SourceSansProReg));

        backButton = view.findViewById(R.id.back_btn);
        // Back closes the screen without sending anything to the manager.
        backButton.setOnClickListener(backOnClickListener);

        doneButton = view.findViewById(R.id.done_btn);
        // Done is the only path that sends edited values to the manager.
        doneButton.setOnClickListener(doneOnClickListener);

        resetButton = view.findViewById(R.id.reset);
        // Reset switches both channels and every icon on, through the same click handler a user
        // would trigger.
        resetButton.setOnClickListener(resetOnClickListener);

        enableMobileNotificationBtn = view.findViewById(R.id.enable_mobile_tv);
        // Both channel switches share one listener, which tells them apart by view id.
        enableMobileNotificationBtn.setOnClickListener(enableOnClickListener);
        enableEmailNotificationBtn = view.findViewById(R.id.enable_email_tv);
        enableEmailNotificationBtn.setOnClickListener(enableOnClickListener);

        // The reset and switch buttons use the theme text colour instead of the layout's colour.
        resetButton.setTextColor(ThemeUtil.getTextColor(context));
        enableMobileNotificationBtn.setTextColor(ThemeUtil.getTextColor(context));
        enableEmailNotificationBtn.setTextColor(ThemeUtil.getTextColor(context));

        settingsContent = view.findViewById(R.id.settings_content);
        // Content stays hidden, and the spinner shown, until the manager returns the settings.
        settingsContent.setVisibility(View.GONE);
        spinner = view.findViewById(R.id.notification_Settings_spinner);
        spinner.setVisibility(View.VISIBLE);

        // Must be found before initImageViews runs, because that method may hide it.
        sms_container = view.findViewById(R.id.sms_messages);

        final String accountName = ConvoInstanceFactory.getInstance(context).getAppSessionManager().getLoginData()
                .getCurrentAccount().getAccountName();
        // The toolbar shows the current account's name, read from the session's login data.
        toolbarTitle.setText(accountName);

        // Runs after the email switch and sms_container are bound, since it may hide both.
        initImageViews(view);

        RelativeLayout chatMesages = view.findViewById(R.id.chat_messages);
        // The chat row is hidden only when the login data and its network settings are present
        // and the chat flag is false. Missing data leaves it shown.
        if (LoginInformation.getCurrentLoginData() != null &&
                LoginInformation.getCurrentLoginData().getNetwork_settings() != null &&
                !LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_chat_enabled()) {
            chatMesages.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The settings are requested only after the view exists, because the answer lands in
        // notificationsSettingsUpdated, which touches the spinner, settingsContent and every icon.
        super.onViewCreated(view, savedInstanceState);

        settingsPanelManager.getNotificationSettings();
    }

    @Override
    public void onDestroy() {
        // Paired with registerListener in onCreate, so the manager stops calling back into a
        // destroyed fragment.
        settingsPanelManager.unregisterListener(this);
        // The static field may already belong to a newer instance's activity; clearing it only on
        // a match leaves that value in place.
        if (context == getActivity()) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * Binds each row's two icons, tags them with the strings genericOnClickListener compares
     * against, and sets each working mask to zero until server values arrive. A tag renamed here
     * must be renamed in the listener too, or a click on that icon while selected matches no
     * branch.
     */
    private void initImageViews(ViewGroup view) {
        atMentionsE = view.findViewById(R.id.at_mention_e);
        // The last letter of each tag, E or M, is what the dialog path of genericOnClickListener
        // uses to pick the channel.
        atMentionsE.setTag("atMentionsE");
        atMentionsE.setOnClickListener(genericOnClickListener);

        atMentionsM = view.findViewById(R.id.at_mention_m);
        atMentionsM.setTag("atMentionsM");
        atMentionsM.setOnClickListener(genericOnClickListener);

        // Zero means neither bit is set; the real mask replaces it in update_atMentions.
        atMentionsState = 0x0;

        commentsPostsE = view.findViewById(R.id.comments_posts_e);
        commentsPostsE.setTag("commentsPostsE");
        commentsPostsE.setOnClickListener(genericOnClickListener);

        commentsPostsM = view.findViewById(R.id.comments_posts_m);
        commentsPostsM.setTag("commentsPostsM");
        commentsPostsM.setOnClickListener(genericOnClickListener);

        commentsPostsState = 0x0;

        commentsPostsCommentedE = view.findViewById(R.id.comments_posts_commented_e);
        commentsPostsCommentedE.setTag("commentsPostsCommentedE");
        commentsPostsCommentedE.setOnClickListener(genericOnClickListener);

        commentsPostsCommentedM = view.findViewById(R.id.comments_posts_commented_m);
        commentsPostsCommentedM.setTag("commentsPostsCommentedM");
        commentsPostsCommentedM.setOnClickListener(genericOnClickListener);

        commentsPostsCommentedState = 0x0;

        commentsPostsSharedE = view.findViewById(R.id.comments_posts_shared_e);
        commentsPostsSharedE.setTag("commentsPostsSharedE");
        commentsPostsSharedE.setOnClickListener(genericOnClickListener);
        commentsPostsSharedM = view.findViewById(R.id.comments_posts_shared_m);
        commentsPostsSharedM.setTag("commentsPostsSharedM");
        commentsPostsSharedM.setOnClickListener(genericOnClickListener);

        commentsPostsSharedState = 0x0;

        groupsSharedE = view.findViewById(R.id.groups_shared_e);
        groupsSharedE.setTag("groupsSharedE");
        groupsSharedE.setOnClickListener(genericOnClickListener);

        groupsSharedM = view.findViewById(R.id.groups_shared_m);
        groupsSharedM.setTag("groupsSharedM");
        groupsSharedM.setOnClickListener(genericOnClickListener);

        groupsSharedState = 0x0;

        acceptInviteE = view.findViewById(R.id.accepting_invite_e);
        acceptInviteE.setTag("acceptInviteE");
        acceptInviteE.setOnClickListener(genericOnClickListener);
        acceptInviteM = view.findViewById(R.id.accepting_invite_m);
        acceptInviteM.setTag("acceptInviteM");
        acceptInviteM.setOnClickListener(genericOnClickListener);

        acceptInviteState = 0x0;

        followE = view.findViewById(R.id.follow_me_e);
        followE.setTag("followE");
        followE.setOnClickListener(genericOnClickListener);
        followM = view.findViewById(R.id.follow_me_m);
        followM.setTag("followM");
        followM.setOnClickListener(genericOnClickListener);

        followState = 0x0;

        chatE = view.findViewById(R.id.chat_messages_e);
        chatE.setTag("chatE");
        chatE.setOnClickListener(genericOnClickListener);
        chatM = view.findViewById(R.id.chat_messages_m);
        chatM.setTag("chatM");
        chatM.setOnClickListener(genericOnClickListener);

        chatState = 0x0;

        SMSE = view.findViewById(R.id.sms_messages_e);
        // smsE and smsM follow the same suffix rule as the other tags.
        SMSE.setTag("smsE");
        SMSE.setOnClickListener(genericOnClickListener);
        SMSM = view.findViewById(R.id.sms_messages_m);
        SMSM.setTag("smsM");
        SMSM.setOnClickListener(genericOnClickListener);

        smsState = 0x0;

        // With the email not verified, the email switch is hidden, so it cannot be turned on from
        // this screen.
        if (isEmailNotVerified()) {
            enableEmailNotificationBtn.setVisibility(View.GONE);
        }
        // Guests do not see the SMS row at all, though its mask is still sent on Done.
        if (ConvoInstanceFactory.getInstance().getAppSessionManager().isGuestUser()) {
            sms_container.setVisibility(View.GONE);
        }
    }

    /**
     * Called from notificationsSettingsUpdated with a server mask. It stores the mask as both the
     * working and the received value and repaints the two icons. For example, state 2 leaves email
     * grey with its flag false and paints mobile blue with its flag true, while state 3 paints
     * both blue. When the email is not verified, the email icon and flag are then forced to grey
     * and false, but the mask keeps its 0x01 bit.
     */
    public void update_atMentions(int state) {
        atMentionsState = state;
        atMentionsStatePrev = state;
        if ((state & 0x01) == 0x01) {
            // Blue icons are tinted through ThemeUtil.getDrawableColor, while grey icons are set
            // as plain resources.
            atMentionsE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
            atMentionsEClr = true;
        } else {
            atMentionsE.setImageResource(R.drawable.grey_email);
            atMentionsEClr = false;
        }
        if ((state & 0x02) == 0x02) {
            atMentionsM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
            atMentionsMClr = true;
        } else {
            atMentionsM.setImageResource(R.drawable.grey_mobile);
            atMentionsMClr = false;
        }
        // Runs last so it overrides the bit check above for the email icon.
        if (isEmailNotVerified()) {
            atMentionsE.setImageResource(R.drawable.grey_email);
            atMentionsEClr = false;
        }
    }

    /**
     * Same steps as update_atMentions, applied to the comments-on-posts icons, flags and masks.
     */
    public void update_commentsPosts(int state) {
        commentsPostsState = state;
        commentsPostsStatePrev = state;
        if ((state & 0x01) == 0x01) {
            commentsPostsE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
            commentsPostsEClr = true;
        } else {
            commentsPostsE.setImageResource(R.drawable.grey_email);
            commentsPostsEClr = false;
        }
        if ((state & 0x02) == 0x02) {
            commentsPostsM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
            commentsPostsMClr = true;
        } else {
            commentsPostsM.setImageResource(R.drawable.grey_mobile);
            commentsPostsMClr = false;
        }
        if (isEmailNotVerified()) {
            commentsPostsE.setImageResource(R.drawable.grey_email);
            commentsPostsEClr = false;
        }
    }

    /**
     * Same steps for the commented-posts row.
     */
    public void update_commentsPostsCommented(int state) {
        commentsPostsCommentedState = state;
        commentsPostsCommentedStatePrev = state;
        if ((state & 0x01) == 0x01) {
            commentsPostsCommentedE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
            commentsPostsCommentedEClr = true;
        } else {
            commentsPostsCommentedE.setImageResource(R.drawable.grey_email);
            commentsPostsCommentedEClr = false;
        }
        if ((state & 0x02) == 0x02) {
            commentsPostsCommentedM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
            commentsPostsCommentedMClr = true;
        } else {
            commentsPostsCommentedM.setImageResource(R.drawable.grey_mobile);
            commentsPostsCommentedMClr = false;
        }
        if (isEmailNotVerified()) {
            commentsPostsCommentedE.setImageResource(R.drawable.grey_email);
            commentsPostsCommentedEClr = false;
        }
    }

    /**
     * Same steps for the shared-posts row.
     */
    public void update_commentsPostsShared(int state) {
        commentsPostsSharedState = state;
        commentsPostsSharedStatePrev = state;
        if ((state & 0x01) == 0x01) {
            commentsPostsSharedE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
            commentsPostsSharedEClr = true;
        } else {
            commentsPostsSharedE.setImageResource(R.drawable.grey_email);
            commentsPostsSharedEClr = false;
        }
        if ((state & 0x02) == 0x02) {
            commentsPostsSharedM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
            commentsPostsSharedMClr = true;
        } else {
            commentsPostsSharedM.setImageResource(R.drawable.grey_mobile);
            commentsPostsSharedMClr = false;
        }
        if (isEmailNotVerified()) {
            commentsPostsSharedE.setImageResource(R.drawable.grey_email);
            commentsPostsSharedEClr = false;
        }
    }

    /**
     * Same steps for the shared-groups row.
     */
    public void update_groupsShared(int state) {
        groupsSharedState = state;
        groupsSharedStatePrev = state;
        if ((state & 0x01) == 0x01) {
            groupsSharedE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
            groupsSharedEClr = true;
        } else {
            groupsSharedE.setImageResource(R.drawable.grey_email);
            groupsSharedEClr = false;
        }
        if ((state & 0x02) == 0x02) {
            groupsSharedM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
            groupsSharedMClr = true;
        } else {
            groupsSharedM.setImageResource(R.drawable.grey_mobile);
            groupsSharedMClr = false;
        }
        if (isEmailNotVerified()) {
            groupsSharedE.setImageResource(R.drawable.grey_email);
            groupsSharedEClr = false;
        }
    }

    /**
     * Same steps for the accepted-invites row.
     */
    public void update_acceptInvite(int state) {
        acceptInviteState = state;
        acceptInviteStatePrev = state;
        if ((state & 0x01) == 0x01) {
            acceptInviteE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
            acceptInviteEClr = true;
        } else {
            acceptInviteE.setImageResource(R.drawable.grey_email);
            acceptInviteEClr = false;
        }
        if ((state & 0x02) == 0x02) {
            acceptInviteM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
            acceptInviteMClr = true;
        } else {
            acceptInviteM.setImageResource(R.drawable.grey_mobile);
            acceptInviteMClr = false;
        }
        if (isEmailNotVerified()) {
            acceptInviteE.setImageResource(R.drawable.grey_email);
            acceptInviteEClr = false;
        }
    }

    /**
     * Same steps for the follows row.
     */
    public void update_follow(int state) {
        followState = state;
        followStatePrev = state;
        if ((state & 0x01) == 0x01) {
            followE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
            followEClr = true;
        } else {
            followE.setImageResource(R.drawable.grey_email);
            followEClr = false;
        }
        if ((state & 0x02) == 0x02) {
            followM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
            followMClr = true;
        } else {
            followM.setImageResource(R.drawable.grey_mobile);
            followMClr = false;
        }
        if (isEmailNotVerified()) {
            followE.setImageResource(R.drawable.grey_email);
            followEClr = false;
        }
    }

    /**
     * Same steps for the chat row, including the forced grey email icon when the email is
     * unverified.
     */
    public void update_chat(int state) {
        chatState = state;
        chatStatePrev = state;
        if ((state & 0x01) == 0x01) {
            chatE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
            chatEClr = true;
        } else {
            chatE.setImageResource(R.drawable.grey_email);
            chatEClr = false;
        }
        if ((state & 0x02) == 0x02) {
            chatM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
            chatMClr = true;
        } else {
            chatM.setImageResource(R.drawable.grey_mobile);
            chatMClr = false;
        }
        if (isEmailNotVerified()) {
            chatE.setImageResource(R.drawable.grey_email);
            chatEClr = false;
        }
    }

    /**
     * Same painting for the SMS row's two icons and flags, with smsState taking the new mask.
     */
    public void update_sms(int state) {
        smsState = state;
        chatStatePrev = state;
        if ((state & 0x01) == 0x01) {
            SMSE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
            smsEClr = true;
        } else {
            SMSE.setImageResource(R.drawable.grey_email);
            smsEClr = false;
        }
        if ((state & 0x02) == 0x02) {
            SMSM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
            smsMClr = true;
        } else {
            SMSM.setImageResource(R.drawable.grey_mobile);
            smsMClr = false;
        }
        if (isEmailNotVerified()) {
            SMSE.setImageResource(R.drawable.grey_email);
            smsEClr = false;
        }
    }

    /**
     * Shared by every notification icon. An icon's selected flag, set by enable(), tells whether
     * its channel is on. When it is selected, the tag picks the row and channel, and the click
     * flips that icon's colour flag, repaints it and adds or removes the matching bit. When it is
     * not selected, the click instead asks whether to turn the whole channel on.
     */
    View.OnClickListener genericOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tagObj = v.getTag();
            // tag stays null when the view's tag is not a String; only the dialog path below reads
            // it.
            String tag = null;
            if (tagObj instanceof String) {
                tag = (String) tagObj;
            }

            // Selected means the channel switch for this icon is on, as set by enableEmailSettings
            // or enableMobileSettings.
            if (v.isSelected()) {
                if (tagObj.equals("atMentionsE")) {
                    atMentionsEClr = !atMentionsEClr;
                    if (!atMentionsEClr) {
                        atMentionsE.setImageResource(R.drawable.grey_email);
                        // Bits are changed by subtraction and addition, so each change is guarded
                        // by a check on the current bit. With state 3, clearing email gives 3 - 1
                        // = 2, and a second clear is skipped rather than giving 1.
                        if ((atMentionsState & 0x01) == 0x01) {
                            atMentionsState = atMentionsState - 0x01;
                            atMentionsState = atMentionsState & atMentionsState;
                        }
                    } else {
                        atMentionsE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
                        // Setting is guarded the same way. With state 2, setting email gives 2 + 1
                        // = 3, while a bit that is already set is left alone instead of carrying
                        // into bit 0x02.
                        if ((atMentionsState & 0x01) != 0x01) {
                            atMentionsState = atMentionsState + 0x01;
                            atMentionsState = atMentionsState | atMentionsState;
                        }
                    }
                } else if (tagObj.equals("atMentionsM")) {
                    // Mobile uses bit 0x02: from state 3, clearing mobile gives 1, and from state
                    // 1, setting it gives 3.
                    atMentionsMClr = !atMentionsMClr;
                    if (!atMentionsMClr) {
                        atMentionsM.setImageResource(R.drawable.grey_mobile);
                        if ((atMentionsState & 0x02) == 0x02) {
                            atMentionsState = atMentionsState - 0x02;
                            atMentionsState = atMentionsState & atMentionsState;
                        }
                    } else {
                        atMentionsM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
                        if ((atMentionsState & 0x02) != 0x02) {
                            atMentionsState = atMentionsState + 0x02;
                            atMentionsState = atMentionsState | atMentionsState;
                        }
                    }
                } else if (tagObj.equals("commentsPostsE")) {
                    // Each remaining branch repeats these two patterns for its own row, using 0x01
                    // for tags ending in E and 0x02 for tags ending in M.
                    commentsPostsEClr = !commentsPostsEClr;
                    if (!commentsPostsEClr) {
                        commentsPostsE.setImageResource(R.drawable.grey_email);
                        if ((commentsPostsState & 0x01) == 0x01) {
                            commentsPostsState = commentsPostsState - 0x01;
                            commentsPostsState = commentsPostsState & commentsPostsState;
                        }
                    } else {
                        commentsPostsE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
                        if ((commentsPostsState & 0x01) != 0x01) {
                            commentsPostsState = commentsPostsState + 0x01;
                            commentsPostsState = commentsPostsState | commentsPostsState;
                        }
                    }
                } else if (tagObj.equals("commentsPostsM")) {
                    commentsPostsMClr = !commentsPostsMClr;
                    if (!commentsPostsMClr) {
                        commentsPostsM.setImageResource(R.drawable.grey_mobile);
                        if ((commentsPostsState & 0x02) == 0x02) {
                            commentsPostsState = commentsPostsState - 0x02;
                            commentsPostsState = commentsPostsState & commentsPostsState;
                        }
                    } else {
                        commentsPostsM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
                        if ((commentsPostsState & 0x02) != 0x02) {
                            commentsPostsState = commentsPostsState + 0x02;
                            commentsPostsState = commentsPostsState | commentsPostsState;
                        }
                    }
                } else if (tagObj.equals("commentsPostsCommentedE")) {
                    commentsPostsCommentedEClr = !commentsPostsCommentedEClr;
                    if (!commentsPostsCommentedEClr) {
                        commentsPostsCommentedE.setImageResource(R.drawable.grey_email);
                        if ((commentsPostsCommentedState & 0x01) == 0x01) {
                            commentsPostsCommentedState = commentsPostsCommentedState - 0x01;
                            commentsPostsCommentedState = commentsPostsCommentedState & commentsPostsCommentedState;
                        }
                    } else {
                        commentsPostsCommentedE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
                        if ((commentsPostsCommentedState & 0x01) != 0x01) {
                            commentsPostsCommentedState = commentsPostsCommentedState + 0x01;
                            commentsPostsCommentedState = commentsPostsCommentedState | commentsPostsCommentedState;
                        }
                    }
                } else if (tagObj.equals("commentsPostsCommentedM")) {
                    commentsPostsCommentedMClr = !commentsPostsCommentedMClr;
                    if (!commentsPostsCommentedMClr) {
                        commentsPostsCommentedM.setImageResource(R.drawable.grey_mobile);
                        if ((commentsPostsCommentedState & 0x02) == 0x02) {
                            commentsPostsCommentedState = commentsPostsCommentedState - 0x02;
                            commentsPostsCommentedState = commentsPostsCommentedState & commentsPostsCommentedState;
                        }
                    } else {
                        commentsPostsCommentedM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
                        if ((commentsPostsCommentedState & 0x02) != 0x02) {
                            commentsPostsCommentedState = commentsPostsCommentedState + 0x02;
                            commentsPostsCommentedState = commentsPostsCommentedState | commentsPostsCommentedState;
                        }
                    }
                } else if (tagObj.equals("commentsPostsSharedE")) {
                    commentsPostsSharedEClr = !commentsPostsSharedEClr;
                    if (!commentsPostsSharedEClr) {
                        commentsPostsSharedE.setImageResource(R.drawable.grey_email);
                        if ((commentsPostsSharedState & 0x01) == 0x01) {
                            commentsPostsSharedState = commentsPostsSharedState - 0x01;
                            commentsPostsSharedState = commentsPostsSharedState & commentsPostsSharedState;
                        }
                    } else {
                        commentsPostsSharedE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
                        if ((commentsPostsSharedState & 0x01) != 0x01) {
                            commentsPostsSharedState = commentsPostsSharedState + 0x01;
                            commentsPostsSharedState = commentsPostsSharedState | commentsPostsSharedState;
                        }
                    }
                } else if (tagObj.equals("commentsPostsSharedM")) {
                    commentsPostsSharedMClr = !commentsPostsSharedMClr;
                    if (!commentsPostsSharedMClr) {
                        commentsPostsSharedM.setImageResource(R.drawable.grey_mobile);
                        if ((commentsPostsSharedState & 0x02) == 0x02) {
                            commentsPostsSharedState = commentsPostsSharedState - 0x02;
                            commentsPostsSharedState = commentsPostsSharedState & commentsPostsSharedState;
                        }
                    } else {
                        commentsPostsSharedM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
                        if ((commentsPostsSharedState & 0x02) != 0x02) {
                            commentsPostsSharedState = commentsPostsSharedState + 0x02;
                            commentsPostsSharedState = commentsPostsSharedState | commentsPostsSharedState;
                        }
                    }
                } else if (tagObj.equals("groupsSharedE")) {
                    groupsSharedEClr = !groupsSharedEClr;
                    if (!groupsSharedEClr) {
                        groupsSharedE.setImageResource(R.drawable.grey_email);
                        if ((groupsSharedState & 0x01) == 0x01) {
                            groupsSharedState = groupsSharedState - 0x01;
                            groupsSharedState = groupsSharedState & groupsSharedState;
                        }
                    } else {
                        groupsSharedE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
                        if ((groupsSharedState & 0x01) != 0x01) {
                            groupsSharedState = groupsSharedState + 0x01;
                            groupsSharedState = groupsSharedState | groupsSharedState;
                        }
                    }
                } else if (tagObj.equals("groupsSharedM")) {
                    groupsSharedMClr = !groupsSharedMClr;
                    if (!groupsSharedMClr) {
                        groupsSharedM.setImageResource(R.drawable.grey_mobile);
                        if ((groupsSharedState & 0x02) == 0x02) {
                            groupsSharedState = groupsSharedState - 0x02;
                            groupsSharedState = groupsSharedState & groupsSharedState;
                        }
                    } else {
                        groupsSharedM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
                        if ((groupsSharedState & 0x02) != 0x02) {
                            groupsSharedState = groupsSharedState + 0x02;
                            groupsSharedState = groupsSharedState | groupsSharedState;
                        }
                    }
                } else if (tagObj.equals("acceptInviteE")) {
                    acceptInviteEClr = !acceptInviteEClr;
                    if (!acceptInviteEClr) {
                        acceptInviteE.setImageResource(R.drawable.grey_email);
                        if ((acceptInviteState & 0x01) == 0x01) {
                            acceptInviteState = acceptInviteState - 0x01;
                            acceptInviteState = acceptInviteState & acceptInviteState;
                        }
                    } else {
                        acceptInviteE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
                        if ((acceptInviteState & 0x01) != 0x01) {
                            acceptInviteState = acceptInviteState + 0x01;
                            acceptInviteState = acceptInviteState | acceptInviteState;
                        }
                    }
                } else if (tagObj.equals("acceptInviteM")) {
                    acceptInviteMClr = !acceptInviteMClr;
                    if (!acceptInviteMClr) {
                        acceptInviteM.setImageResource(R.drawable.grey_mobile);
                        if ((acceptInviteState & 0x02) == 0x02) {
                            acceptInviteState = acceptInviteState - 0x02;
                            acceptInviteState = acceptInviteState & acceptInviteState;
                        }
                    } else {
                        acceptInviteM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
                        if ((acceptInviteState & 0x02) != 0x02) {
                            acceptInviteState = acceptInviteState + 0x02;
                            acceptInviteState = acceptInviteState | acceptInviteState;
                        }
                    }
                } else if (tagObj.equals("followE")) {
                    followEClr = !followEClr;
                    if (!followEClr) {
                        followE.setImageResource(R.drawable.grey_email);
                        if ((followState & 0x01) == 0x01) {
                            followState = followState - 0x01;
                            followState = followState & followState;
                        }
                    } else {
                        followE.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_email)));
                        if ((followState & 0x01) != 0x01) {
                            followState = followState + 0x01;
                            followState = followState | followState;
                        }
                    }
                } else if (tagObj.equals("followM")) {
                    followMClr = !followMClr;
                    if (!followMClr) {
                        followM.setImageResource(R.drawable.grey_mobile);
                        if ((followState & 0x02) == 0x02) {
                            followState = followState - 0x02;
                            followState = followState & followState;
                        }
                    } else {
                        followM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
                        if ((followState & 0x02) != 0x02) {
                            followState = followState + 0x02;
                            followState = followState | followState;
                        }
                    }
                } else if (tagObj.equals("chatM")) {
                    // The chat and SMS rows handle only their mobile icons here, so a click on
                    // chatE or smsE while selected matches no branch.
                    chatMClr = !chatMClr;
                    if (!chatMClr) {
                        chatM.setImageResource(R.drawable.grey_mobile);
                        if ((chatState & 0x02) == 0x02) {
                            chatState = chatState - 0x02;
                            chatState = chatState & chatState;
                        }
                    } else {
                        chatM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
                        if ((chatState & 0x02) != 0x02) {
                            chatState = chatState + 0x02;
                            chatState = chatState | chatState;
                        }
                    }
                } else if (tagObj.equals("smsM")) {
                    smsMClr = !smsMClr;
                    if (!smsMClr) {
                        SMSM.setImageResource(R.drawable.grey_mobile);
                        if ((smsState & 0x02) == 0x02) {
                            smsState = smsState - 0x02;
                            smsState = smsState & smsState;
                        }
                    } else {
                        SMSM.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_mobile)));
                        if ((smsState & 0x02) != 0x02) {
                            smsState = smsState + 0x02;
                            smsState = smsState | smsState;
                        }
                    }
                }
            } else {
                // The channel is disabled: offer to enable it first
                if (!TextUtils.isEmpty(tag)) {
                    // Tags ending in E choose email; any other tag chooses mobile.
                    final boolean isEmail = tag.endsWith("E");
                    // When the email is not verified, no offer is shown at all, which matches the
                    // hidden email switch.
                    if (isEmail && isEmailNotVerified())
                        return;
                    // The format string receives the word email or mobile as its argument.
                    String msg = String.format(getResources().getString(R.string.notification_settings_disabled_msg),
                            isEmail ? "email" : "mobile");
                    // Index 1 is passed as the first button text and index 0 as the third; only a
                    // POSITIVE result turns the channel on.
                    String[] buttons = {"Cancel", "Yes"};
                    DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(), msg, "Convo",
                            new DialogsUtil.DialogButtons(buttons[1], null, buttons[0]) {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Turning the channel on changes only selected flags and
                                    // alpha, not this icon's colour flag or mask bit, so a second
                                    // click is needed to colour the icon.
                                    if (which == DialogsUtil.POSITIVE) {
                                        if (isEmail) {
                                            enableEmailSettings(true);
                                        } else {
                                            enableMobileSettings(true);
                                        }
                                    }
                                    // The dialog is dismissed whichever button is pressed.
                                    DialogsUtil.dismissDialog(dialog);
                                }
                            }));
                }
            }
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes through onBackPressed, which also calls finish().
            NetworkNotificationSettingsFragment.this.onBackPressed();
        }
    };

    /**
     * Sends the working masks and the two switches' selected flags exactly as they stand when Done
     * is pressed.
     */
    private View.OnClickListener doneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The screen is closed first and the values are sent afterwards; the values come from
            // fields, not from views read later.
            NetworkNotificationSettingsFragment.this.onBackPressed();
            // Argument order is fixed: the nine row masks from at-mentions through SMS, then the
            // mobile switch, then the email switch, then null.
            settingsPanelManager.setNotificationSettings(atMentionsState, commentsPostsState,
                    commentsPostsCommentedState, commentsPostsSharedState, groupsSharedState,
                    acceptInviteState, followState, chatState, smsState,
                    enableMobileNotificationBtn.isSelected(), enableEmailNotificationBtn.isSelected(), null);
        }
    };

    /**
     * Turns every channel and icon on. Both switches are enabled first so each icon becomes
     * selected, which makes callOnClick take the toggling path of genericOnClickListener instead
     * of the dialog path. Each click happens only when the icon's flag is false, so an icon that
     * is already blue is not flipped back to grey.
     */
    private View.OnClickListener resetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!enableEmailNotificationBtn.isSelected()) {
                // Email is left off when the sign-up identity is 3, the same test
                // isEmailNotVerified starts with. The email icons then stay unselected, and their
                // clicks below go to the dialog path instead of toggling.
                if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getSign_up_identity() != 3) {
                    enableEmailSettings(true);
                }
            }
            if (!enableMobileNotificationBtn.isSelected()) {
                // Mobile is switched on only when it is off, because enableMobileSettings(true)
                // would otherwise just repeat the same state.
                enableMobileSettings(true);
            }
            if (!atMentionsEClr)
                atMentionsE.callOnClick();
            if (!atMentionsMClr)
                atMentionsM.callOnClick();
            if (!commentsPostsEClr)
                commentsPostsE.callOnClick();
            if (!commentsPostsMClr)
                commentsPostsM.callOnClick();
            if (!commentsPostsCommentedEClr)
                commentsPostsCommentedE.callOnClick();
            if (!commentsPostsCommentedMClr)
                commentsPostsCommentedM.callOnClick();
            if (!commentsPostsSharedEClr)
                commentsPostsSharedE.callOnClick();
            if (!commentsPostsSharedMClr)
                commentsPostsSharedM.callOnClick();
            if (!groupsSharedEClr)
                groupsSharedE.callOnClick();
            if (!groupsSharedMClr)
                groupsSharedM.callOnClick();
            if (!acceptInviteEClr)
                acceptInviteE.callOnClick();
            if (!acceptInviteMClr)
                acceptInviteM.callOnClick();
            if (!followEClr)
                followE.callOnClick();
            if (!followMClr)
                followM.callOnClick();
            // Only the mobile icons of the chat and SMS rows are clicked here, matching the
            // branches that genericOnClickListener has for them.
            if (!chatMClr)
                chatM.callOnClick();
            if (!smsMClr)
                SMSM.callOnClick();
        }
    };

    private View.OnClickListener enableOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new value is the opposite of the button's current selected flag, so each press
            // toggles the channel, and the view id picks which one.
            boolean enable = !v.isSelected();
            switch (v.getId()) {
                case R.id.enable_email_tv:
                    enableEmailSettings(enable);
                    break;
                case R.id.enable_mobile_tv:
                    enableMobileSettings(enable);
                    break;
            }
        }
    };


    @Override
    public boolean isBottomBarAllowed() {
        // Returning false keeps the app's bottom bar off while this screen is in use.
        return false;
    }

    @Override
    public void profileImageThumbGenerated() {

    }

    @Override
    public void userProfileUpdated(UserPfrofileModel userPfrofileModel) {

    }

    @Override
    public void userInfoUpdated(String first, String last, String email, String phone, String language, String timeZone) {

    }

    @Override
    public void profileImageUpdated() {

    }

    @Override
    public void profileImageChangeAborted() {

    }

    @Override
    public void profileImageUploadStarted() {

    }

    @Override
    public void profileImageUploaded() {

    }

    @Override
    public void profileImageChangeFailed() {

    }

    /**
     * Hiding the fragment shows the app's bottom bar, and showing it hides the bar again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ConvoMain.showHideBottomBar(true);
        } else {
            ConvoMain.showHideBottomBar(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the base handling; both Back and Done come through here.
        finish();
    }

    /**
     * Manager callback that fills the screen. Channel flags count as on only when they equal 1, so
     * 0 or any other value turns a switch off. The switches are applied before the rows, so every
     * icon's selected flag and alpha are set before it is painted.
     */
    @Override
    public void notificationsSettingsUpdated(int mobileEnabled, int emailEnabled, int atMentions,
                                             int commentsPosts, int commentsPostsCommented, int commentsPostsShared,
                                             int groupPostCreated, int groupsShared, int acceptInvite, int follow,
                                             int chat, int sms) {
        // From here on the content replaces the spinner.
        spinner.setVisibility(View.GONE);
        settingsContent.setVisibility(View.VISIBLE);
        enableMobileSettings(mobileEnabled == 1);
        // An unverified email forces the email switch off, whatever the server sent.
        if (isEmailNotVerified()) {
            enableEmailSettings(false);
        } else {
            enableEmailSettings(emailEnabled == 1);
        }
        // Each row's mask becomes both its working and received value and sets its icons' colours.
        update_atMentions(atMentions);
        update_commentsPosts(commentsPosts);
        update_commentsPostsCommented(commentsPostsCommented);
        update_commentsPostsShared(commentsPostsShared);
        update_acceptInvite(acceptInvite);
        update_groupsShared(groupsShared);
        update_follow(follow);
        update_chat(chat);
        update_sms(sms);
    }

    /**
     * Sets the email switch's selected flag and label, then marks all nine email icons selected or
     * not; colour flags and masks are left unchanged.
     */
    private void enableEmailSettings(boolean enabled) {
        enableEmailNotificationBtn.setSelected(enabled);
        // For example, true gives the label "Disable email notifications" and false gives "Enable
        // email notifications".
        enableEmailNotificationBtn.setText((enabled ? "Disable" : "Enable") + " email notifications");
        enable(enabled, atMentionsE, commentsPostsE, commentsPostsCommentedE,
                commentsPostsSharedE, acceptInviteE, groupsSharedE, followE, chatE, SMSE);
    }

    /**
     * Mobile counterpart of enableEmailSettings, acting on the nine mobile icons and the mobile
     * switch.
     */
    private void enableMobileSettings(boolean enabled) {
        enableMobileNotificationBtn.setSelected(enabled);
        enableMobileNotificationBtn.setText((enabled ? "Disable" : "Enable") + " mobile notifications");
        enable(enabled, atMentionsM, commentsPostsM, commentsPostsCommentedM,
                commentsPostsSharedM, acceptInviteM, groupsSharedM, followM, chatM, SMSM);
    }

    /**
     * Selected icons are fully opaque. Unselected icons are dimmed to half opacity only while the
     * fragment is attached; otherwise their alpha stays as it was.
     */
    private void enable(boolean enabled, ImageView... views) {
        // The varargs array is null only when a caller passes null explicitly; both callers here
        // pass nine icons.
        if (views != null) {
            for (ImageView imageView : views) {
                imageView.setSelected(enabled);
                if (enabled) {
                    imageView.setAlpha(1f);
                } else if (isAdded()) {
                    imageView.setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * True only when the session user's sign-up identity is 3 and the current login data's user
     * has no email, an empty email, or email_verified equal to 0. With any other identity it
     * returns false without reading the email. The identity comes from the session manager, and
     * the email fields come from LoginInformation.
     */
    public boolean isEmailNotVerified() {
        return ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser()
                .getSign_up_identity() == 3 && (LoginInformation.getCurrentLoginData().getUser().getEmail() == null
                || LoginInformation.getCurrentLoginData().getUser().getEmail().equalsIgnoreCase("") ||
                LoginInformation.getCurrentLoginData().getUser().getEmail_verified() == 0);
    }
}
