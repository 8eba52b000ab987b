package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.util.FeedDisplayUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import org.jsoup.helper.StringUtil;

/**
 * A fragment that shows one item's header, conversation list and comment box. It reacts to feed,
 * user and group manager callbacks and to link, email and reward touches.
 */
public class DetailFragment extends ConvoBaseFragment implements FeedManagerListener, UserManagerCallback, GroupManagerListener,  ConvoLinkMovementMethodListener, DetailAdapterStateListner, OnClickReplyEmail, OnEmailActionListener, RewardsBadgeView.OnRewardTouchListener {

    Context context;
    protected Activity parentActivity;
    protected DetailAdapter detailAdapter;
    protected String resourceId = "";
    protected ListView detailListView;
    protected CommentBox commentBox;
    private FrameLayout giphyViewContainer;
    private View viewOnlyTooltipContainer;
    /**
     * Non-null while a comment is being edited; it narrows whether commenting stays enabled.
     */
    private Conversation editingConversation = null;


    /**
     * Passed through when post-comment data is built on each refresh.
     */
    private boolean isReplying = false;

    private void populateHeaderView(final View parentView) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        GroupManager groupManager = ConvoInstanceFactory.getInstance(context).getGroupManager();
        UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();

        parentView.findViewById(R.id._top).setVisibility(View.GONE);

