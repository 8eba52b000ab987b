/*
 * Shows the comments of one feed item, identified by resourceId, as a panel built on
 * DetailFragment. It shows or hides a "no comments" info view based on FeedManager's cached detail
 * for that item. That check is rerun when the fragment is hidden or shown, when its view is
 * created, when a comment's publishing status changes, and four seconds after each UI update
 * reported by the base class. It supplies a CommentDetailAdapter, turns off the blank view, detail
 * view and card layout, and marks itself as coming from the comment panel. When conversation
 * detail for its own item loads, it asks the adapter to show the load-more button. Most of the
 * user, group, star, mute and like callbacks are left empty.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.CommentDetailAdapter;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.interfaces.CommentSnippetListener;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentPanelFragment extends DetailFragment implements ConvoLinkMovementMethodListener {
    private static final String LOG_TAG = "CommentPanelFragment";
    /**
     * Looked up in onCreateView, so hideShowFirstCommentViewIcon needs the view to have been
     * created first.
     */
    private View noCommentsInfoView;
    private View btnLoadMore;

    private int currentVisible = 0;
    private boolean allCommentsLoaded = false;
    /**
     * Set to true by refreshCompleteOnDraerClosed, or when a conversation detail load for this
     * resource arrives that is not a new message.
     */
    private boolean refreshCompleted = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateNoCommentUi();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateNoCommentUi();
    }

    /**
     * Passes the check through UIUtils.safeRunOnUiThread with the current activity, so the view
     * change goes through the activity's UI thread whichever callback triggers it.
     */
    private void updateNoCommentUi() {
        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                hideShowFirstCommentViewIcon();
            }
        });
    }

    /**
     * Registers a DetailFragment callback. Each time uiUpdated fires, a task is posted on the list
     * view to run 4000 ms (1000 * 4) later; it rechecks the empty-comments view and then refreshes
     * the adapter.
     */
    public void setUiUpdated() {
        setUiUpdatedCallBack(new DetailFragment.UIUpdatedCallBack() {
            @Override
            public void uiUpdated() {
                detailListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideShowFirstCommentViewIcon();
                        detailAdapter.notifyDataSetChanged();
                    }
                }, 1000 * 4);
            }
        });
    }

    /**
     * Left empty, as are the other UserManager, GroupManager, star, mute and like callbacks below:
     * this panel takes no action on them.
     */
    @Override
    public void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse userInfoResponse) {
    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager userManager, String error) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also set again in onCreateView.
        setFromCommentPanel(true);
    }

    @Override
    public void listScrollToBottom() {
        // Targets the last row. On an empty list getCount() - 1 is -1.
        detailListView.smoothScrollToPosition(detailListView.getCount() - 1);
    }

    /**
     * This override and the next two return false, which turns off the blank view, detail-view
     * mode and card layout in the base fragment.
     */
    @Override
    protected boolean isShowBlankView() {
        return false;
    }

    @Override
    protected boolean isDetailView() {
        return false;
    }

    @Override
    protected boolean showCardLayout() {
        return false;
    }

    @Override
    public String getResourceId() {
        return resourceId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = super.onCreateView(inflater, container, savedInstance);
        noCommentsInfoView = view.findViewById(R.id.no_comments_info_view);
        // Inflated with a null parent, so this view is not attached to any layout here.
        btnLoadMore = inflater.inflate(R.layout.comments_pull_header, null);
        TextView text = btnLoadMore.findViewById(R.id.pull_to_refresh_text_view);
        text.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.HelveticaNeueBold));
        btnLoadMore.setVisibility(View.VISIBLE);
        setFromCommentPanel(true);

        // Registered on every view creation, so the delayed recheck follows each later UI update.
        setUiUpdated();

        // Scroll to the latest comment once the list has been populated
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Selects the last adapter row once the delay has passed. For example, with 5 rows
                // it selects row 4.
                detailListView.setSelection(detailAdapter.getCount() - 1);
            }
        }, 1000);
        return view;
    }

    /**
     * Defers to the base class's loadMoreConversations.
     */
    public void loadMoreCommentsForSearchView(int currentVisible) {
        loadMoreConversations();
    }

    @Override
    protected DetailAdapter createAdapter(Context context, String itemId, ConvoLinkMovementMethod movementMethod,
                                          View.OnClickListener onItemClicked,
                                          View.OnClickListener onContextResourceTouched,
                                          View.OnClickListener onReplyToMessage,
                                          View.OnClickListener onMuteUpdateButton,
                                          View.OnClickListener onStarUpdateButton,
                                          boolean showOnlyLatestTag,
                                          DetailAdapterStateListner stateListener, View.OnClickListener onLikedByClick,
                                          CommentSnippetListener commentSnippetListener) {
        Log.d(LOG_TAG, "Creating adapter " + "commentDetail Adapter");
        // Builds the adapter with parentActivity instead of the context argument. It forwards only
        // some of the given listeners, together with this fragment.
        return new CommentDetailAdapter(parentActivity, itemId, movementMethod, onItemClicked,
                onContextResourceTouched, onReplyToMessage, this, onLikedByClick, commentSnippetListener);
    }

    @Override
    protected String getTitleText() {
        return "Comments";
    }

    public String getSelectedFileId() {
        return contextFileId;
    }

    @Override
    public void showHidePostNotSharedView(boolean show) {
        super.showHidePostNotSharedView(show);
    }

    @Override
    public void handleIsReplyEmailLink(TextView textView, String text) {
    }

    public void setFocusOnCommentBox() {
        commentBox.setFocus();
    }

    /**
     * The info view is hidden when the cached item has at least one comment in its conversation
     * list, a comment count above zero, or a comment being published. Otherwise it is shown. For
     * example, null comments, count 0 and nothing publishing shows it. Nothing changes when
     * resourceId is invalid or FeedManager has no detail cached.
     */
    protected void hideShowFirstCommentViewIcon() {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        if (UIUtils.isStringValid(resourceId)) {
            DetailResponse feedItem = feedManager.getItemDetail(resourceId);
            if (feedItem == null) {
                return;
            }
            DetailConversationResponse conversationResponse = feedItem.getConversations();
            int commentsSize = 0;
            if (conversationResponse != null) {
                List<Conversation> comments = conversationResponse.getComments();
                commentsSize = comments != null ? comments.size() : 0;
            }
            if (commentsSize > 0 || feedItem.getCommentCount() > 0 || feedItem.isPublishingComment()) {
                noCommentsInfoView.setVisibility(View.GONE);
            } else {
                noCommentsInfoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks the refresh as done and asks the adapter to show the load-more button.
     */
    public void refreshCompleteOnDraerClosed() {
        refreshCompleted = true;
        detailAdapter.setLoadMoreBtnShown(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onFeedItemConversationDetailLoaded(FeedManager feedManager, DetailResponse detailResponse, String ref, boolean isNewMessage) {
        // Reacts only to loads for this panel's own resource. A null ref is skipped, and
        // resourceId must be non-null here. The base handler runs in every case, after this check.
        if (ref != null && resourceId.equals(ref)) {
            detailAdapter.setLoadMoreBtnShown(true);
            if (!isNewMessage) {
                refreshCompleted = true;
            }
        }
        super.onFeedItemConversationDetailLoaded(feedManager, detailResponse, ref, isNewMessage);
    }

    @Override
    public void onCommentPublishingStatusChanged(DetailResponse feedResource, boolean commentPublished, boolean show, Conversation conversation, Conversation commentToClean,
                                                 Runnable animatingCommentView) {
        // Lets the base class update the list first, then rechecks the empty-comments view.
        super.onCommentPublishingStatusChanged(feedResource, commentPublished, show, conversation, commentToClean, animatingCommentView);
        updateNoCommentUi();
    }

    @Override
    public void usersSyncedInDatabase(UserManager userManager, List<User> added, List<User> deleted,
                                      List<User> updated, String revisionNumber) {}

    @Override
    public void userInfoCallFailed(UserManager userManager, String error) {}

    @Override
    public void importedContactsUpdated(UserManager userManager, List<Contact> importedContcts, List<Contact> nonConvoContacts) {}

    @Override
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted,
                                       List<Group> updated, String revisionNumber) {}

    @Override
    public void onFeedManagerBadAuth() {}

    @Override
    public void onStarUpdateSuccess(DetailResponse feedResource) {}

    @Override
    public void onStarUpdateFailure(DetailResponse feedResource) {}

    @Override
    public void onMuteUpdateSuccess(DetailResponse feedResource) {}

    @Override
    public void onMuteUpdateFailure(DetailResponse feedResource) {}

    @Override
    public void onLikeUsersLoaded(String resourceId, ArrayList<String> userIds) {}
}
