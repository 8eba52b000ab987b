/*
 * Builds and places a context menu of actions for one chat message, anchored to the view the user
 * tapped. createPopUpWindow must run first: it inflates the menu layout, wraps it in an inner
 * PopupWindow, and stores the chat, message, position and callback. show then picks labels from
 * the chat type, the status of the other users, login settings and whether the message may be
 * deleted. It adds one row per label and positions the inner window above or below the anchor,
 * with an arrow pointing at it. Tapping a row dismisses the window and passes that row's label to
 * the listener, and any dismissal also reaches the listener's onDismiss.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PopupWindowChat extends PopupWindow {
	
	/**
	 * These labels serve three purposes: the text shown on each row, the keys matched in
	 * setItemsWithHighlighting, and the value handed to OnClickListener.onClick.
	 */
	public static final String OPTION_REPLY_CHAT = "Reply";
	 public static final String OPTION_REPLY_PRIVATELY_CHAT = "Reply privately";
	     public static final String OPTION_COPY_CHAT = "Copy";
		  public static final String OPTION_DELETE_CHAT = "Delete";
          public static final String OPTION_DOWNLOAD_FILE="Download";
          public static final String  SEND_MESSAGE="Send message";
	OnClickListener listener;
	
	private Context context;
	PopupWindow mPopupWindow = null;
	private LinearLayout parentView, dialogView;

	ImageView arrowUp, arrowDown;
	private Chat chat = null;
	boolean isImage;
	boolean isPdf;
	View layout;
	View view;
    /**
     * Stays -1 unless the caller passes a real position, and the private-reply options are offered
     * only when it is not -1.
     */
    private int position=-1;
	ChatMessage chatMessage;

	/**
	 * Only stores state and builds views. Nothing appears until show is called.
	 */
	public void createPopUpWindow(Context context, View view, boolean isPdf, boolean isImage, final Chat chat, int position, ChatMessage chatMessage, OnClickListener listener) {
		init(context, view);
		this.listener = listener;
		this.isPdf = isPdf;
		this.isImage = isImage;
		this.chat = chat;
         this.position=position;
         this.chatMessage=chatMessage;
	}

    @Override
    public void dismiss() {
        if (mPopupWindow!=null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    public void show(){

        // Reply is added first so that it heads the menu unless the check below removes it.
        List< String> itemList = new ArrayList<>();
        itemList.add(PopupWindowChat.OPTION_REPLY_CHAT);
  	
        // Reply is withdrawn in two cases. In a one-to-one chat, it goes when the other user is
        // known locally but is removed or not accessible; if that user cannot be found, Reply
        // stays. In a group chat, it goes when the current user has left.
        if ((this.chat.isP2PChat() && ((ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(this.chat.getOtherParticipant().getUserId()) !=
                null &&ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(this.chat.getOtherParticipant().getUserId())
                .isRemovedUser()) ||
                (ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(this.chat.getOtherParticipant().getUserId()) != null && !ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(this.chat.getOtherParticipant().getUserId()).isAccessible()))) ||
                (!this.chat.isP2PChat()&&IsChatLeft()))
        {
            itemList.remove(PopupWindowChat.OPTION_REPLY_CHAT);
            itemList.remove(PopupWindowChat.OPTION_DELETE_CHAT);

        }

        if(ConvoInstanceFactory.getInstance()!=null)
        {
            // Offered only for a group message at a real position whose sender is someone other
            // than the logged-in user. That sender must be known locally, not removed, and
            // accessible.
            if(!this.chat.isP2PChat()&&position!=-1&&
                    !this.chatMessage.getSenderId().equalsIgnoreCase(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getUserId())
                    &&ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(this.chatMessage.getSenderId())!=null
                    &&(!ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(this.chatMessage.getSenderId()).isRemovedUser())&&
                    (ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(this.chatMessage.getSenderId()).isAccessible()))
            {
                itemList.add(OPTION_REPLY_PRIVATELY_CHAT);
                itemList.add(SEND_MESSAGE);

            }
        }


        // Images get Download, and only when network settings exist and allow downloads. Every
        // other message gets Copy instead.
        if (isImage) {
            if (LoginInformation.getCurrentLoginData().getNetwork_settings()!=null&& LoginInformation.getCurrentLoginData().getNetwork_settings().getIsDownloadEnabled()) {

                //add download option in case file sharing is allowed..
                itemList.add(OPTION_DOWNLOAD_FILE);
            }

        } else {
            itemList.add(OPTION_COPY_CHAT);

        }
        // Delete needs both canDeleteMessage and the logged-in user being the sender.
        if (canDeleteMessage(this.chatMessage)) {

            if(ConvoInstanceFactory.getInstance()!=null&&this.chatMessage.getSenderId().equalsIgnoreCase(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getUserId())){
                itemList.add(OPTION_DELETE_CHAT);}

        }
        String[] item=itemList.toArray(new String[itemList.size()]);

        this.setItems(item);
        mPopupWindow.setOutsideTouchable(true);
        // Items must be in place before positioning, because locationToShow measures the filled
        // layout.
        locationToShow();
    }



	public void setItems(String[] items) {
		setItemsWithHighlighting(items);

		
	}

    /**
     * Inflates one row per label and sets an icon matched to the label. A label with no matching
     * case keeps the row layout's default icon. Rows go into dialogView in array order, and the
     * whole layout is attached to parentView once all rows exist.
     */
    public void setItemsWithHighlighting(final String[] items) {
		for (int index = 0; index < items.length; index++) {
			View view = ((LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
					.inflate(R.layout.chat_popup_item, null);
			ImageView optionIconIV = view.findViewById(R.id.optionIconIV);
			switch (items[index]) {
				case OPTION_REPLY_CHAT:
					optionIconIV.setImageResource(R.drawable.ic_reply_icon);
					break;
				case OPTION_REPLY_PRIVATELY_CHAT:
					optionIconIV.setImageResource(R.drawable.ic_reply_icon);
					break;
				case OPTION_COPY_CHAT:
					optionIconIV.setImageResource(R.drawable.ic_copy_icon);
					break;
				case OPTION_DOWNLOAD_FILE:
					optionIconIV.setImageResource(R.drawable.ic_download_icon);
					break;
				case OPTION_DELETE_CHAT:
					optionIconIV.setImageResource(R.drawable.ic_delete_icon);
					break;
				case SEND_MESSAGE:
					optionIconIV.setImageResource(R.drawable.ic_send_message_icon);
					break;
			}

			TextView tv = view.findViewById(R.id.text);
			tv.setText(items[index]);
			tv.setTypeface(FontsUtil.getTypeFace(context, FontsUtil.Font.RobotoReg));
			
			dialogView.addView(view);

			// Copies the loop index into a final local so the anonymous listener can read it.
			final int j = index;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					
					// Delete is checked again when tapped, so it is ignored if the message no
					// longer qualifies, for example because someone has now seen it and the time
					// limit has passed.
					if(items[j].equalsIgnoreCase("Delete")){
					if(canDeleteMessage(chatMessage)){
						listener.onClick(items[j]);
					}
					}
					else
						listener.onClick(items[j]);
				}
			});
		}
		
		parentView.addView(layout);

	}
	

	protected WindowManager mWindowManager;

	/**
	 * mPopupWindow wraps parentView at wrap-content size. Its dismiss listener forwards to
	 * listener, which createPopUpWindow assigns right after this returns.
	 */
	private void init(Context context, View view) {
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.context = context;
		this.view = view;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layout = layoutInflater.inflate(R.layout.chat_window_popup_menu, null);
		dialogView = layout.findViewById(R.id._dialog_container_layout_1);
		parentView = new LinearLayout(context);

		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		dialogView.setBackgroundResource(R.drawable.chat_popup_bg);
		arrowUp = layout.findViewById(R.id.arrow);
		arrowDown =layout.findViewById(R.id.arrow_down);
		dialogView.setOrientation(LinearLayout.VERTICAL);
		parentView.setOrientation(LinearLayout.VERTICAL);
		parentView.setLayoutParams(parentParams);

		mPopupWindow = new PopupWindow(parentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(parentView);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}

	@Override
	public boolean isShowing(){
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	private void locationToShow(){
		int[] location1 = new int[2];
		view.getLocationOnScreen(location1);
		// The anchor rectangle spans only the first eighth of the view's width, so its centre sits
		// near the view's left edge. For a view at x=100 that is 800 wide, the rectangle runs from
		// 100 to 200, with centre 150.
		Rect anchorRect = new Rect((location1[0]), location1[1], (location1[0] + view.getWidth() / 8), location1[1] + view.getHeight());
		parentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = parentView.getMeasuredHeight();

		int rootWidth = parentView.getMeasuredWidth();

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

		// show above the anchor unless it sits in the upper half of the screen
		boolean onTop = true;
		int yPos = anchorRect.top - rootHeight;
		// Anchors in the upper half of the screen get the menu below them, with the upward arrow.
		// Otherwise the menu is placed rootHeight above the anchor's top, with the downward arrow.
		if (anchorRect.top < screenHeight / 2) {
			onTop = false;
			 
			yPos = anchorRect.bottom >2000?(int)anchorRect.bottom/2:anchorRect.bottom;

		}

		int id = onTop ? R.id.arrow : R.id.arrow1;
		int arrowPos = anchorRect.centerX();

		View showArrow = (id == R.id.arrow) ? arrowDown : arrowUp;
		View hideArrow = (id == R.id.arrow) ? arrowUp : arrowDown;

		int arrowWidth = showArrow.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param1 = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

		hideArrow.setVisibility(View.INVISIBLE);

		int xPos;

		// keep the popup within the screen horizontally
		if (anchorRect.left + rootWidth > screenWidth) {
			xPos = screenWidth - rootWidth;
		} else {
			if (anchorRect.left - (rootWidth / 2) < 0) {
				xPos = anchorRect.left;
			} else {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			}

		}
		// The arrow's left margin is the anchor centre's offset inside the menu, minus half the
		// arrow width, unless that offset is smaller than half the width. Example: 150-100 = 50
		// with a 40-wide arrow gives 50-20 = 30.
		int i = arrowPos - xPos;

		if (i < arrowWidth / 2) {
			param1.leftMargin = i;

		} else {
			int temp = arrowWidth / 2;
			param1.leftMargin = i - temp;
		}


		// Gravity 0 places the window at absolute screen coordinates, shifted 8 pixels left of
		// xPos.
		mPopupWindow.showAtLocation(view, 0, xPos-8, yPos);
	}

	public interface OnClickListener {
		void onClick(String title);
		void onDismiss();
	}

	private boolean IsChatLeft() {
		ChatParticipant participant = chat.participantForId(chat.getThisUser().getUserId());
		if (participant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when is_deleted is "2", when the sequence number is 0, or for system messages.
	 * Otherwise it needs a user who has not left the chat, plus either TimeUtils.isTimePassed
	 * being false or no other participant having seen the message.
	 */
	private boolean canDeleteMessage(ChatMessage message) {
		return (message.getIs_deleted() != null && message.getIs_deleted().equals("2")) ? false
				: (((message.getSequenceNumber() != 0)) ? (((!message.isSystem())
						? (((!IsChatLeft()) && (!TimeUtils.isTimePassed(message)
								|| ((!isMessageSeen(message)))) ? true : false))
						: false))
						: false);

	}

	/**
	 * A message counts as seen when any other participant's last-seen sequence number is at least
	 * the message's number. For example, a participant who last saw 45 has seen message 42. In a
	 * one-to-one chat, only the other participant is checked.
	 */
	private boolean isMessageSeen(ChatMessage message) {
		if (chat.isP2PChat()) {
			if (chat.getOtherParticipant().getLastSeenMessageSequenceNumber() >= message.getSequenceNumber()) {
				return true;
			}
		} else {
			for (ChatParticipant participant : chat.getParticipants().values()) {
				if (!participant.getUserId()
						.equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
					if (participant.getLastSeenMessageSequenceNumber() >= message.getSequenceNumber()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
