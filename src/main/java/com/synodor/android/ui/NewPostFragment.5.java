package com.synodor.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.emailIntegtration.model.IntegrationResponseModel;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.Mappings;
import com.synodor.android.model.put.ReminderTime;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.onboarding.AnimatorListener;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.UIUtils;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.edmodo.cropper.cropwindow.edge.Edge;

import java.util.ArrayList;
import java.util.List;

public class NewPostFragment extends ConvoBaseFragment implements
        FileSelectionManagerCallback,
        NetworkConnectivityListener,
        ShareBaseManagerCallback,
        GroupManagerListener,
        UpdateShareBtnListner,
        OnReminderTimeListener,
        AckPostPermissionListener,
        OnReceiveEmailIntegrations,
        EnableSharingPermissionUpdate {
    EmailIntegrationManager emailIntegrationManager;
    private GroupManager groupManager;
    private TextView toTextView;
    LinearLayout post_ack_layout, post_ack_reminder_layout;
    private TaggedEditText toEditText;
    private RelativeLayout swipeLL;
    private TextView toSelectedTextView;
    private TextView titleTextView;
    private Button cancelBtn;
    private Button shareBtn;
    private MultiAutoCompleteTextView messageBox;
    private MultiAutoCompleteTextView.Listener messageBoxListener;
    private MultiAutoCompleteTextView messageBoxTitle;
    int titleHeight;
    private Button pollFromImageBtn;
    private Button pollFromTextBtn;
    private UserManager userManager;
    private TextView separator;
    private ScrollView newPostScrollView;
    private Button doneBtn;
    ValueAnimator open;
    ValueAnimator close;
    AnimatorSet animatorSet;
    private boolean isTitleVisible = false;
    TextView ack_post_tv;
    TextView reminder_tv;
    TextView reminderTimeTV, linkTitle, linkDescription;
    public TextView addresstxt;
    public TextView atTxt;
    int newPostScrollViewYScroll;

    private HorizontalScrollView newPostBottomBarScrollView;
    private View toolBarArrow;
    private Button optionsButton;
    private RelativeLayout bottomBarInnerContainer;

    /**
     * Scrolls the bottom bar back to its left edge, with the arrow in its default direction.
     */
    private void scrollToPostButtons() {
        newPostBottomBarScrollView.smoothScrollTo(0, 0);
        toolBarArrow.setRotation(0);
    }

    /**
     * Scrolls so the trailing buttons come into view; with a 900 px container, a 100 px options
     * button and a 40 px arrow the target x is 760.
     */
    private void scrollToRtButtons() {
        newPostBottomBarScrollView.smoothScrollTo(bottomBarInnerContainer.getMeasuredWidth() - optionsButton.getWidth() - toolBarArrow.getWidth(), 0);
        toolBarArrow.setRotation(180);
    }

    /**
     * Grows the acknowledgement row to 30dp and then plays the title close animator after it, so
     * it only runs once titleHideShow has created close.
     */
    private void ackHideShow() {
        float oldheight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        ValueAnimator valueAnimatorOne = ValueAnimator.ofInt(0, (int) oldheight);
        valueAnimatorOne.setDuration(500);
        valueAnimatorOne.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            if (isAdded()) {
                ViewGroup.LayoutParams layoutParams = post_ack_layout.getLayoutParams();
                layoutParams.height = val;
                post_ack_layout.setLayoutParams(layoutParams);
            }
        });
        if (valueAnimatorOne != null) {

            if (close != null) {
                AnimatorSet animatorPlusSlide = new AnimatorSet();
                animatorPlusSlide.playSequentially(
                        valueAnimatorOne.setDuration(1000),
                        close.setDuration(1000));

                animatorPlusSlide.setDuration(1000);
                animatorPlusSlide.start();
            }

        }
    }

    /**
     * Posted to the view's queue so it runs after the layout is ready and its layout params can be
     * read.
     */
    private void animateReminderView() {
        post_ack_reminder_layout.post(() -> ackHideShowReminder());

    }

    /**
     * Any failure while animating still leaves the reminder row visible.
     */
    private void ackHideShowReminder() {
        try {
            float oldheight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            ValueAnimator valueAnimator;
            ValueAnimator valueAnimatorOne;

            valueAnimator = ValueAnimator.ofInt(0, (int) oldheight);
            valueAnimatorOne = ValueAnimator.ofInt((int) oldheight, 0);
            valueAnimator.setDuration(500);
            valueAnimatorOne.setDuration(500);

            valueAnimator.addUpdateListener(animation -> {
                int val = (Integer) animation.getAnimatedValue();
                if (isAdded()) {

                    ViewGroup.LayoutParams layoutParams = post_ack_reminder_layout.getLayoutParams();
                    layoutParams.height = val;
                    // Visibility is set on every frame so the row appears as soon as it starts
                    // growing from zero height.
                    post_ack_reminder_layout.setVisibility(View.VISIBLE);
                    post_ack_reminder_layout.setLayoutParams(layoutParams);

                }
            });

            if (valueAnimator != null && valueAnimatorOne != null) {

                AnimatorSet animatorPlusSlide = new AnimatorSet();
                animatorPlusSlide.playSequentially(
                        valueAnimator.setDuration(1000),
                        valueAnimatorOne.setDuration(1000));

                animatorPlusSlide.setDuration(1000);
                animatorPlusSlide.start();
            } else {
                post_ack_reminder_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            post_ack_reminder_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Intro animation for the title field: it grows to 30dp and, unless a loaded note has a title
     * to show, shrinks back.
     */
    private void titleHideShow() {

        // 30dp in pixels; at a density of 2.0 this is 60.
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        open = ValueAnimator.ofInt(0, titleHeight);
        close = ValueAnimator.ofInt(titleHeight, 0);
        open.setDuration(500);
        close.setDuration(500);

        open.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            if (isAdded()) {
                ViewGroup.LayoutParams layoutParams = messageBoxTitle.getLayoutParams();
                layoutParams.height = val;
                messageBoxTitle.setLayoutParams(layoutParams);
            }
            boolean b = messageBoxTitle.isFocused();
        });

        // Each close frame moves focus from the title to the message box, so typing continues in
        // the body once the title collapses.
        close.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            if (isAdded()) {
                ViewGroup.LayoutParams layoutParams = messageBoxTitle.getLayoutParams();
                layoutParams.height = val;
                messageBoxTitle.setLayoutParams(layoutParams);
                messageBoxTitle.clearFocus();
            }
            if (!messageBox.isFocused()) {
                messageBox.requestFocus();
            }
        });

        open.addListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                messageBoxTitle.postDelayed(() -> {
                    if (noteResponse != null) {
                        boolean titleVisible = isTitleVisible;
                    }

                }, 200);
            }
        });

        animatorSet = new AnimatorSet();
        if (noteResponse != null) {
            NoteItemDetail noteItemDetail = noteResponse.getItem();

            // A loaded note with a non-empty title that should be shown plays only the open step,
            // leaving the title visible.
            if (noteItemDetail != null && noteItemDetail.getTitle() != null && !noteItemDetail.getTitle().isEmpty() && noteItemDetail.showTitle()) {
                animatorSet.playSequentially(
                        open.setDuration(1000));
            } else {
                animatorSet.playSequentially(
                        open.setDuration(1000),
                        close.setDuration(1000));
            }
        } else {
            animatorSet.playSequentially(
                    open.setDuration(1000),
                    close.setDuration(1000));
        }
        View.OnTouchListener onTouchListener = getHideShowTouchListener();
        // For a new post the swipe gesture is also caught on the scroll view and swipe area; the
        // message box always gets it.
        if (noteResponse == null) {
            newPostScrollView.setOnTouchListener(onTouchListener);
            swipeLL.setOnTouchListener(onTouchListener);
        }

        messageBox.setOnTouchListener(onTouchListener);

        // AnimatorSet.setDuration applies to every child, so each step lasts 1000 ms and
        // open-then-close takes 2000 ms.
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    private View.OnTouchListener getHideShowTouchListener() {
        return new View.OnTouchListener() {
            float upY;
            float downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Runs on every touch event, not only on finished swipes.
                hidePopupListAndRelatedTextViews();

                if (toEditText.isFocused()) {
                    toEditText.clearFocus();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downY = event.getY();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        upY = event.getY();
                        float slide = downY - upY;

                        // Only vertical travel over 150 pixels between press and release counts as
                        // a swipe; shorter moves change nothing.
                        if (Math.abs(slide) > 150) {
                            if (slide >= 0) { // upward swipe hides the title
                                View firstChild = newPostBottomBarScrollView.getChildAt(0);
                                // Positive slide means the finger moved up; amount compares the
                                // bar's first child top against Edge.getHeight() plus the stored
                                // scroll offset, and hiding needs it to be exactly zero.
                                int amount = (int) (firstChild.getTop() - (Edge.getHeight() + newPostScrollViewYScroll));
                                if (firstChild.getTop() == 0) {
                                    isTitleVisible = true;
                                }
                                // Swipes that arrive while any title animation is still running
                                // are dropped, so open and close never overlap.
                                if (amount == 0 && animatorSet != null && !animatorSet.isRunning() && !open.isRunning() && !close.isRunning()) {
                                    if (isTitleVisible) {
                                        // Hides only a fully open title, so a half-animated height
                                        // is never closed again.
                                        if (messageBoxTitle.getHeight() == titleHeight) {
                                            isTitleVisible = false;
                                            // Swipe-triggered animations run at 300 ms, overriding
                                            // the 1000 ms set by the intro sequence.
                                            close.setDuration(300);
                                            close.start();
                                        }

                                    }

                                }
                                break;
                            }

                            // downward swipe shows the title
                            View firstChild = newPostBottomBarScrollView.getChildAt(0);
                            int amount = (int) (firstChild.getTop() - (Edge.getHeight() + newPostScrollViewYScroll));
                            // Showing is allowed for any amount up to zero, not only an exact zero
                            // as for hiding.
                            if (amount <= 0 && animatorSet != null && !animatorSet.isRunning() && !open.isRunning() && !close.isRunning()) {
                                // Skips reopening when the first child sits at the top and the
                                // title is already at full height.
                                if (firstChild.getTop() == 0 && messageBoxTitle.getHeight() == titleHeight) {
                                } else {
                                    isTitleVisible = true;
                                    open.setDuration(300);
                                    open.start();
                                }

                            }
                            break;

                        } else {
                            break;
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view still scrolls and edits
                // normally.
                return false;
            }
        };
    }

    private void applyStyles() {
        StylesConfig.applyHeaderStyle(titleTextView);
        StylesConfig.applyHeaderButtonsStyle(cancelBtn);
        StylesConfig.applyHeaderButtonsStyle(shareBtn);
        StylesConfig.applyHeaderButtonsStyle(doneBtn);

        StylesConfig.applyRegularLargestFont(toTextView);
        StylesConfig.applyRegularLargestFont(toEditText);
        StylesConfig.applyRegularLargestFont(toSelectedTextView);
        StylesConfig.applyRegularLargestFont(toSelectedTextView, StylesConfig.headerBarColor);
        StylesConfig.applyBoldLargestFont(linkTitle);
        StylesConfig.applyRegularLargeFont(linkDescription);
        StylesConfig.applyRegularLargeFont(messageBox);

        StylesConfig.applyRegularFont(addresstxt);
        StylesConfig.applyRegularFont(atTxt);
        StylesConfig.applyRegularFont(ack_post_tv);
        StylesConfig.applyRegularFont(reminder_tv);
        StylesConfig.applyRegularFont(reminderTimeTV);
        StylesConfig.applySmallFont(separator);

        separator.setTypeface(FontsUtil.openSansReg);
        pollFromTextBtn.setTypeface(FontsUtil.openSansSemibold);
        pollFromImageBtn.setTypeface(FontsUtil.openSansSemibold);
        messageBoxTitle.setTypeface(FontsUtil.openSansSemibold);
    }

    /**
     * New posts get a generated id; setNoteResponse replaces it with the loaded item's id.
     */
    private String noteId = UIUtils.generateUniqueId();
    NoteResponse noteResponse;

    /**
     * noteResponse must not be null, because its item id is read straight away.
     */
    public void setNoteResponse(NoteResponse noteResponse) {
        this.noteResponse = noteResponse;
        this.noteId = noteResponse.getItemId();
    }

    /**
     * Mappings whose id resolves to neither a known user nor a known group are skipped.
     */
    private void addDefaultsFromMappingInfo(Mappings mappings) {
        for (Mapping mapping : mappings.getMappings()) {

            ShareBase shareBase = null;

            if (mapping.isUser()) {
                shareBase = userManager.getUserFromId(mapping.getPublishedTo());
            } else if (mapping.isGroup()) {
                shareBase = groupManager.getGroupFromId(mapping.getPublishedTo());
            }

            if (shareBase != null) {
                addDefault(shareBase);
            }
        }


        // Passes true only for a loaded note whose draft flag is not 1; new posts and drafts pass
        // false.
        if (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() != 1) {
            updateDefaults(true);
        } else {
            updateDefaults(false);
        }
    }

    public DetailResponse getNoteResponse() {
        return noteResponse;
    }

    RTCommunicationManager rtCommunicationManager;

    /**
     * Each call registers a new listener on the manager; one set earlier is not removed here.
     */
    public void setRtCommunicationManager(RTCommunicationManager rtCommunicationManager) {
        this.rtCommunicationManager = rtCommunicationManager;

        rtCommunicationManagerEventListener = new RTCommunicationManagerEventListenerImpl();
        this.rtCommunicationManager.addListener(rtCommunicationManagerEventListener);
    }

    private RTCommunicationManagerEventListenerImpl rtCommunicationManagerEventListener;

    /**
     * Closes the screen when the group change leaves it showing the blank view.
     */
    @Override
    public void groupsDidUpdate(GroupManager groupManager, List<Group> groupsCreated, List<Group> groupsUpdated, List<Group> groupsDeleted, String myNickName) {
        if (isShowBlankView()) {
            closeFragment();
        }
    }

    @Override
    public void onUpdateShareBtn(boolean showColor) {
        setShareBtnColor(showColor);
    }

    @Override
    public void onUpdateUI(boolean showColor) {
        swipeLL.setEnabled(showColor);
    }

    ArrayList<String> reminderArrayList;

    /**
     * Replaces any earlier list and keeps only the hour of each reminder, as text; hour 9 becomes
     * "9".
     */
    @Override
    public void onReminderTimeSuccess(ArrayList<ReminderTime> reminderTimeArrayList) {
        reminderArrayList = new ArrayList<>();
        for (ReminderTime reminder : reminderTimeArrayList) {
            reminderArrayList.add("" + reminder.getHour());
        }
    }

    @Override
    public void AckPostPermissionChanged(int permission) {
        hideShowPostAck();
    }

    @Override
    public void onGetIntegrationSuccess(IntegrationResponseModel responseModel) {
        emailIntegrationManager.setIntegrationResponseModel(responseModel);
    }

    /**
     * The tag listener is removed while the raw URL is written back, so setText does not start tag
     * handling; the trailing space and the cursor at the end let the user keep typing.
     */
    private void setLinkResolutionErrorUI(String url) {
        showHideLinkLayout(false);
        updateForLink(false);
        messageBox.removeTagListener(messageBoxListener);
        messageBox.setText(url);
        messageBox.append(" ");
        messageBox.addTagListener(messageBoxListener);
        messageBox.setSelection(messageBox.getText().length());
        messageBox.setHint("Post a question, idea or update");
    }

    /**
     * True only while the fragment is attached and not being detached or removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
