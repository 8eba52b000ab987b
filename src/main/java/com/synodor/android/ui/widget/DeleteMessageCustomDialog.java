/*
 * Confirmation dialog for deleting chat messages. The subclass itself is only a holder:
 * createDeleteMessageCustomDialog builds a separate inner Dialog from a layout, sets the title and
 * message text for one or several messages, and wires the two buttons to the listener. showDialog
 * and dismiss act on that inner dialog, so createDeleteMessageCustomDialog must run before
 * showDialog.
 */
package com.synodor.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.synodor.android.R;

import java.util.Objects;

public class DeleteMessageCustomDialog extends Dialog {
    TextView cancle_button , delete_button , title,messageLL;
    DeleteMessageCustomDialog.OnClickListener listener;
    /**
     * The dialog that actually appears; it stays null until createDeleteMessageCustomDialog runs.
     */
    Dialog dialog;
    boolean  isOnlyMyMsgSlected,mutipleMessagesSelected;
    public DeleteMessageCustomDialog(@NonNull Context context) {
        super(context);
    }
    public interface OnClickListener {
        void onClickPositive();
        void onClickNagitive();
    }
    public void createDeleteMessageCustomDialog(Context mContext, boolean isOnlyMyMsgSlected, boolean mutipleMessagesSelected, DeleteMessageCustomDialog.OnClickListener listener ) {

        this.listener=listener;
        this.isOnlyMyMsgSlected=isOnlyMyMsgSlected;
        this.mutipleMessagesSelected=mutipleMessagesSelected;

        init(mContext);

    }

    private void init(Context mContext) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.chat_delete_message_dialog);
        // Full width with height fitted to the content; with the transparent background set next,
        // the layout's own background gives the dialog its shape.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancle_button=dialog.findViewById(R.id.cancle_button);
        delete_button=dialog.findViewById(R.id.delete_button);
        title=dialog.findViewById(R.id.title);
        messageLL=dialog.findViewById(R.id.message);



        // Only the multiple-message case sets the title; for a single message the layout's title
        // text stays.
        if(this.mutipleMessagesSelected){
            title.setText("Delete Messages?");
            messageLL.setText("Are you sure you want to delete selected messages? You can't undo this step.");
        }else {
            messageLL.setText("Are you sure you want to delete this message? You can't undo this step.");

        }
        // Button labels are set only when isOnlyMyMsgSlected is true; otherwise the labels from
        // the layout stay.
        if(this.isOnlyMyMsgSlected){
            delete_button.setText("Delete");
            cancle_button.setText("Cancel");
        }


         // Neither button closes the dialog, so the listener must call dismiss; since the dialog
         // is cancelable, a back press or outside tap closes it without calling either callback.
         cancle_button.setOnClickListener(v -> {
            listener.onClickNagitive();
        });

        delete_button.setOnClickListener(v -> {
            listener.onClickPositive();
        });



    }
    public void showDialog(){
        dialog.show();
    }

    /**
     * Closes the inner dialog instead of this one; does nothing if the inner dialog was never
     * built or is not showing.
     */
    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
