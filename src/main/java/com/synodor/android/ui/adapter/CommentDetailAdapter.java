/*
 * Narrows the inherited detail list to comments only: it has no top rows, getItem returns no
 * items, no comment-loading spinner is shown, and row types come from the feed manager's state for
 * the resource. The load-more button also depends on the inherited isLoadMoreBtnShown flag, and
 * allCommentsLoaded is a plain flag for callers to read and set.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.View;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.ui.interfaces.CommentSnippetListener;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;

public class CommentDetailAdapter extends DetailAdapter {
    public boolean isAllCommentsLoaded() {
        return allCommentsLoaded;
    }

    public void setAllCommentsLoaded(boolean allCommentsLoaded) {
        this.allCommentsLoaded = allCommentsLoaded;
    }

    /**
     * Reset to false in the constructor; apart from that, only the setter changes it.
     */
    public boolean allCommentsLoaded = false;

    public CommentDetailAdapter(Context context, String id, ConvoLinkMovementMethod  linkMovementMethod,
                                View.OnClickListener onCommentDeleteClick,
                                View.OnClickListener onClickListener,
                                View.OnClickListener onLoadPreviousCommentsClickListener,
                                DetailAdapterStateListner detailAdapterStateListner,
                                View.OnClickListener retryAction, CommentSnippetListener commentSnippetListener) {
        super(context, id, linkMovementMethod, onLoadPreviousCommentsClickListener, null,
                detailAdapterStateListner, false, commentSnippetListener, retryAction, null, null);
        allCommentsLoaded = false;
    }

    @Override
    protected boolean isShowCommentsLoadingSpinner() {
        return false;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getTopViewsCount() {
        return 0;
    }

    @Override
    public boolean isShowLoadMoreButton(int position) {
        // Short-circuits so position -1 never reaches the parent check, and also requires the
        // inherited flag.
        return (position != -1) && isLoadMoreBtnShown && super.isShowLoadMoreButton(position);
    }

    @Override
    public int getItemViewType(int position) {
        int lastPositionOfList = (getCount() - 1);
        // When the feed manager holds no detail for resourceId, every row is the error type 5;
        // otherwise the last row becomes type 3 while a comment is being published and every other
        // row is type 2.
        if (ConvoInstanceFactory.getInstance(context).
                getFeedManager().getItemDetail(resourceId) == null) {
            return 5; // Error
        } else {
            if (position == lastPositionOfList && isCommentPublishing) {
                return 3;
            }
            return 2;
        }
    }
}
