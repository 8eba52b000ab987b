/*
 * Runs the action picked in one message's options popup against the fragment it reaches through
 * the file loader. Reply, Reply privately, Send message and Copy act only when the message's
 * is_deleted is non-null and not "2". Download depends on the login's network settings, and Delete
 * has no check. The popup is dismissed after any action string, including unknown ones. onDismiss
 * scrolls the list only when the fragment has set optionsClosed.
 */
package com.synodor.android.ui.chat;

import android.view.View;

import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.widget.PopupWindowChat;
import com.synodor.xmpp.chat.model.ChatMessage;

/**
 * Handles popup actions for one message. deletionCheckPosition is used for the deletion check and
 * messagePosition for content. The caller passes the same value for both.
 */
class MessageOptionsListener implements PopupWindowChat.OnClickListener {
   final int deletionCheckPosition;
   final boolean isImage;
   final int messagePosition;
   final boolean isPdf;
   /**
    * The message object captured when the popup opened; Delete and Reply privately use it directly
    * rather than looking it up by position.
    */
   final ChatMessage chatMessage;
   final ChatWindowFileLoader fileLoader;

   MessageOptionsListener(ChatWindowFileLoader fileLoader, int deletionCheckPosition, boolean isImage, int messagePosition, boolean isPdf, ChatMessage chatMessage) {
      this.fileLoader = fileLoader;
      this.deletionCheckPosition = deletionCheckPosition;
      this.isImage = isImage;
      this.messagePosition = messagePosition;
      this.isPdf = isPdf;
      this.chatMessage = chatMessage;
   }

   public void onClick(String action) {
      switch (action) {
      // Any pending reply is cancelled first. A file message replies with empty text and its
      // thumbnail URL, and a text message with its parsed text and no thumbnail.
      case "Reply":
         this.fileLoader.fragment.replyCancel();
         // A null is_deleted blocks the reply as well as "2".
         if (this.fileLoader.fragment.getMessages().get(this.deletionCheckPosition).getIs_deleted() != null
               && !this.fileLoader.fragment.getMessages().get(this.deletionCheckPosition).getIs_deleted().equals("2")) {
            this.fileLoader.fragment.replyEnable(0,
                  this.isImage ? "" : this.fileLoader.fragment.getMessages().get(this.messagePosition)
                        .getHtmlParsedMessageText().toString(),
                  this.messagePosition, this.isImage,
                  this.isImage ? this.fileLoader.fragment.getMessages().get(this.deletionCheckPosition)
                        .getFileInfo().getThumbnailURL() : "",
                  "", this.isPdf);
         }
         this.fileLoader.fragment.mpopupWindowChat.dismiss();
         break;
      // The static replyPrivately gets the sender, this chat's id, the position and the captured
      // message.
      case "Reply privately":
         this.fileLoader.fragment.replyCancel();
         if (this.fileLoader.fragment.getMessages().get(this.deletionCheckPosition).getIs_deleted() != null
               && !this.fileLoader.fragment.getMessages().get(this.deletionCheckPosition).getIs_deleted().equals("2")) {
            ChatWindowFragment.replyPrivately(
                  this.fileLoader.fragment.getMessages().get(this.messagePosition).getSenderId(),
                  this.fileLoader.fragment.getChatId(), this.messagePosition, this.chatMessage);
         }
         this.fileLoader.fragment.mpopupWindowChat.dismiss();
         break;
      // Unlike Reply privately, no pending reply is cancelled, and the chat id is empty, the
      // position -1 and the message null.
      case "Send message":
         if (this.fileLoader.fragment.getMessages().get(this.deletionCheckPosition).getIs_deleted() != null
               && !this.fileLoader.fragment.getMessages().get(this.deletionCheckPosition).getIs_deleted().equals("2")) {
            ChatWindowFragment.replyPrivately(
                  this.fileLoader.fragment.getMessages().get(this.messagePosition).getSenderId(),
                  "", -1, null);
         }
         this.fileLoader.fragment.mpopupWindowChat.dismiss();
         break;
      // Marks the captured message as checked and switches both adapter and fragment into delete
      // mode. It then shows disabledViewForRemovedUser and hides the keyboard by both fragment
      // methods.
      case "Delete":
         this.chatMessage.setisChecked(true);
         this.fileLoader.fragment.adapter.setIsDeleteClicked(true);
         this.fileLoader.fragment.isDeleteClicked = true;
         this.fileLoader.fragment.disabledViewForRemovedUser.setVisibility(View.VISIBLE);
         this.fileLoader.fragment.mpopupWindowChat.dismiss();
         this.fileLoader.fragment.hideKeyBoard();
         this.fileLoader.fragment.hideKeyBoard(this.fileLoader.fragment.messageText);
         break;
      case "Copy":
         if (this.fileLoader.fragment.getMessages().get(this.deletionCheckPosition).getIs_deleted() != null
               && !this.fileLoader.fragment.getMessages().get(this.deletionCheckPosition).getIs_deleted().equals("2")) {
            // Passes the parsed text with the position so the fragment can copy that message's
            // content.
            this.fileLoader.fragment.copyMessage(
                  this.fileLoader.fragment.getMessages().get(this.messagePosition).getHtmlParsedMessageText(),
                  this.messagePosition);
         }
         this.fileLoader.fragment.mpopupWindowChat.dismiss();
         break;
      case "Download":
         // Without network settings, or with downloads disabled, the popup closes and nothing is
         // downloaded.
         if (LoginInformation.getCurrentLoginData().getNetwork_settings() != null
               && LoginInformation.getCurrentLoginData().getNetwork_settings().getIsDownloadEnabled()) {
            this.fileLoader.fragment.downloadFile(
                  this.fileLoader.fragment.getMessages().get(this.messagePosition).getFileInfo().getFileURL(),
                  this.fileLoader.fragment.getMessages().get(this.messagePosition).getFileInfo().getName());
         }
         this.fileLoader.fragment.mpopupWindowChat.dismiss();
         break;
      }

      // Runs after every case, so known actions dismiss twice and unknown strings still close the
      // popup.
      this.fileLoader.fragment.mpopupWindowChat.dismiss();
   }

   public void onDismiss() {
      // Clearing the flag after scrolling means a later dismiss will not scroll again unless the
      // fragment sets it anew.
      if (this.fileLoader.fragment.optionsClosed) {
         this.fileLoader.fragment.scrollToSecondLastListItem(false);
         this.fileLoader.fragment.optionsClosed = false;
      }

   }
}
