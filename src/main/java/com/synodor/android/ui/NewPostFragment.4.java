package com.synodor.android.ui;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.adapter.NewPostListAdapterPopup;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.ThemeUtil;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import java.io.File;
import java.util.List;

public class NewPostFragment extends ConvoBaseFragment
        implements FileSelectionManagerCallback, NetworkConnectivityListener, ShareBaseManagerCallback, GroupManagerListener, UpdateShareBtnListner, OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {

    /**
     * When true, the bottom bar's touch listener consumes every touch, so the horizontal scroller
     * neither scrolls nor snaps.
     */
    private boolean disableBottomBarScrolling = false;

    private TextView titleTextView;
    private Button cancelBtn;
    private Button shareBtn;
    private Button optionsButton;
    private TextView toSelectedTextView;
    private TextView toTextView;
    private com.synodor.android.ui.widget.ScrollView toEditTextScrollView;
    private TaggedEditText toEditText;
    private ConnectivityStatusStrip connectivityStatusStrip;

    private MultiAutoCompleteTextView messageBox;
    private MultiAutoCompleteTextView messageBoxTitle;

    private RelativeLayout bottomBar;
    private RelativeLayout bottomBarInnerContainer;
    private RelativeLayout bottomBarAlignedViewGroup;
    private LinearLayout bottomBarLinearLayout;
    private HorizontalScrollView newPostBottomBarScrollView;
    private ScrollView newPostScrollView;
    private ListView newPostUserListView;
    private NewPostListAdapter newPostListAdapter;

    private ListView newPostUserListViewPopup;
    private RelativeLayout newPostUserListViewPopupContainer;
    private RelativeLayout newPostUserListViewPopupContainerInner;
    private NewPostListAdapterPopup newPostListAdapterPopup;
    private ImageButton atMentoinBtn;
    private ImageButton hashTagBtn;

    private ImageButton pollBtn;
    private ImageButton emailBtn;
    private Button pollFromTextBtn;
    private Button pollFromImageBtn;
    private LinearLayout poll_layout;
    private LinearLayout pollContainer;
    private ImageButton cameraBtn;
    private View rteToolBarContainer;
    public ImageButton location_btn;
    private com.synodor.android.ui.widget.ImageButton attachBtn;
    private ImageButton giphyBtn;
    private ImageButton toArrow;
    public TextView atTxt;

    private RelativeLayout toLayout;
    private EditText lastFocusedEditText = null;
    private Button doneBtn;
    ImageView cancelLinkPostBtn;

    private TextView separator;
    private View spaceView;

    private GiphyView giphyView;
    private LinearLayout bottomOptions;
    public Context context;
    /**
     * Marks that an existing note is being edited; together with noteResponse it picks the share
     * button label and disables polls.
     */
    private boolean isToUpdate = false;
    private boolean isPollButtonClick = false;
    private boolean isComposeEmailPressed = false;
    private ImageView lock_icon;
    View disable_to_layout;

    EmailIntegrationManager emailIntegrationManager;

    public TextView addresstxt;
    public View locationspiner;

    public RelativeLayout location_container;

    private boolean locationEditingisEanabled = true;

    RelativeLayout new_post_title_bar;

    private boolean isPollSelected = false;
    TextView reminderTimeTV;
    SwitchCompat post_ack_switch;

    private NetworkConnectivityManager networkConnectivityManager;

    NoteResponse noteResponse;
    private ImageView beta_mob;
    TextView ack_post_tv;
    TextView reminder_tv;

    private List<ShareBase> shareBaseListWithRecentsAtTop;
    private HorizontalScrollView imageCarouselNewPost;
    LinearLayout imageCarouselLayout;
    RelativeLayout linkResolutionLayout;
    ProgressBar linkSpinner;
    TextView linkTitle;
    TextView linkDescription;
    SimpleDraweeView linkThumbnail;
    SimpleDraweeView linkFavicon;
    LinearLayout post_ack_layout;
    LinearLayout post_ack_reminder_layout;
    View post_ack_divider;

    /**
     * Binds and configures every view of the compose screen. noteResponse, isToUpdate,
     * shareBaseListWithRecentsAtTop and networkConnectivityManager are read here, so they must be
     * set before this runs; networkConnectivityManager is dereferenced without a null check.
     */
    private void initUiWidgets(View view) {
        // To Layout
        titleTextView = view.findViewById(R.id.new_post_title);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        shareBtn = view.findViewById(R.id.share_btn);
        doneBtn = view.findViewById(R.id.done_btn);
        toLayout = view.findViewById(R.id.to_layout);

        // Bottom Bar
        bottomBar = view.findViewById(R.id.new_post_bottom_bar);
        bottomBarInnerContainer = view.findViewById(R.id.new_post_bottom_bar_inner_container);
        bottomBarLinearLayout = view.findViewById(R.id.new_post_bottom_bar_linear_layout);
        bottomOptions = view.findViewById(R.id.bottomOptions);
        bottomBarAlignedViewGroup = view.findViewById(R.id.bottom_bar_aligned_view_group);
        newPostBottomBarScrollView = (HorizontalScrollView) view.findViewById(R.id.new_post_bottom_bar_scroll_view);
        rteToolBarContainer = view.findViewById(R.id.rte_toolbar_container);

        pollFromTextBtn = view.findViewById(R.id.poll_from_text);
        pollFromImageBtn = view.findViewById(R.id.poll_from_image);
        pollContainer = view.findViewById(R.id.pollContainer);
        pollBtn = view.findViewById(R.id.poll_btn);
        emailBtn = view.findViewById(R.id.email_btn);
        poll_layout = view.findViewById(R.id.poll_layout);
        poll_layout.setBackground(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.poll_text_btn_bg)));
        View line = view.findViewById(R.id.linepollopt);
        line.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));

        lock_icon = view.findViewById(R.id.lock_icon);
        disable_to_layout = view.findViewById(R.id.disable_to_layout);
        reminderTimeTV = view.findViewById(R.id.reminderTimeTV);
        ack_post_tv = view.findViewById(R.id.ack_post_tv);
        reminder_tv = view.findViewById(R.id.reminder_tv);
        reminderTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderOptions();
            }
        });
        reminderListener();

        post_ack_switch = view.findViewById(R.id.post_ack_switch);
        post_ack_layout = view.findViewById(R.id.post_ack_layout);
        post_ack_reminder_layout = view.findViewById(R.id.post_ack_reminder_layout);
        // Posted rather than called directly, so ackHideShow runs after this method has finished
        // and the layout is attached.
        post_ack_layout.post(() -> ackHideShow());
        post_ack_divider = view.findViewById(R.id.post_ack_divider);
        post_ack_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    animateReminderView();
                } else {
                    post_ack_reminder_layout.setVisibility(View.GONE);
                }

            }
        });
        hideShowPostAck();

        // The acknowledge switch is restored only for drafts (getDraft() == 1). Other notes keep
        // the switch's default state.
        if (noteResponse != null && noteResponse.getItem() != null) {
            if (noteResponse.getItem().getDraft() == 1) {
                post_ack_switch.setChecked(noteResponse.getItem().getIs_acknowledge_post());
            }
        }

        // Row order matters: ColorStateList uses the first matching row, so the unchecked state
        // comes first and the checked state second. The colour arrays below follow the same order.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked},
                new int[] { android.R.attr.state_checked}
        };

        int[] thumbColors = new int[] {
                Color.WHITE,
                Color.WHITE
        };
        // The track is gray when unchecked and uses the theme text colour when checked. The thumb
        // stays white in both states.
        int[] trackColors = new int[] {
                Color.GRAY,
                ThemeUtil.getTextColor(getContext())
        };

        DrawableCompat.setTintList(DrawableCompat.wrap(post_ack_switch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(post_ack_switch.getTrackDrawable()), new ColorStateList(states, trackColors));

        // When editing a sent note, the button reads "Update"; drafts keep the normal share label.
        // Polls cannot be added to any note being edited, draft or not.
        if (isToUpdate && noteResponse != null && noteResponse.getItem() != null) {
            if (noteResponse.getItem().getDraft() != 1) {
                shareBtn.setText("Update");
            }
            pollBtn.setEnabled(false);
        }

        // Polls are hidden when nobody is logged in or the network has the polls feature turned
        // off.
        if (LoginInformation.getCurrentLoginData() == null || !LoginInformation.getCurrentLoginData().getNetwork_settings().is_polls_feature_enabled()) {
            pollBtn.setVisibility(View.GONE);
        }

        //     Scroll Listeners
        newPostBottomBarScrollView.setOnTouchListener(new View.OnTouchListener() {
            // Holds the scroll position from the first move of a gesture. 0 also means "not
            // captured yet", so a drag that starts at the far left keeps re-capturing until
            // scrollX leaves 0.
            int oldScrollX = 0;

            public boolean onTouch(View view, MotionEvent event) {

                if (disableBottomBarScrolling) return true;
                int action = event.getAction();
                int currentScrollX = view.getScrollX();
                // Masking removes the pointer-index bits, so multi-touch variants of these actions
                // match the cases too.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (oldScrollX == 0) {

                            oldScrollX = currentScrollX;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A negative difference means the bar was scrolled toward its end. For
                        // example, old 100 and current 300 give -200, which snaps to the rich-text
                        // buttons because 300 < 800. A drag back, or no movement (0 - 0 = 0),
                        // snaps to the post buttons.
                        if ((oldScrollX - currentScrollX) < 0) {
                            if (currentScrollX < 800)
                                scrollToRtButtons();
                        } else {
                            scrollToPostButtons();
                        }
                        // Reset so the next gesture captures its own starting position.
                        oldScrollX = 0;
                        // Consuming ACTION_UP stops the scroll view's own fling, leaving the final
                        // position to the snap calls above.
                        return true;
                }
                // Other actions, and moves, fall through to the scroll view's default handling.
                return false;
            }
        });

        // Bottom Bar Inner
        spaceView = view.findViewById(R.id.tool_bar_space);

        // To Layout
        toArrow = view.findViewById(R.id.to_btn);
        toSelectedTextView = view.findViewById(R.id.to_selected_tv);
        toTextView = view.findViewById(R.id.to_tv);
        toEditText = view.findViewById(R.id.to_et);
        // Only the no-suggestions flag is set, so the keyboard offers no suggestions while
        // recipients are typed.
        toEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ThemeUtil.setCursorColor(getActivity(), toEditText);
        toEditTextScrollView = view.findViewById(R.id.to_et_scroll_view);

        newPostScrollView = view.findViewById(R.id.new_post_ScrollView);

        // Message Box
        messageBox = view.findViewById(R.id.typing_message_box);
        messageBox.setSource("Compose");
        messageBoxTitle = view.findViewById(R.id.typing_message_box_title);
        // The title field's visibility is decided only for a new post, and it is deferred until
        // after layout.
        if (noteResponse == null) messageBoxTitle.post(() -> titleHideShow());
        messageBoxTitle.setSingleLine(true);
        // The message box counts as the last focused field until another field takes over.
        lastFocusedEditText = messageBox;

        messageBox.setOnClickListener(view1 -> {
            lastFocusedEditText = messageBox;
        });

        // A recipient field that already holds text lets the post be shared right away.
        if (!toEditText.getText().toString().isEmpty()) {
            shareBtn.setEnabled(true);
        }
        newPostUserListView = view.findViewById(R.id.new_post_users_list_view);
        separator = view.findViewById(R.id.new_post_separator);

        newPostUserListViewPopup = view.findViewById(R.id.new_post_users_list_view_popup);
        newPostUserListViewPopupContainer = view.findViewById(R.id.new_post_users_list_view_popup_container);
        newPostUserListViewPopupContainerInner = view.findViewById(R.id.new_post_users_list_view_popup_container_temp);

        // At and Hash Tag Icon
        atMentoinBtn = view.findViewById(R.id.at_btn);
        hashTagBtn = view.findViewById(R.id.tag_btn);

        // Icons
        attachBtn = view.findViewById(R.id.attach_btn);
        cameraBtn = view.findViewById(R.id.camera_btn);
        beta_mob = view.findViewById(R.id.poll_beta_image);
        // INVISIBLE keeps the image's space in the layout, GONE removes it. Space is reserved only
        // on phones with post acknowledgement enabled.
        if (ThemeUtil.isIsPosAckEnabled() && !DeviceUtils.isTablet()) {
            beta_mob.setVisibility(View.INVISIBLE);
        } else {
            beta_mob.setVisibility(View.GONE);
        }
        location_btn = view.findViewById(R.id.location_btn);
        location_btn.setImageDrawable(
                ContextCompat.getDrawable(getActivity(), R.drawable_2.locationbtn_grey));
        locationEditingisEanabled=true;
        // Giphy Icons
        giphyView = view.findViewById(R.id.giphy_view);
        giphyView.setMixpanelEventSource("Compose");
        giphyBtn = view.findViewById(R.id.giphy_btn);
        if (!ThemeUtil.giphyEanabled) {
            giphyBtn.setVisibility(View.GONE);
        }
        // Options Button
        optionsButton = view.findViewById(R.id.options_btn);
        // Options show when editing a note only if the user is logged in, is not a starter, the
        // note allows permission changes, and the user created it. The user-id match ignores case.
        if (LoginInformation.getCurrentLoginData() != null && !LoginInformation.getCurrentLoginData().isStarter()
                && noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().canChangePermissions()
                && noteResponse.getItem().getCreatedBy().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
            optionsButton.setVisibility(View.VISIBLE);
        } else {
            optionsButton.setVisibility(View.GONE);

        }

        // Any non-starter user also gets options on a new post, overriding the GONE set above.
        if ((noteResponse == null) && (LoginInformation.getCurrentLoginData() != null && !LoginInformation.getCurrentLoginData().isStarter())) {
            optionsButton.setVisibility(View.VISIBLE);
        }
        // Connectivity Strip
        connectivityStatusStrip = view.findViewById(R.id.post_connectivity_status);
        connectivityStatusStrip.setStyleNotConnectedToInternet(false);
        // The strip is visible only while offline.
        connectivityStatusStrip.setVisibility(networkConnectivityManager.isConnected() ? View.GONE : View.VISIBLE);

        imageCarouselNewPost = view.findViewById(R.id.image_carousel_new_post);
        imageCarouselLayout = view.findViewById(R.id.layout_image_carousel);

        linkResolutionLayout = view.findViewById(R.id.layout_link_resolution);
        linkSpinner = view.findViewById(android.R.id.progress);
        linkFavicon = view.findViewById( R.id.link_favicon );
        cancelLinkPostBtn = view.findViewById(R.id.cancelLinkPostBtn);
        linkTitle = view.findViewById( R.id.link_title );
        linkThumbnail = view.findViewById( R.id.link_thumbnail );
        linkThumbnail.setVisibility(View.GONE);
        linkDescription = view.findViewById( R.id.link_description );

        location_container = view.findViewById(R.id.location_container);
        new_post_title_bar = view.findViewById(R.id.new_post_title_bar);
        new_post_title_bar.setBackgroundColor(ThemeUtil.getTextColor(getActivity()));
        toArrow.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.new_post_plus_drawable)));
        cancelBtn.setTextColor(ThemeUtil.getTextColor(getActivity()));

        addresstxt = view.findViewById(R.id.locationtxt);
        atTxt = view.findViewById(R.id.at);
        locationspiner = view.findViewById(R.id.activity_indicator);
        addresstxt.setTextColor(ThemeUtil.getTextColor(getActivity()));

        // Closes the compose screen first, then asks the main activity to re-check its new-post
        // state.
        cancelLinkPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
                ConvoMain.context.checkNewPost();
            }
        });

        // Both adapters get the same list instance, so they show the same recipients in the same
        // order.
        newPostListAdapter = new NewPostListAdapter(getActivity(), shareBaseListWithRecentsAtTop);
        newPostListAdapterPopup = new NewPostListAdapterPopup(getActivity(), shareBaseListWithRecentsAtTop);
        newPostUserListViewPopup.setAdapter(newPostListAdapterPopup);
        ThemeUtil.setCursorColor(this.getActivity(), messageBox);

        updateNewPostUserListViewPopupContainer();

        giphyView.setListener(new GiphyView.Listener() {

            @Override
            public void onGiphyItemClicked(String giphyId, GiphyResponseDataItem giphyDataItemImages) {
                // The button click toggles the giphy button before the chosen GIF is attached as a
                // file. The giphy view is then hidden.
                giphyBtn.performClick();
                File file = FileUtils.getFileFromGiphyData(giphyDataItemImages);
                addFileInNote(file);
                NewPostFragment.this.showGiphyView(false, true, false);
            }

            @Override
            public void onSearchFieldBackClicked() {
                NewPostFragment.this.updateActionBarVisibility();
            }

            @Override
            public void onSearchFieldDoneClicked() {
                NewPostFragment.this.updateActionBarVisibility();
            }

            @Override
            public void onGiphyViewShown() {

            }

            @Override
            public void onGiphyViewDismissed(boolean animated) {
                // Dismissal can arrive after the fragment has left its activity; drawables and
                // focus need a live activity.
                if (getActivity() != null) {
                    NewPostFragment.this.messageBox.requestFocus();
                    NewPostFragment.this.giphyBtn.setSelected(false);
                    NewPostFragment.this.giphyBtn.setImageDrawable(ContextCompat.getDrawable(NewPostFragment.this.getActivity(), R.drawable_2.gif_post_gray));
                }
            }
        });

        // true selects a text poll; the image-poll button below passes false.
        pollFromTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboard.hideKeyboard();
                isPollButtonClick = true;
                hideShowPostAck();
                inflatePollFragment(true);
            }
        });

        pollFromImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboard.hideKeyboard();
                isPollButtonClick = true;
                hideShowPostAck();
                inflatePollFragment(false);
            }
        });
        // The button has three states. A chosen poll is discarded. An open poll-type row is
        // collapsed, which re-enables giphy. Otherwise the row opens, and giphy is hidden and
        // disabled so the two cannot be combined.
        pollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPollSelected) {
                    discardPoll();
                } else {
                    if (poll_layout.getVisibility() == View.VISIBLE) {
                        isPollButtonClick = false;
                        pollBtn.setImageResource(R.drawable_2.ic_poll);
                        poll_layout.setVisibility(View.GONE);
                        // 0 is the value of View.VISIBLE, so this shows the acknowledge section
                        // again.
                        hideShowPostAck(0);
                        giphyBtn.setEnabled(true);

                    } else {
                        pollBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.ic_poll_blue)));
                        NewPostFragment.this.showGiphyView(false, true, false);
                        giphyBtn.setEnabled(false);
                        isPollButtonClick = true;
                        poll_layout.setVisibility(View.VISIBLE);
                        hideShowPostAck(View.GONE);
                    }
                }
            }
        });

        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email dialog opens only for a new post, once per screen, after integration
                // data has loaded and with no poll chosen. If a poll is chosen, this click
                // discards it instead.
                if (noteResponse != null || isComposeEmailPressed || emailIntegrationManager.getIntegrationResponseModel() == null ||
                        emailIntegrationManager.getIntegrationResponseModel().getIntegrationData() == null || isPollSelected ) {

                    if (isPollSelected) {
                        discardPoll();
                    }

                } else {
                    isComposeEmailPressed = true; // keep a tab if this particular email button is clicked
                    emailBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.ic_mail_blue)));
                    showEmailIntegrationDialog();
                }
                // Whichever branch ran, an open poll-type row is collapsed and giphy is
                // re-enabled.
                if (poll_layout.getVisibility() == View.VISIBLE) {
                    isPollButtonClick = false;
                    pollBtn.setImageResource(R.drawable_2.ic_poll);
                    poll_layout.setVisibility(View.GONE);
                    hideShowPostAck(0);
                    giphyBtn.setEnabled(true);

                }
            }
        });
        applyStyles();
        // The email button is only ever made visible here. When compose email is disabled, it
        // keeps its layout default.
        if (LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_compose_email_enabled()) {
            emailBtn.setVisibility(View.VISIBLE);
        }
    }

}
