package com.synodor.android.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodor.android.R;
import com.synodor.android.util.EmojisUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecentEmojiViewHelper {
    private LinearLayout linearLayout;
    private List<TextView> viewList = new ArrayList<>();

    public LinearLayout initView(Context context, View.OnClickListener onClickListener) {
        // Removing children from the old layout detaches the cached TextViews. A View can have
        // only one parent, so adding them to the new layout would otherwise throw
        // IllegalStateException.
        if (linearLayout != null) linearLayout.removeAllViews();
        linearLayout = (LinearLayout)
                ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.recent_emoji_layout, null, false);

        updateView(context, linearLayout, onClickListener);
        return linearLayout;
    }

    /**
     * Update view if there are emojis in the updated emoji list
     */
    public void updateViewData(LinearLayout linearLayout) {
        Collection<String> updatedEmojiList = EmojisUtil.getUpdatedEmojiList();
        // This assumes viewList already holds at least one view per default emoji. The updated
        // list is cleared so the next call does nothing until it fills again.
        if (!updatedEmojiList.isEmpty()) {
            int index = 0;
            List<String> emojiList = EmojisUtil.getDefaultChatEmojiList();
            for (String emoji : emojiList) {
                viewList.get(index).setText(emoji);
                ++index;
            }
            updatedEmojiList.clear();
        }

    }

    /**
     * Fill the emoji views and add them to the layout if it has no children yet
     */
    public void updateView(Context context, LinearLayout linearLayout, View.OnClickListener onClickListener) {
        // Nothing to do without a context
        if (context == null) return;

        // The views are inflated and cached only on the first call. Later calls reuse them by
        // index, so the emoji list must not be longer than the cache.
        boolean initView = viewList.isEmpty();

        List<String> emojiList = EmojisUtil.getDefaultChatEmojiList();
        int size = emojiList.size();
        int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.chat_window_recent_emoji_view_size);
        // Weight 1 on every button splits the row width equally among them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonSize, 1.0f);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Views are added only to an empty layout. On a populated layout this call just refreshes
        // text and listeners.
        boolean isInit = (linearLayout.getChildCount() == 0);

        TextView emojiButton;
        for (int i = 0; i < size; ++i) {
            // If the list is empty, init the view list, otherwise retrieve item from the view list
            emojiButton = (TextView) (initView ? inflater.inflate(R.layout.recent_emoji_tv, null) : viewList.get(i));

            emojiButton.setOnClickListener(onClickListener);
            emojiButton.setText(emojiList.get(i));

            if (initView) {
                viewList.add(emojiButton);
            }

            // If there is no view in the layout, add to the layout
            if (isInit) {
                linearLayout.addView(emojiButton, layoutParams);
            }

        }
    }

    /**
     * Must follow initView, since linearLayout is null otherwise. The cached views stay in
     * viewList for reuse.
     */
    public void destory() {
        linearLayout.removeAllViews();
        linearLayout = null;
    }
}
