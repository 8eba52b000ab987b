/*
 * Serves a chat conversation to a RecyclerView, showing messages from other users as left rows,
 * the current user's messages as right rows, one typing or recording footer row per composing
 * participant, and a loading row. Each count, type and bind call rereads the message list from the
 * chat, either the main list or the search result list, so changes to the chat show on the next
 * refresh. Binding works out chunk edges, date separators, search gaps and delete permission for
 * each message, then hands all of it to the row holder's bindValues. Most setters only change a
 * flag, so the caller must notify the adapter after changing them.
 */
package com.synodor.android.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.animatingdots.DotsTextView;
import com.synodor.android.ui.binders.SmsRowLeft;
import com.synodor.android.ui.binders.SmsRowRight;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ChatWindowRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String LOG_TAG = getClass().getName();
    private Context mContext;
    private Chat chat;
    Activity chatWindow;
    ChatWindowRecyclerAdapter chatWindowAdapter;
    boolean isSearch;
    boolean isLoadmore=false;
    private boolean isDeleteClick=false;
    boolean isComposing=false;
    public static boolean showMessageTimeStamp;
    /**
     * getItemViewType returns these four values and onCreateViewHolder maps them to layouts; any
     * value other than right, left or composing gets the loading layout.
     */
    int VIEW_TYPE_RIGHT=1;
    int VIEW_TYPE_LEFT=0;
    int VIEW_TYPE_LOADMORE=2;
    int VIEW_TYPE_COMPOSING=3;
    long searchMatchingSeqNumber = 0;
    /**
     * Starts at -1 and is passed unchanged to both row binders, as searchMatchingSeqNumber also
     * is.
     */
    long highlightedSequenceN=-1;
    private ConvoLinkMovementMethod convoLinkMovementMethod;

    /**
     * Changes both getItemCount and getItemViewType but does not notify the adapter, so the caller
     * must do that after calling it.
     */
    public void setComposing(boolean composing) {
        isComposing = composing;
    }
    private ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader;
    private ChatWindowFragment.ChatFileLoader chatFileLoader;
    private ChatWindowFragment.VoiceNotePlayInterface voiceNotePlayInterface;
    View.OnClickListener OnclickListener;
    


    public boolean isDeleteClick() {
        return isDeleteClick;
    }

    /**
     * Unlike the other setters, this rebinds every row, because each message row receives the flag
     * in bindValues.
     */
    public void setIsDeleteClicked(boolean isDeleteClick) {
        this.isDeleteClick = isDeleteClick;
        notifyDataSetChanged();
    }

    public long getSearchMatchingSeqNumber() {
        return searchMatchingSeqNumber;
    }


    public void setSearchMatchingSeqNumber(long searchMatchingSeqNumber) {
        this.searchMatchingSeqNumber = searchMatchingSeqNumber;
    }

       public long getHighlightedSequenceN() {
        return highlightedSequenceN;
    }

    public void setHighlightedSequenceN(long highlightedSequenceN) {
        this.highlightedSequenceN = highlightedSequenceN;
    }

    // Translates an adapter position into the gap of sequence numbers between it and the previous message
    private final ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoaderInternal =
            new ChatWindowFragment.ChatSearchMoreMessagesLoader() {
                @Override
                public void loadMoreMessagesSearched(long start, long end) {

                    // -2 and -3 pass through unchanged; any other start is read as an adapter
                    // position and end is ignored. The request covers the missing sequence numbers
                    // between that row and the one above it. For example, if the message at
                    // position 5 has sequence 15 and position 4 has sequence 10, the outer loader
                    // is asked for 11 to 14. start must be at least 1, and both positions must
                    // hold messages, or getItem or the cast fails.
                    if (start == -2 || start==-3) {
                        chatSearchMoreMessagesLoader.loadMoreMessagesSearched(start, end);
                    } else {
                        int startIntG = (int) start;

                        long previousStartIndex = ((ChatMessage) getItem(startIntG - 1)).getSequenceNumber() + 1;
                        long previousLastIndex = ((ChatMessage) getItem(startIntG)).getSequenceNumber() - 1;
                        chatSearchMoreMessagesLoader.loadMoreMessagesSearched(previousStartIndex, previousLastIndex);
                    }
                }

                @Override
                public void loadMoreGone(boolean gone) {
                    // onBindViewHolder calls this for every message row, so the null check lets
                    // adapters built without an outer loader still bind.
                    if (chatSearchMoreMessagesLoader != null)
                        chatSearchMoreMessagesLoader.loadMoreGone(gone);
                }
            };

    /**
     * Builds its own link handler and leaves every loader null, so the gap flag reported while
     * binding goes nowhere.
     */
    public ChatWindowRecyclerAdapter(Context mContext, Chat chat, Activity chatWindow, boolean isSearch, long matchingSeqNumber) {
        super();
        this.mContext = mContext;
        this.chat = chat;
        this.chatWindow = chatWindow;
        this.chatWindowAdapter = this;
        this.isSearch = isSearch;
        this.searchMatchingSeqNumber = matchingSeqNumber;
        this.convoLinkMovementMethod = new ConvoLinkMovementMethod(mContext, new ConvoLinkMovementMethod.LinkClickHandler() {
            @Override
            public void handleLink(TextView senderView, String linkStr) {
                Intent intent;
                // Links that pass isWelrelorLink are handed to ConvoMain. CLEAR_TOP together with
                // SINGLE_TOP brings back an existing instance instead of stacking a new one. Any
                // other link opens through ACTION_VIEW.
                if (UrlUtils.isWelrelorLink(linkStr)) {
                    intent = new Intent(mContext, ConvoMain.class);
                    intent.putExtra("welrelor_link", linkStr);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkStr));
                }
                mContext.startActivity(intent);
            }
        });
    }

    public ChatWindowRecyclerAdapter(Context mContext,Chat chat, Activity chatWindow, boolean isSearch,
                                     long matchingSeqNumber, ConvoLinkMovementMethod convoLinkMovementMethod,
                                     ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader) {
        this.mContext = mContext;
        this.chat = chat;
        this.chatWindow = chatWindow;
        this.chatWindowAdapter = this;
        this.isSearch = isSearch;
        this.searchMatchingSeqNumber = matchingSeqNumber;
        this.convoLinkMovementMethod = convoLinkMovementMethod;
        this.chatSearchMoreMessagesLoader = chatSearchMoreMessagesLoader;
    }

    /**
     * Delegates to the constructor above, then adds the file loader, click listener and voice note
     * callback that the row holders receive.
     */
    public ChatWindowRecyclerAdapter(Context mContext, Chat chat, Activity chatWindow, boolean isSearch,
                                     long matchingSeqNumber, ConvoLinkMovementMethod convoLinkMovementMethod,
                                     ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader,
                                     ChatWindowFragment.ChatFileLoader chatFileLoader,
                                     View.OnClickListener onClickListener,ChatWindowFragment.VoiceNotePlayInterface voiceNotePlayInterface) {
        this(mContext, chat, chatWindow, isSearch, matchingSeqNumber, convoLinkMovementMethod,
                chatSearchMoreMessagesLoader);
        this.chatFileLoader = chatFileLoader;
        this.OnclickListener=onClickListener;
        this.voiceNotePlayInterface=voiceNotePlayInterface;
    }

    /**
     * Leaves chat null, so setChat must be called before the adapter is used, because getMessages
     * dereferences chat, even in its catch block.
     */
    public ChatWindowRecyclerAdapter() {
        super();
    }
    @Override
    public int getItemViewType(int position) {
        // Order matters. The load-more check comes first and replaces whatever row is at position
        // 0. Any position past the message list is a composing footer even when isComposing is
        // false. With 3 messages and 2 composing participants, positions 3 and 4 are footers.
        if(isLoadmore&&position==0)
            return VIEW_TYPE_LOADMORE;

        if(isComposing && position >= getMessages().size())
            return VIEW_TYPE_COMPOSING;

        if(position<getMessages().size()) {
            // Compares each sender with this user's id, so a message from anyone else is a left
            // row.
            if (!getMessages().get(position).getSenderId().equals(chat.getThisUser().getUserId())) {
                return VIEW_TYPE_LEFT;
            }else {
                return VIEW_TYPE_RIGHT;
            }
        }else {
            return VIEW_TYPE_COMPOSING;
        }
    }
    public void setRecording(boolean recording) {
        this.isRecording = recording;
    }

    boolean isRecording = false;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        // Inflates with attachToRoot false because the RecyclerView attaches the row itself; the
        // parent is passed only for layout params.
        if (viewType==VIEW_TYPE_RIGHT){
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.sms_row_right, viewGroup, false);
            return new SmsRowRight(view, mContext, chat, convoLinkMovementMethod,
                    chatSearchMoreMessagesLoader, chatFileLoader,voiceNotePlayInterface);
        }else if (viewType==VIEW_TYPE_LEFT){
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.sms_row_left, viewGroup, false);
            return new SmsRowLeft(view, mContext, chat, convoLinkMovementMethod,
                    chatSearchMoreMessagesLoader, chatFileLoader,voiceNotePlayInterface);
        }else if(viewType==VIEW_TYPE_COMPOSING){
           View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sms_row_msgcomposing_animation, viewGroup, false);
            return new ComposeViewHolder(view);
        }else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_loading, viewGroup, false);

            return new ProgressViewHolder(view);
        }
    }
    public class ComposeViewHolder extends RecyclerView.ViewHolder {
        TextView recording_indicator;
        TextView three_dots;
        SimpleDraweeView senderImage;
        DotsTextView dotsTextView;

        public ComposeViewHolder(View itemView) {
            super(itemView);
            senderImage = itemView.findViewById(R.id.chat_pic_left);
            dotsTextView = itemView.findViewById(R.id.typing_message_box);
            recording_indicator = itemView.findViewById(R.id.recording_indicator);
            three_dots = itemView.findViewById(R.id.three_dots);
            // The handler is bound to the thread that creates the holder. While the row is attached
            // to a window, the runnable keeps reposting itself every 500 ms whether or not the dots are visible.
            Handler handler = new Handler();
            // Cycles the recording dots through "", ".", "..", "..." every 500 ms
            Runnable runnable = new Runnable() {
                // Runs 1 to 4 and then returns to 0, so four 500 ms ticks give a 2-second cycle.
                int count = 0;

                public void run() {
                    count++;
                    if (count == 1) {
                        three_dots.setText("");
                    } else if (count == 2) {
                        three_dots.setText(".");
                    } else if (count == 3) {
                        three_dots.setText("..");
                    } else if (count == 4) {
                        three_dots.setText("...");
                    }

                    // Resetting after "..." means the next increment gives 1, which blanks the
                    // text and restarts the cycle.
                    if (count == 4) {
                        count = 0;
                    }

                    handler.postDelayed(this, 500);
                }
            };
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing first stops a second attach from starting a second chain of posts,
                    // which would make the dots advance twice as fast.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 500);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Stopping here keeps a detached or recycled row from updating its text in the
                    // background.
                    handler.removeCallbacks(runnable);
                }
            });
        }
    }
    /**
     * The loading layout has no data to bind, so onBindViewHolder does nothing for this holder.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * For a message row the date separator shows at position 0, or when the previous message is on
     * a different day. In search mode the gap flag is set when the sequence numbers are not
     * consecutive. For example, a previous sequence of 7 and a current sequence of 10 gives gone =
     * true, while 9 gives false; sequence 0 never counts as a gap.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SmsRowLeft || holder instanceof SmsRowRight) {
            final ChatMessage rowItem = (ChatMessage) getItem(position);
            boolean isLastValidMessage = isLastValidMessage(rowItem, position);
            boolean isFirstValidMessage = isFirstValidMessage(rowItem, position);
            boolean isNextMine = isNextMine(rowItem, position, chat.getThisUser().getUserId());
            boolean displayDate = false;
            boolean gone = false;

            if (position == 0) {
                displayDate = true;
            } else {
                if (getMessages().size() > 0) {
                    displayDate = !TimeUtils.checkSameDay(rowItem.getTimestamp(), ((ChatMessage) getItem(position - 1)).getTimestamp());
                    gone=isSearch&&(rowItem.getSequenceNumber()!=0&&(rowItem.getSequenceNumber()-1!=
                            ((ChatMessage) getItem(position - 1)).getSequenceNumber()));
                }
            }
            // Sent on every message bind, so the outer loader receives each row's flag in the
            // order the rows are bound.
            chatSearchMoreMessagesLoaderInternal.loadMoreGone(gone);

            // The two binders take their arguments in different orders and get participant counts
            // from different chat methods, so each call must match its own signature. Only the
            // right row receives canDeleteMessage.
            if (holder instanceof SmsRowLeft) {
                ((SmsRowLeft) holder).bindValues(position, rowItem, isFirstValidMessage,
                        isLastValidMessage, displayDate,gone, isSearch, searchMatchingSeqNumber,
                        isNewMessagesBtnDiaplayed,isNextMine,chat.getParticipants().size(),isDeleteClick,highlightedSequenceN, getMessages().size(), isDeleteClick);
            } else if (holder instanceof SmsRowRight) {
                ((SmsRowRight) holder).bindValues(position, rowItem, displayDate,gone, isSearch,
                        searchMatchingSeqNumber, isNewMessagesBtnDiaplayed,isNextMine,
                        isDeleteClick,highlightedSequenceN,isLastValidMessage, chat.getPartcipentCount(), getMessages().size(), isDeleteClick, canDeleteMessage(rowItem));
            }
        }else if(holder instanceof ComposeViewHolder){
            // Footer rows come after the messages, so the participant index is position minus the
            // message count. With 4 messages, position 5 shows participant 1. This relies on the
            // composing list being the same one getItemCount counted.
            if(!chat.getComposingParticipants().isEmpty()) {
                makeFooterView((ComposeViewHolder) holder, chat.getComposingParticipants().get(position - getMessages().size()));
            }else {
                makeFooterViewGone((ComposeViewHolder) holder);
            }
        }

    }


    /**
     * isLoadmore adds no row; it only changes the type of position 0.
     */
    public int getItemCount() { 
        return isComposing? getMessages().size() + chat.getComposingParticipants().size() : getMessages().size();
    }

    public Object getItem(int position) {
        // Positions past the messages are footer rows and return an empty string, which is why
        // callers check instanceof before casting to ChatMessage.
        return position < getMessages().size() ? getMessages().get(position) : "";
    }

    /**
     * System messages are never last. Otherwise a message is last in its chunk when the next
     * sender differs, or when the next message from the same sender is not valid. Example: A and B
     * from user 1, then C from user 2: A is not last, B is last, and C is last as the final index.
     * The result is cached on the message object.
     */
    private boolean isLastValidMessage(ChatMessage item, int index) {

        if (item.isSystem())
            return false;

        boolean isLast;
        int lastIndex = getMessages().size() - 1;
        int searchIndex = lastIndex;
        if (index == searchIndex) {
            // Clearing instead of caching true means that, once a newer message is appended, this
            // message computes its value again instead of keeping a stale true.
            item.setIsLastValidMessageInChunk(null);
            isLast = true;
        } else {
            if (item.isLastValidMessageInChunk() != null)
                isLast = item.isLastValidMessageInChunk();
            else {
                // When the next item is not a message, this returns false without caching
                // anything.
                if (getItem(index + 1) instanceof ChatMessage) {
                    isLast = !item.getSenderId().equals(((ChatMessage) getItem(index + 1)).getSenderId())
                            || item.getSenderId().equals(((ChatMessage) getItem(index + 1)).getSenderId()) && (!isValidMessageAtPosition(index + 1));
                    item.setIsLastValidMessageInChunk(isLast);
                    isLast = item.isLastValidMessageInChunk();
                } else
                    return false;
            }
        }
        return isLast;

    }
    /**
     * Compares the next message with the given userId, not with this message's sender. A footer
     * row or an invalid message at index + 1 gives false.
     */
    private boolean isNextMine(ChatMessage item, int index, String userId) {
        if(index+1<getItemCount()&&isValidMessageAtPosition(index + 1)&&userId.equals(((ChatMessage) getItem(index + 1)).getSenderId())) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors isLastValidMessage, but looks at the previous message and does not exclude system
     * messages. The cache is cleared at position 0, so a message that older messages are later
     * prepended above gets recomputed.
     */
    private boolean isFirstValidMessage(ChatMessage item,int position) {
        boolean isFirst;
        if (position == 0) {
            item.setIsFirstValidMessageInChunk(null);
            isFirst = true;
        } else {
            if (item.isFirstValidMessageInChunk() != null)
                isFirst = item.isFirstValidMessageInChunk();
            else {
                isFirst = !item.getSenderId().equals(((ChatMessage) getItem(position - 1)).getSenderId()) || item.getSenderId().equals(((ChatMessage) getItem(position - 1)).getSenderId()) && (!isValidMessageAtPosition(position - 1));
                item.setIsFirstValidMessageInChunk(isFirst);
                isFirst = item.isFirstValidMessageInChunk();
            }
        }

        return isFirst;
    }

    private boolean isLeftMessageAtPosition(int position) {
        return ((ChatMessage) getItem(position)).getMessageType() == ChatMessage.MessageType.KMessageTypeLeft;
    }

    private boolean isValidMessageAtPosition(int position) {
        // The short-circuit order matters: the bounds and instanceof checks run before the casts,
        // so an empty-string footer item is rejected instead of failing the cast.
        return position < getItemCount() && getItem(position) instanceof ChatMessage && !((ChatMessage) getItem(position)).isSystem() && ((ChatMessage) getItem(position)).isTypeMessage();
    }

    /**
     * While composing, ids become positions because footer rows have no sequence number. When not
     * composing, the item count equals the message count, so get(position) stays within the list.
     */
    public long getItemId(int position) {
        return !isComposing? getMessages().get(position).getSequenceNumber():position;
    }

    public List<ChatMessage> getMessages() {
        List messagesList;
        try {
            // Chooses the list by chat.isSearch(), not by this adapter's isSearch field, and falls
            // back to the main list when there is no search info.
            if (chat.getSearchInfo() == null || !chat.isSearch()) {
                messagesList = chat.getMessages();
            } else {
                messagesList = chat.getSearchInfo().getMessages();
            }
            return messagesList;
        }catch (Exception e){
            Log.e(LOG_TAG, "Exception e = " + e + " found in getMessages(): " +
                    "chat = " + chat + " chat.getSearchInfo() = " + chat.getSearchInfo() + " chat.isSearch() = " + chat.isSearch());
            return new ArrayList<>();
        }
    }

    /**
     * Passed to both row binders on every bind and only read there.
     */
    private boolean isNewMessagesBtnDiaplayed = false;

    public void setNewMessagesBtnDiaplayed(boolean isNewMessagesBtnDiaplayed) {
        this.isNewMessagesBtnDiaplayed = isNewMessagesBtnDiaplayed;
    }

    /**
     * Takes effect without a notify, since every call to getMessages rereads this field, but
     * visible rows change only when they are next bound.
     */
    public void setChat(Chat chat) {
        this.chat = chat;
    }
    /**
     * Affects gap detection in onBindViewHolder and the binders' search argument. It does not
     * change which list getMessages returns.
     */
    public void setSearch(boolean search) {
        isSearch = search;
    }
    /**
     * A composing participant shows the animated typing dots, and a recording participant shows
     * the indicator with the cycling three dots. Any other message type leaves visibility as the
     * holder's previous bind set it.
     */
    private void makeFooterView(ComposeViewHolder holder, ChatParticipant chatParticipant) {
        UserManager userManager= ConvoInstanceFactory.getInstance().getUserManager();
        User user=userManager.getUserFromId(chatParticipant.getUserId(),true);

        FrescoLoader.setHierarchy(holder.senderImage,null, 1,
                ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
        if (chatParticipant.getMessageType().equals(ConvoMessageExtension.MessageType.composing) ) {
            holder.dotsTextView.setVisibility(View.VISIBLE);
            holder.recording_indicator.setVisibility(View.GONE);
            holder.three_dots.setVisibility(View.GONE);
            
        } else if (chatParticipant.getMessageType().equals(ConvoMessageExtension.MessageType.recording)) {
            holder.dotsTextView.setVisibility(View.GONE);
            holder.recording_indicator.setVisibility(View.VISIBLE);
            holder.three_dots.setVisibility(View.VISIBLE);
        }

        // This is true whenever either view was found in the layout, so the avatar is shown for
        // every footer bound here.
        if(holder.dotsTextView != null || holder.recording_indicator != null) {
            holder.senderImage.setVisibility(View.VISIBLE);
        }

        // A known user gets the profile image URL with an initials drawable as the placeholder; an
        // unknown one gets only initials built from the participant's name.
        if(user!=null) {
            FrescoLoader.setImages(holder.senderImage, UserUtils.getUserImageUrl(userManager.getUserFromId(chatParticipant.getUserId()), null),
                    ImageUtil.getDrawableWithNameInitials(mContext, user));
        }else {
            FrescoLoader.setImages(holder.senderImage,null,ImageUtil.getDrawableWithNameInitials(mContext, chatParticipant.getName()));
        }
    }

    /**
     * Hides all four views when the composing list is empty at bind time, leaving an empty row in
     * place.
     */
    private void makeFooterViewGone(ComposeViewHolder holder) {
        holder.dotsTextView.setVisibility(View.GONE);
        holder.recording_indicator.setVisibility(View.GONE);
        holder.three_dots.setVisibility(View.GONE);
        holder.senderImage.setVisibility(View.GONE);
    }


    public boolean isSelectedAMessageToDlt() {
        return true;
    }
    /**
     * The ternary has the lowest precedence, so the whole OR chain is its condition. Deleting is
     * refused when is_deleted equals "2", the sequence is 0, the message is a system message, this
     * user has left the chat, or the time check has passed and someone has seen the message. A
     * seen message still inside the time limit can be deleted.
     */
    public boolean canDeleteMessage(ChatMessage chatMessage) {
        return (chatMessage.getIs_deleted() != null && chatMessage.getIs_deleted().equals("2")) || chatMessage.getSequenceNumber() == 0 || chatMessage.isSystem() ||
                (IsChatLeft()) ||(TimeUtils.isTimePassed(chatMessage) && isMessageSeen(chatMessage))?false:true;
    }
    public boolean isMessageSeen(ChatMessage chatMessage) {
        // In a one-to-one chat only the other participant counts. In a group, any participant
        // other than the logged-in user counts (ids compared ignoring case). Example: message
        // sequence 40 and a participant who last saw 42 means the message is seen.
        if (this.chat.isP2PChat())
            return this.chat.getOtherParticipant().getLastSeenMessageSequenceNumber() >= chatMessage.getSequenceNumber();
        for (ChatParticipant participant : this.chat.getParticipants().values()) {
            if (!participant.getUserId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId()) && participant.getLastSeenMessageSequenceNumber() >= chatMessage.getSequenceNumber()) {
                return true;
            }
        }
        return false;
    }
    private boolean IsChatLeft() {
        // Requires this user to have an entry in the chat's participants. Only the left status
        // counts as having left.
        return this.chat.participantForId(this.chat.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft;
    }
}
