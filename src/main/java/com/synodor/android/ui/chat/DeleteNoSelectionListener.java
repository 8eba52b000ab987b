/*
 * Handles the two buttons of the delete dialog. Positive sends a delete with "2" for the listed
 * message ids, takes the adapter out of delete mode, closes the dialog and runs the fragment's
 * back handling. Negative only closes the dialog and runs the back handling.
 */
package com.synodor.android.ui.chat;

import com.synodor.android.ui.widget.DeleteMessageCustomDialog;

import java.util.ArrayList;

class DeleteNoSelectionListener implements DeleteMessageCustomDialog.OnClickListener {
   final ArrayList messageIdListToDelete;
   final DeleteMessageCustomDialog dialog;
   final ChatWindowFragment fragment;

   DeleteNoSelectionListener(ChatWindowFragment fragment, ArrayList messageIdListToDelete, DeleteMessageCustomDialog dialog) {
      this.fragment = fragment;
      this.messageIdListToDelete = messageIdListToDelete;
      this.dialog = dialog;
   }

   public void onClickPositive() {
      // "2" is the same string that showOptions and the popup actions check in is_deleted.
      this.fragment.sendChatDelete("2", this.messageIdListToDelete);
      this.fragment.adapter.setIsDeleteClicked(false);
      this.dialog.dismiss();
      this.fragment.onBackPressed();
   }

   public void onClickNagitive() {
      this.dialog.dismiss();
      this.fragment.onBackPressed();
   }
}