        // resourceId starts as "", so this passes; nothing below runs unless the feed manager has
        // a detail for the id.
        if (resourceId != null) {
            DetailResponse detailResponse = feedManager.getItemDetail(resourceId);

            if (detailResponse != null) {
                ItemDetail detail = detailResponse.getItem();

                // The star shows only for starred items.
                parentView.findViewById(R.id.star_view).setVisibility(detailResponse.isStarred() ? View.VISIBLE : View.GONE);

                // set owner name and dp
                String createdBy = detail.getCreatedBy();
                // The owner row is filled only when a creator id exists; an id that doesn't
                // resolve shows "Unknown User" with an initials image.
                if (createdBy != null && !createdBy.isEmpty()) {
                    User createdUser = userManager.getUserFromId(detail.getCreatedBy());
                    TextView name = (TextView) parentView.findViewById(R.id.owner_name_tv);
                    StylesConfig.applyRegularLargeFont(name);
                    SimpleDraweeView dp = (SimpleDraweeView) parentView.findViewById(R.id.owner_dp_iv);
                    FrescoLoader.setHierarchy(dp, null, 1,
                            ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                    if (createdUser != null) {
                        FrescoLoader.setImages(dp, UserUtils.getUserImageUrl(createdUser, null), ImageUtil.getDrawableWithNameInitials(this.context, createdUser));
                        name.setText(createdUser.getDisplayName());
                    } else {
                        FrescoLoader.setImages(dp, null, ImageUtil.getDrawableWithNameInitials(this.context, "Unknown User"));
                        name.setText("Unknown User");
                    }
                }

                TextView addresseesText = (TextView) parentView.findViewById(R.id.addressees_names_tv);
                addresseesText.setTextColor(StylesConfig.toTextColor);
                StylesConfig.applyRegularMediumFont(addresseesText);
                addresseesText.setLinkTextColor(ThemeUtil.getTextColor(getActivity()));
                addresseesText.setMovementMethod(convoLinkMovementMethodInternal);
                StringBuilder plainMapping = new StringBuilder();
                StringBuilder htmlMapping = new StringBuilder();
                plainMapping.append("To ");
                htmlMapping.append("To ");

                java.util.List<Mapping> mappingList = detailResponse.getMappings().getMappings();
                // With no recipients, the addressee line is cleared rather than left showing "To
                // ".
                if (mappingList.size() > 0) {
                    for (int i = 0; i < mappingList.size(); i++) {
                        Mapping mapping = mappingList.get(i);
                        StringBuilder plainNameText = new StringBuilder();
                        StringBuilder htmlText = new StringBuilder();
                        String name = null;
                        boolean isAccessable = true;
                        if (mapping.isGroup()) {
                            Group group = groupManager.getGroupFromId(mapping.getPublishedTo());
                            name = group != null ? group.getDisplayName() : "Unknown Group";
                            // A group is linkable only if it resolved, is accessible and is
                            // publishable; an unresolved group shows as "Unknown Group".
                            isAccessable = group != null && group.isAccessible() && group.isPublishable();
                        } else if (mapping.isUser()) {
                            User user = userManager.getUserFromId(mapping.getPublishedTo());
                            // If the user is not created yet then check if that user is current user then show me
                            if(user == null && mapping.getPublishedTo().equals(userManager.getThisUser().getUserId())) {
                                user = userManager.getThisUser();
                            }
                            if (user != null) {
                                if (userManager.isThisUser(user)) {
                                    name = "Me";
                                } else {
                                    name = user.getDisplayName();
                                }
                            } else {
                                name = "Unknown User";
                            }

                            isAccessable = user != null && user.isAccessible();

                        }
                        if (i == 0) {
                            addresseesText.setText(name);
                        }
                        plainNameText.append(name);
                        String htmlName = name;
                        // Only a reachable recipient becomes a filter link; any other recipient
                        // stays plain text inside the HTML.
                        if (isAccessable) {
                            htmlName = FeedDisplayUtils.getFilterHtmlText(mapping.getType(), mapping.getPublishedTo(), name);
                        }
                        htmlText.append(htmlName);
                        // The separator goes in before measuring, so a middle name is measured
                        // with its trailing ", ".
                        if (i < mappingList.size() - 1) {
                            plainNameText.append(", ");
                            htmlText.append(", ");
                        }
                        int height = 0;
                        // Each step measures "To " plus the names kept so far plus this name plus
                        // a "+k more" tail, where k counts the names after this one. The call
                        // starts from a height of 0, and it measures against the view's current
                        // width.
                        height = DetailAdapter.getHeight(this.context, plainMapping.toString() + plainNameText.toString() + "+" + (mappingList.size() - i - 1) + " more", 14, addresseesText.getWidth(), FontsUtil.getTypeFace(this.context, FontsUtil.Font.SourceSansProReg), height);
                        // When the height comes back above 1 and the full list isn't wanted, this
                        // name and every later one collapse into one count. With 5 mappings
                        // overflowing at i = 2, the line becomes the first two names plus "+3
                        // more".
                        if (!showAllAddresses && height > 1) {
                            plainMapping.append("+" + (mappingList.size() - i) + " more");
                            htmlMapping.append(FeedDisplayUtils.getMoreHtmlText("+" + (mappingList.size() - i) + " more"));
                            break;
                        }
                        plainMapping.append(plainNameText);
                        htmlMapping.append(htmlText);
                    }
                    // This replaces anything set earlier; underlines are stripped only after the
                    // HTML spans exist.
                    addresseesText.setText(Html.fromHtml(htmlMapping.toString()));
                    URLSpanNoUnderline.stripUnderlines(addresseesText);
                } else {
                    addresseesText.setText("");
                }

                TextView updateInfoText = (TextView) parentView.findViewById(R.id.update_info_tv);
                StylesConfig.applyRegularMediumFont(updateInfoText);
                updateInfoText.setTextColor(StylesConfig.toTextColor);

                View edited_dp_container = parentView.findViewById(R.id.editor_dp_iv_container);
                SimpleDraweeView editorDp = (SimpleDraweeView) parentView.findViewById(R.id.editor_dp_iv);
                FrescoLoader.setHierarchy(editorDp, null, 1,
                        ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                edited_dp_container.setVisibility(View.GONE);

                // Edit details appear only when both an edit date and an editor are present and
                // the edit date string differs from the created date string. Otherwise a non-blank
                // edit date alone gives a bare timestamp.
                if (!(detail.getLastEditDate() == null || detail.getLastEditDate().isEmpty())
                        && !(detail.getLastEditBy() == null || detail.getLastEditBy().isEmpty())
                        && !detail.getLastEditDate().equals(detail.getCreatedDate())) {
                    User editedUser = userManager.getUserFromId(detail.getLastEditBy());
                    if (editedUser != null) {
                        StringBuilder editedBy = new StringBuilder("Edited");
                        // The editor avatar and "by <name>" appear only when someone other than
                        // the creator edited. That gives "Edited by Name, <time>" or "Edited,
                        // <time>".
                        if (!editedUser.getUserId().equals(createdBy)) {
                            runEnterAnimation();
                            edited_dp_container.setVisibility(View.VISIBLE);
                            FrescoLoader.setImages(editorDp, UserUtils.getUserImageUrl(editedUser, null), ImageUtil.getDrawableWithNameInitials(this.context, editedUser));
                            editedBy.append(" by ");
                            editedBy.append(editedUser.getDisplayName());
                        }
                        editedBy.append(", ");
                        if (!StringUtil.isBlank(detail.getLastEditDate())) {
                            updateInfoText.setText(editedBy + TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detail.getLastEditDate()).getTime()));
                        } else {
                            updateInfoText.setText(editedBy);
                        }

                    } else if (!StringUtil.isBlank(detail.getLastEditDate())) {
                        updateInfoText.setText(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detail.getLastEditDate()).getTime()));
                    }

                } else if (!StringUtil.isBlank(detail.getLastEditDate())) {
                    updateInfoText.setText(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detail.getLastEditDate()).getTime()));
                }
            }
        }
    }

    protected void loadMoreConversations() {
        loadMoreConversations(false);
    }

    /**
     * With more comments on the server, they are fetched. Otherwise the loaded callback is posted
     * after 20 ms with the cached detail and false, so callers finish through the same path as a
     * real load.
     */
    protected void loadMoreConversations(boolean isCommentScreen) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        if (feedManager.getItemDetail(resourceId).hasMoreComments()) {
            feedManager.loadDetailConversations(resourceId, isCommentScreen);
        } else {
            detailListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The id is read when the runnable runs, not when it is posted.
                    onFeedItemConversationDetailLoaded(feedManager, feedManager.getItemDetail(DetailFragment.this.resourceId), DetailFragment.this.resourceId, false);
                }
            }, 20);
        }
    }


    @Override
    public void onBackPressed() {
        // Tooltips are dismissed first on either path so none outlive the screen.
        dismissTooltip();
        detailAdapter.removeToolTip();
        if (commentBox.isGiphyViewVisible()) {
            commentBox.dismissGiphyView();
            // The giphy view gets 300 ms to dismiss before its container is emptied and the screen
            // closes.
            commentBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    giphyViewContainer.removeAllViews();
                    finish();
                }
            }, 300);

        } else {
            giphyViewContainer.removeAllViews();
            finish();
        }
    }

    /**
     * Nothing is refreshed while no parent activity is attached. The work runs on the UI thread
     * because the adapter and views are touched.
     */
    private void updateUi(final boolean scrollToBottom) {
        if (parentActivity != null) {
            UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
                @Override
                public void run() {
                    // The adapter is notified before selecting, so the last index reflects the new
                    // count.
                    detailAdapter.notifyDataSetChanged();

                    if(scrollToBottom){
                        detailListView.setSelection(detailAdapter.getCount() - 1);
                    }

                    if(uiUpdatedCallBack != null){
                        uiUpdatedCallBack.uiUpdated();
                    }
                    updateDeletedUi();

                    if (isDetailView()) {
                        updateLikeCommentStrip();
                    }

                    updatePermissionsUi();
                    // Post-comment data is rebuilt on every refresh from the current reply state.
                    commentBox.setPostCommentData(getNotePostCommentData(isReplying));
                }
            });
        }
    }

    private void updatePermissionsUi() {

        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);

        FeedManager feedManager = convoInstanceFactory.getFeedManager();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);

        if (detailResponse != null) {
            boolean canComment = detailResponse.getItem().canComment(true);

            // The view-only tooltip and the comment box are mutually exclusive, driven by the same
            // canComment flag.
            viewOnlyTooltipContainer.setVisibility(canComment ? View.GONE : View.VISIBLE);
            commentBox.setVisibility(canComment ? View.VISIBLE : View.GONE);

            boolean canCommentOnEdit = canComment;
            // While a comment is being edited, commenting stays enabled only if that comment has
            // no comment image URL or carries files, and only if commenting is allowed at all.
            if (editingConversation != null) {
                canCommentOnEdit = (TextUtils.isEmpty(editingConversation.getDisplayProperties().getCommentImageUrl())
                        || editingConversation.hasFiles()) & canComment;
            }
            detailAdapter.caComment(canCommentOnEdit);

            if(commentBox!=null){
                if (!canComment) {
                    commentBox.flushViews(true);
                    commentBox.showGiphyView(false,false);
                }

                // An editable item with sharing enabled puts no limits on the share list.
                if (detailResponse.getItem().canEdit(true) && detailResponse.getItem().isSharingEnable()) {
                    commentBox.setRestrictedShareList(null);
                    commentBox.setDisableShareList(null);
                } else if (detailResponse.getItem().canEdit(true) && !detailResponse.getItem().isSharingEnable()
                        && !detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId())) {
                    java.util.List<Mapping> mappingList = detailResponse.getMappings().getMappings();
                    java.util.List<ShareBase> disabledList = new ArrayList<>();
                    GroupManager groupManager = convoInstanceFactory.getGroupManager();
                    UserManager userManager = convoInstanceFactory.getUserManager();
                    User createdBy = userManager.getUserFromId(detailResponse.getCreatedBy());
                    for (Mapping mapping : mappingList) {
                        if (mapping.isGroup()) {
                            Group group = groupManager.getGroupFromId(mapping.getPublishedTo(), true);
                            if (group != null && group.isPublishable() && group.getMember_can_post_in_this_group() && group.isAccessible())
                                disabledList.add(group);
                        } else {
                            User user = userManager.getUserFromId(mapping.getPublishedTo());
                            if (user != null && user.isAccessible()) {
                                disabledList.add(user);
                            }
                        }
                    }
                    // The creator is added at most once, judged by equals against the collected
                    // list.
                    if (!disabledList.contains(createdBy))
                        disabledList.add(createdBy);

                    commentBox.setRestrictedShareList(null);
                    commentBox.setDisableShareList(disabledList);
                }
                else if (detailResponse.getItem().canEdit(true) && (detailResponse.getItem().isSharingEnable() || detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId()))) {
                    commentBox.setRestrictedShareList(null);
                    commentBox.setDisableShareList(null);
                } else if (!detailResponse.getItem().canEdit(true) && (detailResponse.getItem().isSharingEnable() || detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId()))) {
                    commentBox.setDisableShareList(null);
                    commentBox.setRestrictedShareList(null);
                } else if (!detailResponse.getItem().canEdit(true) && !detailResponse.getItem().isSharingEnable() && detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId())) {
                    commentBox.setDisableShareList(null);
                    commentBox.setRestrictedShareList(null);
                } else {
                    // Given the conditions above, this branch is reached for an item that can't be
                    // edited, has sharing disabled and was created by someone else. The recipients
                    // plus the creator are collected the same way as for the editable case.
                    java.util.List<Mapping> mappingList = detailResponse.getMappings().getMappings();
                    java.util.List<ShareBase> disabledList = new ArrayList<>();
                    GroupManager groupManager = convoInstanceFactory.getGroupManager();
                    UserManager userManager = convoInstanceFactory.getUserManager();
                    for (Mapping mapping : mappingList) {
                        if (mapping.isGroup()) {
                            Group group = groupManager.getGroupFromId(mapping.getPublishedTo(), true);
                            if (group != null && group.isPublishable() && group.getMember_can_post_in_this_group() && group.isAccessible())
                                disabledList.add(group);
                        } else {
                            User user = userManager.getUserFromId(mapping.getPublishedTo());
                            if (user != null && user.isAccessible()) {
                                disabledList.add(user);
                            }
                        }
                    }
                    User createdBy = userManager.getUserFromId(detailResponse.getCreatedBy());
                    if (!disabledList.contains(createdBy))
                        disabledList.add(createdBy);
                    if (!detailResponse.getItem().isSharingEnable() && !detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId())) {
                        commentBox.setDisableShareList(disabledList);
                        commentBox.setRestrictedShareList(null);
                    } else if (!detailResponse.getItem().isSharingEnable() && !detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId()) && detailResponse.getItem().canEdit(true)) {
                        commentBox.setRestrictedShareList(null);
                        commentBox.setDisableShareList(disabledList);

                    } else {
                        commentBox.setRestrictedShareList(disabledList);
                        commentBox.setDisableShareList(null);
                    }
                }
                // The comment box redraws once, after both lists are settled.
                commentBox.updateUi();
            }
        }
    }


    protected void updateUi() {
        updateUi(false);
    }

    private UIUpdatedCallBack uiUpdatedCallBack = null;

    private boolean isNoteSnippetTooltipAllowed = true;

    public void setNoteSnippetTooltipAllowed(boolean isNoteSnippetTooltipAllowed) {
        this.isNoteSnippetTooltipAllowed = isNoteSnippetTooltipAllowed;
    }

    private boolean isNoteSnippetTooltipAllowed() {
        // The snippet tooltip needs the flag set, the first visible row flush with the top of the
        // list, and the snippet tooltip handler's consent.
        return isNoteSnippetTooltipAllowed && detailListView.getChildAt(0) != null && detailListView.getChildAt(0).getTop() == 0 && SnippetTooltipHandler.isShowNoteSnippetTooltip(context, true);
    }

    private ConvoLinkMovementMethod convoLinkMovementMethodInternal;
    /**
     * When false, the addressee line is cut to what fits, with a "+N more" tail.
     */
    private boolean showAllAddresses;

}
