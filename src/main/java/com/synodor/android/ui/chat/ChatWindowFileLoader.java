/*
 * Handles file taps and long-presses that chat bubbles report to the fragment. Opening an image is
 * debounced to one per second and hands the gallery a rect provider built from the tapped image.
 * showOptions hides the keyboard if needed, waits for it, re-validates the message position and
 * then shows the options popup. The popup's choices go to MessageOptionsListener, which reaches
 * the fragment through this loader.
 */
package com.synodor.android.ui.chat;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.synodor.android.ConvoMain;
import com.synodor.android.ui.widget.PopupWindowChat;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.MessageFileInfo;

class ChatWindowFileLoader implements ChatWindowFragment.ChatFileLoader {

    /**
     * Time of the last accepted image open, in SystemClock.elapsedRealtime milliseconds, which
     * wall-clock changes do not affect.
     */
    private long mLastClickTime = 0;
    final ChatWindowFragment fragment;

    ChatWindowFileLoader(ChatWindowFragment fragment) {
        this.fragment = fragment;
    }

    public void openImage(String fileName, String fileId, String url, String messageId,
            int[] imageProperties, int position) {
        // Opens less than 1000 ms after the last accepted one are ignored. For example, opens at
        // 5000 and then 5600 are dropped, while one at 6000 goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        SoftKeyboard.hideKeyBoard(ConvoMain.context, null);
        // position indexes the fragment's message list to get the message and its id, so it must
        // be in range there.
        ConvoMain.context.openImageInGallery(fileName, fileId, url, messageId, true,
                fragment.getMessages().get(position).getMessageId(), false,
                FileUtils.thumbnailType.CHAT, null, null, false, false, null,
                imageProperties, new ChatImageRectProvider(this, fileId, imageProperties),
                false, false, position, fragment.getMessages().get(position));

        // An open Giphy panel is closed whenever an image is opened.
        if (fragment.giphyBtn.isSelected()) {
            fragment.showGiphyView(false, false);
        }
    }

    @Override
    public void showOptions(ChatMessage chatMessage,
            MessageFileInfo fileInfo, int position, View view) {
        // Messages whose is_deleted is "2" get no options popup.
        if ((chatMessage.getIs_deleted() != null) && (chatMessage.getIs_deleted()
                .equals("2"))) {
            return;
        }
        int delay = 0;
        // When the keyboard is up, the popup waits 550 ms so it opens after the keyboard has gone;
        // otherwise it opens on the next loop pass.
        if (fragment.isKeyBoardShown) {
            fragment.hideKeyBoard();
            delay = 550;
        }
        int messagePosition = position;
        // A position past the end is replaced by the message's index. That index is -1 when the
        // message is missing, and the bounds check below rejects it.
        if (position >= fragment.getMessages().size()) {
            messagePosition = fragment.getMessages().indexOf(chatMessage);
        }
        final int finalMessagePosition = messagePosition;

        new Handler().postDelayed(() -> {
            // Checked again after the delay because the list may have changed meanwhile. Rows with
            // sequence number 0 or below get no popup.
            if (finalMessagePosition < 0 || finalMessagePosition >= fragment.getMessages().size())
                return;
            if (fragment.getMessages().get(finalMessagePosition)
                    .getSequenceNumber() <= 0)
                return;
            // Any attached file counts as an image; the file-type flag is set only for the format
            // "doc", ignoring case.
            final boolean isImage = fragment.getMessages().get(finalMessagePosition)
                    .getFileInfo() != null;
            final boolean isPdf =
                    (fragment.getMessages().get(finalMessagePosition)
                            .getFileInfo() != null)
                            && (fragment.getMessages().get(finalMessagePosition)
                            .getFileInfo().getFormat() != null)
                            && (fragment.getMessages()
                            .get(finalMessagePosition)
                            .getFileInfo().getFormat()
                            .equalsIgnoreCase("doc"));
            fragment.mpopupWindowChat = new PopupWindowChat();
            fragment.mpopupWindowChat
                    .createPopUpWindow(fragment.getContext(), view, isPdf,
                            isImage, fragment.chat, finalMessagePosition,
                            fragment.getMessages().get(finalMessagePosition),
                            new MessageOptionsListener(this, finalMessagePosition, isImage,
                                    finalMessagePosition, isPdf, chatMessage));
            // If delete mode was entered during the delay, the popup is built but not shown.
            if (!fragment.isDeleteClicked) fragment.mpopupWindowChat.show();
        }, delay);
    }

    @Override
    public void showOptions(String fileId, String url, String name, String thumbnailUrl, String messageId) {
    }

    @Override
    public void hideKeyBoardIfShown() {
        fragment.hideKeyBoard();
    }
}
