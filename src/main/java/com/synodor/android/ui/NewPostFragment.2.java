package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.AcknowledgePostManager;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.android.util.scrybelink.WelrelorLinkParser;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.spans.LinkSpan;
import com.onegravity.rteditor.toolbar.RTToolbarImageButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPostFragment extends ConvoBaseFragment implements FileSelectionManagerCallback,
        NetworkConnectivityListener, ShareBaseManagerCallback, GroupManagerListener, UpdateShareBtnListner, OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {

    AcknowledgePostManager acknowledgePostManager;
    private ImageButton atMentoinBtn;
    private ImageButton hashTagBtn;
    private MultiAutoCompleteTextView messageBoxTitle;

    public Context context;
    NoteResponse noteResponse;
    private UserManager userManager;
    private Activity parentActivity;
    private NoteManager noteManager;
    private FileUploadManager fileUploadManager;
    private MultiAutoCompleteTextView messageBox;
    private TaggedEditText toEditText;
    private ListView newPostUserListView;
    private View spaceView;
    private View spaceViewEnd; // right hand side spacer view
    private Button optionsButton;
    private NewPostListAdapter newPostListAdapter;
    private RelativeLayout swipeLL;
    private View toolBarArrow;
    public ImageButton location_btn;
    private RelativeLayout bottomBarAlignedViewGroup;
    private LinearLayout bottomBarLinearLayout; // the linear layout containing the buttons and space views
    private RelativeLayout bottomBarInnerContainer;
    private LinearLayout bottomOptions;
    private TextView titleTextView;
    private List<ShareBase> shareBaseListWithoutImportedContacts;
    private RTToolbar rtToolbar;
    private View rteToolBarContainer;
    private RTManager mRTManager;
    RTToolbarImageButton bold;
    RTToolbarImageButton italic;
    RTToolbarImageButton underline;
    RTToolbarImageButton strikeThrough;
    RTToolbarImageButton fontColor;
    RTToolbarImageButton bullet;
    RTToolbarImageButton number;
    RTToolbarImageButton linkview;
    /**
     * Defaults for a new post; openEditView replaces both with the edited note's values.
     */
    private int permissions = 7;
    private int enable_sharing = 1;
    public TextView atTxt;
    public boolean locationisShown = false;

    /**
     * Empty for a new post; openEditView fills them with the loaded values.
     */
    private String oldMessageString = "";
    private String oldTitleString = "";
    private String oldToEditText = "";
    private boolean isAutoLocationShareEnable = false;
    private boolean isAdmin = false;
    private boolean locationEditingisEanabled = true;
    boolean isSharingEnable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // parentActivity is set in onAttach, which runs before onCreateView, so it is non-null
        // here.
        noteManager = ConvoInstanceFactory.getInstance(parentActivity).getNoteManager();
        fileUploadManager = ConvoInstanceFactory.getInstance(getActivity()).getFileUploadManager();
        // Inflating through this wrapper applies ThemeLight to the layout whatever theme the
        // activity has.
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.ThemeLight);

        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        View rootView = localInflater.inflate(R.layout.new_post_fragment, container, false);
        // Widgets must be bound before initRTEditor, which uses messageBox, messageBoxTitle,
        // rteToolBarContainer and the bottom bar views.
        initUiWidgets(rootView);

        // RTE editor
        initRTEditor(rootView, savedInstanceState);


        newPostUserListView.setAdapter(newPostListAdapter);

        Map feedsMap = new HashMap<>();
        // The '@' key links the mention trigger character to the share list used for suggestions.
        feedsMap.put('@', shareBaseListWithoutImportedContacts);
        messageBox.setSuggestions(feedsMap);
        messageBox.notifyDataSetChanged();

        final Map formMap = new HashMap<>();
        // Form suggestions under '!' are offered only for a new post, and only when workflow is
        // enabled and at least one form exists.
        if (LoginInformation.getCurrentLoginData() != null &&
                LoginInformation.getCurrentLoginData().getNetwork_settings() != null &&
                LoginInformation.getCurrentLoginData().getNetwork_settings().getIsWorkflowEnabled() &&
                ConvoInstanceFactory.getInstance() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().size() > 0 &&
                ConvoInstanceFactory.getInstance() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null &&
                noteResponse == null) {
            // The form list is copied into a new ArrayList, so later changes to the manager's list
            // do not change the suggestions.
            formMap.put('!', new ArrayList<>(ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList()));
            if (ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().size() != 0) {
                messageBox.setSuggestions(formMap);
                messageBox.notifyDataSetChanged();

            }
        }
        ImeListener imeListener = new ImeListener() {
            @Override
            public void onKeyPreImeSpace() {
            }

            @Override
            public void onKeyPreImeBack() {
                updateActionBarVisibility();
            }
        };
        messageBox.setImeListener(imeListener);
        // Returning false leaves the default Done handling to run after the action bar update.
        messageBox.setOnEditorActionListener((TextView textView, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updateActionBarVisibility();
            }
            return false;
        });
        toEditText.setImeListener(imeListener);

        addEventHandlers();
        updateToTextViewsVisibility(true);
        showSpinner();
        updateDefaults();
        if (noteResponse != null) {
            final NewPostFragment that = this;
            // Edit content is loaded after the view is posted, so every widget and editor set up
            // below already exists.
            rootView.post(() -> that.openEditView());
        }


        swipeLL = (RelativeLayout) rootView.findViewById(R.id.swipeLL);
        // Resize mode shrinks the window for the keyboard, keeping the bottom bar visible above
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        acknowledgePostManager = new AcknowledgePostManager(getActivity(), this);
        acknowledgePostManager.getReminderTime();

        // Mention and hashtag buttons become visible only on tablets.
        if (DeviceUtils.isTablet()) {
            atMentoinBtn.setVisibility(View.VISIBLE);
            hashTagBtn.setVisibility(View.VISIBLE);
        }

        setUpViewsForTab();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();
        // Listeners are registered only when the factory exists. The notification ones also need
        // its notification manager.
        if (factory != null) {
            factory.getFeedManager().registerListener(new NewPostFragment.FeedManagerListener());
            setShareBtnColor(false);
            if (null != factory.getNotificationCenterManager()) {
                factory.getNotificationCenterManager().registerAckListener(this);
                factory.getNotificationCenterManager().registerEnableSharing(this);
            }


        }
        hideShowPostAck();

    }

    /**
     * This must run only in edit mode. It reads noteResponse and its item without a null check
     * before the later guarded checks.
     */
    private void openEditView() {
        titleTextView.setText("Edit Post");
        beta_mob.setVisibility(View.GONE);
        addDefaultsFromMappingInfo(noteResponse.getMappings());
        isSharingEnable = noteResponse.getItem().isSharingEnable();
        enable_sharing = noteResponse.getItem().getEnable_sharing();
        permissions = noteResponse.getItem().getPermissions();
        // The To field is disabled only when sharing is off and the current user did not create
        // the note. The creator can always still change recipients.
        if (isSharingEnable  == false && ((!noteResponse.getItem().getCreatedBy().equals(userManager.getThisUser().getUserId())))) {
            setDisable_to_layout();
        }

        String note_html_content = ConversationRenderUtils.formatNoteContent(noteResponse.getItem().getCompleteText());
        messageBox.setRichTextEditing(true, note_html_content);

        String messageTitle = noteResponse.getItem().getTitle();
        // Snapshots of the loaded message and recipients, taken after the content is set, so later
        // comparisons see only the user's own changes.
        oldMessageString = messageBox.getText(RTFormat.HTML);
        oldToEditText = toEditText.getText().toString();
        if (messageTitle != null && !messageTitle.isEmpty() && noteResponse.getItem().showTitle()) {
            messageBoxTitle.setText(messageTitle);
            oldTitleString = messageBoxTitle.getText().toString();
        }

        permissions = noteResponse.getItem().getPermissions();
        // Location is shown only when a non-empty latitude exists. Editing it is locked when auto
        // location sharing is on and the user is either not an admin or not the creator.
        if (noteResponse.getItem() != null && noteResponse.getItem().getLocation() != null && noteResponse.getItem().getLocation().getLat() != null && !noteResponse.getItem().getLocation().getLat().equalsIgnoreCase("")) {
            String getLoationText = noteResponse.getItem().getLocation().getTitle();
            String lat = noteResponse.getItem().getLocation().getLat();
            String lng = noteResponse.getItem().getLocation().getLng();
            location_container.setVisibility(View.VISIBLE);
            updateAddress(getLoationText, lat, lng);
            updateAdminTag();
            location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.location_icon)));
            locationEditingisEanabled = true;
            if (isAutoLocationShareEnable && !isAdmin) {
                location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.location_disable)));
                locationEditingisEanabled = false;
            }
            if (isAutoLocationShareEnable && !noteResponse.getItem().getCreatedBy().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
                location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.location_disable)));
                locationEditingisEanabled = false;
            }
            locationisShown = true;
        }
        // An ivl of 0 shows the permission-not-granted text in place of an address. It runs after
        // the latitude branch and overrides what that branch showed.
        if(noteResponse.getItem()!=null && noteResponse.getItem().getIvl()==0){
            String getLoationText = context.getResources().getString(R.string.location_permission_not_granted);
            location_container.setVisibility(View.VISIBLE);
            atTxt.setVisibility(View.GONE);
            updateAddress(getLoationText, "", "");
            updateAdminTag();
            location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.location_icon)));
            locationEditingisEanabled = true;
            if (isAutoLocationShareEnable && !isAdmin) {
                location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.location_disable)));
                locationEditingisEanabled = false;
            }
            locationisShown = true;
        }
        // An ivl of -1 shows the not-fetched text. Unlike the latitude branch, locking here
        // depends only on admin status, not on who created the note.
        if(noteResponse.getItem()!=null && noteResponse.getItem().getIvl()==-1){
            String getLoationText = context.getResources().getString(R.string.location_not_fetched);
            location_container.setVisibility(View.VISIBLE);
            atTxt.setVisibility(View.GONE);
            updateAddress(getLoationText, "", "");
            updateAdminTag();
            location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.location_icon)));
            locationEditingisEanabled = true;
            if (isAutoLocationShareEnable && !isAdmin) {
                location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.location_disable)));
                locationEditingisEanabled = false;
            }
            locationisShown = true;
        }
        // lock the WelrelorLink filter links against editing

        parseLinkSpans();
        // Each attached file is added to the carousel with the flag set to true.
        for (ConvoFile convoFile : noteResponse.getFiles().getFiles()) {
            updateImageCarousel(convoFile, true);
        }

        // For a note that is not a draft, the share button color is set with false as soon as it
        // opens.
        if (noteResponse != null && noteResponse.getItem().getDraft() != 1) {
            setShareBtnColor(false);
        }
        // The 600 ms delay lets the loaded content and layout settle. Focus and caret are not
        // forced when the text starts with a mention or tag trigger.
        messageBox.postDelayed(() -> {
            String s = messageBox.getText().toString();
            if (!s.startsWith("@") && !s.startsWith("#")) {
                if (noteResponse == null || (noteResponse != null && noteResponse.getItem().getDraft() != 1)) {
                    setShareBtnColor(false);
                }

                messageBox.requestFocus();
                messageBox.setSelection(messageBox.getText().length());

            }
        }, 600);
        adjustAckBar();
    }

    /**
     * Marks every LinkSpan of the message that is a filter link as not changeable.
     */
    private void parseLinkSpans() {
        Editable text = messageBox.getText();
        LinkSpan[] linkSpans = text.getSpans(0, text.length(), LinkSpan.class);
        if (linkSpans != null) {
            for (int i = 0; i < linkSpans.length; i++) {
                LinkSpan span = linkSpans[i];
                if (WelrelorLinkParser.isFilterLink(getContext(), span.getURL())) {
                    span.setChangeable(false);
                }
            }
        }
    }

    private void initRTEditor(View rootView, Bundle savedInstanceState) {
        // RTManager handles most interaction between RTE and RTToolbar
        mRTManager = new RTManager(new RTApi(getContext(), new RTProxyImpl(parentActivity), new RTMediaFactoryImpl(getContext(), true)), savedInstanceState);


        // Link rtToolbar and hook em up
        rtToolbar = (RTToolbar) rootView.findViewById(R.id.rte_toolbar);
        // The toolbar is registered only if the layout contains it.
        if (rtToolbar != null) {
            mRTManager.registerToolbar(bottomBarAlignedViewGroup, bottomOptions, rtToolbar);
        }


        // Link RTEditor and hook em up
        RTEditText rtEditText = messageBox;
        mRTManager.registerEditor(rtEditText, true);
        // Both editors start empty; openEditView loads real content later in edit mode.
        rtEditText.setRichTextEditing(true, "");

        // Link RTEditor and hook em up
        RTEditText rtEditTextTitle = messageBoxTitle;
        mRTManager.registerEditor(rtEditTextTitle, true);
        rtEditTextTitle.setRichTextEditing(true, "");

        bold = (RTToolbarImageButton) rteToolBarContainer.findViewById(R.id.toolbar_bold);
        italic = (RTToolbarImageButton) rteToolBarContainer.findViewById(R.id.toolbar_italic);
        underline = (RTToolbarImageButton) rteToolBarContainer.findViewById(R.id.toolbar_underline);
        strikeThrough = (RTToolbarImageButton) rteToolBarContainer.findViewById(R.id.toolbar_strikethrough);
        fontColor = (RTToolbarImageButton) rteToolBarContainer.findViewById(R.id.toolbar_fontcolor);
        bullet = (RTToolbarImageButton) rteToolBarContainer.findViewById(R.id.toolbar_bullet);
        number = (RTToolbarImageButton) rteToolBarContainer.findViewById(R.id.toolbar_number);
        linkview = (RTToolbarImageButton) rteToolBarContainer.findViewById(R.id.toolbar_link);
        bold.setBackgroundColor(getResources().getColor(R.color.white));
        italic.setBackgroundColor(getResources().getColor(R.color.white));
        underline.setBackgroundColor(getResources().getColor(R.color.white));
        strikeThrough.setBackgroundColor(getResources().getColor(R.color.white));
        fontColor.setBackgroundColor(getResources().getColor(R.color.white));
        bullet.setBackgroundColor(getResources().getColor(R.color.white));
        number.setBackgroundColor(getResources().getColor(R.color.white));
        linkview.setBackgroundColor(getResources().getColor(R.color.white));

        // original button color filter (backup)
        List<RTToolbarImageButton> rteButtons = Arrays.asList(new RTToolbarImageButton[]{bold, italic, underline, strikeThrough, fontColor, bullet, number, linkview});

        // Saved before any focus change, so these are the filters the buttons started with.
        final ColorFilter orgBtnColorFilterBold = bold.getColorFilter();
        final ColorFilter orgBtnColorFilterBullet = bullet.getColorFilter();
        final int lightColorFilter = ContextCompat.getColor(getActivity(), R.color.light_grey_disabled); // set the rteToolbar buttons color filter

        // While the title has focus, every formatting button is greyed out and disabled. On focus
        // loss they are re-enabled, and all of them get bold's original filter back.
        messageBoxTitle.setOnFocusChangeListener((View view, boolean hasFocus) -> {

            if (hasFocus) {

                for (RTToolbarImageButton rteButton : rteButtons) {
                    rteButton.setColorFilter(lightColorFilter);
                    rteButton.setEnabled(false);
                }

            } else {

                for (RTToolbarImageButton rteButton : rteButtons) {
                    // Moves the caret to the end of the message. Repeating it for each button has
                    // no further effect.
                    messageBox.setSelection(messageBox.getText().length());
                    rteButton.setColorFilter(orgBtnColorFilterBold);
                    rteButton.setBackgroundColor(context.getResources().getColor(R.color.white_translucent));
                    rteButton.setEnabled(true);

                }

                // The block-word check runs only for a non-empty title that differs from the one
                // loaded for editing. An unchanged edited title is never re-checked.
                if (messageBoxTitle.getText().toString().isEmpty()) return;

                if (oldTitleString.equals(messageBoxTitle.getText().toString())) return;
                BlockWordUtil.comapreEditableWithBlockListwithoutspace(messageBoxTitle.getText(), messageBoxTitle);
                // Bullet's own original filter is put back only when the check above ran;
                // otherwise it keeps bold's filter.
                bullet.setColorFilter(orgBtnColorFilterBullet);
            }

        });

        // attach the scroll view (for the rt editor rteToolBarContainer) to the editor!
        setupBottomBarScrollVIew();


    }

    public void setupBottomBarScrollVIew() {

        final LinearLayout tb = (LinearLayout) rtToolbar;
        toolBarArrow = rteToolBarContainer.findViewById(R.id.toolbar_arrow);
        toolBarArrow.setBackgroundColor(context.getResources().getColor(R.color.white));

        toolBarArrow.setOnClickListener((View v) -> {
            float r = toolBarArrow.getRotation();
            // A rotation of exactly 0 means the post buttons are showing, so a tap scrolls to the
            // formatting buttons; any other rotation scrolls back.
            if (r == 0) scrollToRtButtons();
            else scrollToPostButtons();
        });

        // size the spacer views once the toolbar has been laid out
        tb.post(() -> {
            final int bottomBarWidth = bottomBarInnerContainer.getMeasuredWidth();
            final int toolbarWidth = tb.getMeasuredWidth();
            // Horizontal space the toolbar lacks in the bar. The old end spacer's width is left
            // out, so a second run does not count it twice. Example: bar 1080, row 1500, end
            // spacer 0, toolbar 600 gives 1080 - (1500 - 0 - 600) = 180.
            final int neededWidth = bottomBarWidth
                    - (bottomBarLinearLayout.getMeasuredWidth() - ((spaceViewEnd != null) ? spaceViewEnd.getMeasuredWidth() : 0) - toolbarWidth);
            final int optionsButtonWidth = optionsButton.getWidth();
            LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
            // Continuing the example: spacer 40, options button 100, arrow 60 gives max(0, 40 +
            // 180 - 100 - 60) = 60. The clamp keeps a negative width from being set.
            spaceParams.width = Math.max(0, spaceView.getMeasuredWidth() + neededWidth - optionsButtonWidth - toolBarArrow.getWidth());
            spaceView.requestLayout();

            // add a spacer view at the right hand side
            if (spaceViewEnd == null) {
                spaceViewEnd = new View(getContext());
                spaceViewEnd.setMinimumWidth(Math.max(0, bottomBarWidth - toolbarWidth));
                bottomBarLinearLayout.addView(spaceViewEnd);
            } else {
                LinearLayout.LayoutParams spaceViewParams = (LinearLayout.LayoutParams) spaceViewEnd.getLayoutParams();
                spaceViewParams.width = Math.max(0, bottomBarWidth - toolbarWidth);
                spaceViewEnd.requestLayout();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.parentActivity = activity;
    }

    @Override
    public void onDetach() {

        // The bottom bar is hidden before super.onDetach runs.
        ConvoMain.context.hideBottomBar(0);
        super.onDetach();
        // Cleared on detach, so it must not be used after this point.
        parentActivity = null;
    }

    public RelativeLayout location_container;
    private ImageView beta_mob;
}
