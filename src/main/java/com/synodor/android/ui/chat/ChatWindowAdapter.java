/*
 * Feeds a chat's messages to a list view, binding each one into a right-hand bubble for the
 * current user's messages or a left-hand bubble for everyone else's. getMessages picks the search
 * results when the chat is in search mode and returns an empty list if reading them throws. For
 * each row, getView works out the grouping flags, the day stamp and the search gap bar. It then
 * hands them, with the adapter's delete, highlight and search state, to the binder kept on the
 * bubble. Gap-load requests from binders pass through an internal loader that turns a list
 * position into a sequence-number range.
 */
package com.synodor.android.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.ui.binders.SmsRowLeft;
import com.synodor.android.ui.binders.SmsRowRight;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.util.Log;
import com.synodor.android.util.MyTimerTask;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ChatWindowAdapter extends BaseAdapter {

    private final String LOG_TAG = getClass().getName();
    /**
     * A reference to this same adapter, set by every constructor; showMessagesTimestamp hands it
     * to the timer methods.
     */
    ChatWindowAdapter chatWindowAdapter;
    /**
     * Static, so one value is shared by every adapter instance; showMessagesTimestamp flips it.
     */
    public static boolean showMessageTimeStamp = false;
    /**
     * Holds only the Timer from the latest startTimer call; stopTimer cancels that one.
     */
    Timer chatWindowAdapterTimer;

    Activity chatWindow;

    private Chat chat;

    /**
     * Delete-selection mode flag handed to both binders; setIsDeleteClicked changes it and
     * redraws.
     */
    boolean isDeleteClick = false;

    /**
     * Defaults to -1 and is passed unchanged to the binders on every bind.
     */
    long highlightedSequenceN = -1;

    /**
     * Written by getView when it binds the row whose sequence number equals
     * searchMatchingSeqNumber, so it only changes once that row has been bound.
     */
    public int searchMatchPosition;

    long searchMatchingSeqNumber = 0;
    boolean isSearch;

    /**
     * notifyDataSetChanged makes every visible bubble rebind, so they all switch into or out of
     * delete mode together.
     */
    public void setIsDeleteClicked(boolean isDeleteClicked) {
        isDeleteClick = isDeleteClicked;
        notifyDataSetChanged();
    }

    public long getSearchMatchingSeqNumber() {
        return searchMatchingSeqNumber;
    }

    /**
     * Takes effect only on the next getView; no refresh is triggered here.
     */
    public void setSearchMatchingSeqNumber(long searchMatchingSeqNumber) {
        this.searchMatchingSeqNumber = searchMatchingSeqNumber;
    }

    private Context mContext;

    /**
     * Set only by the two longest constructors; the internal loader forwards to it.
     */
    private ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader;

    private ConvoLinkMovementMethod convoLinkMovementMethod;
    /**
     * Set only by the last constructor and passed to every binder that getView creates.
     */
    private ChatWindowFragment.ChatFileLoader chatFileLoader;

    public long getHighlightedSequenceN() {
        return highlightedSequenceN;
    }

    public void setHighlightedSequenceN(long newMessageN) {
        this.highlightedSequenceN = newMessageN;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Given to every binder in place of the external loader, so positions can be converted to
     * sequence ranges here before forwarding.
     */
    private final ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoaderInternal =
            new ChatWindowFragment.ChatSearchMoreMessagesLoader() {
        @Override
        public void loadMoreMessagesSearched(long lowerSeqNum, long upperSeqNum) {
            // Apart from the -2 and -3 markers, the first value is a list position
            if (lowerSeqNum != -2 && lowerSeqNum != -3) {
                // A list position is turned into the range of missing sequence numbers between
                // that row and the one above it. For example, at position 5, if row 4 has 10 and
                // row 5 has 20, then 11..19 is requested. The position must be at least 1.
                int position = (int) lowerSeqNum;
                long lowerSequenceNumber = getMessages().get(position - 1).getSequenceNumber() + 1;
                long upperSequenceNumber = getMessages().get(position).getSequenceNumber() - 1;
                chatSearchMoreMessagesLoader.loadMoreMessagesSearched(
                        lowerSequenceNumber, upperSequenceNumber);
            } else {
                chatSearchMoreMessagesLoader.loadMoreMessagesSearched(lowerSeqNum, upperSeqNum);
            }
        }

        @Override
        public void loadMoreGone(boolean isMoreMsgGone) {
            // Only this method checks for a missing external loader; with none, the gone state is
            // dropped.
            if (chatSearchMoreMessagesLoader != null) {
                chatSearchMoreMessagesLoader.loadMoreGone(isMoreMsgGone);
            }
        }

    };

    /**
     * The only constructor that builds its own link handler; it leaves the search loader and the
     * file loader unset.
     */
    public ChatWindowAdapter(Context context, Chat chat, Activity chatWindow, boolean isSearch,
                             long searchMatchingSeqNumber) {
        mContext = context;
        this.chat = chat;
        this.chatWindow = chatWindow;
        this.chatWindowAdapter = this;
        this.isSearch = isSearch;
        this.searchMatchingSeqNumber = searchMatchingSeqNumber;

        convoLinkMovementMethod = new ConvoLinkMovementMethod(context, new ConvoLinkMovementMethod.LinkClickHandler() {
            // The handler casts mContext to Activity to start the intent, so this constructor
            // needs an Activity context.
            @Override
            public void handleLink(TextView tv, String link) {
                Intent intent;
                // Links passing isWelrelorLink go back to ConvoMain. CLEAR_TOP with SINGLE_TOP
                // reuses an existing instance instead of stacking a new one. Any other link opens
                // through ACTION_VIEW.
                if (UrlUtils.isWelrelorLink(link)) {
                    intent = new Intent(mContext, ConvoMain.class);
                    intent.putExtra("welrelor_link", link);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                }
                ((Activity) mContext).startActivity(intent);
            }
        });
    }

    /**
     * Uses the caller's link movement method instead of building one; the search and file loaders
     * stay unset.
     */
    public ChatWindowAdapter(Context context, Chat chat, Activity chatWindow, boolean isSearch,
                             long searchMatchingSeqNumber,
                             ConvoLinkMovementMethod convoLinkMovementMethod) {
        this.mContext = context;
        this.chat = chat;
        this.chatWindow = chatWindow;
        this.chatWindowAdapter = this;
        this.isSearch = isSearch;
        this.searchMatchingSeqNumber = searchMatchingSeqNumber;
        this.convoLinkMovementMethod = convoLinkMovementMethod;
    }

    public ChatWindowAdapter(Context context, Chat chat, Activity chatWindow, boolean isSearch,
                             long searchMatchingSeqNumber, ConvoLinkMovementMethod convoLinkMovementMethod,
                             ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader) {
        this.mContext = context;
        this.chat = chat;
        this.chatWindow = chatWindow;
        this.chatWindowAdapter = this;
        this.isSearch = isSearch;
        this.searchMatchingSeqNumber = searchMatchingSeqNumber;
        this.convoLinkMovementMethod = convoLinkMovementMethod;
        this.chatSearchMoreMessagesLoader = chatSearchMoreMessagesLoader;
    }

    public ChatWindowAdapter(Context context, Chat chat, Activity chatWindow, boolean isSearch,
                             long searchMatchingSeqNumber, ConvoLinkMovementMethod convoLinkMovementMethod,
                             ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader,
                             ChatWindowFragment.ChatFileLoader chatFileLoader) {
        // Reuses the seven-argument constructor, then adds the file loader that is passed to the
        // binders.
        this(context,chat,chatWindow,isSearch,searchMatchingSeqNumber,convoLinkMovementMethod,
                chatSearchMoreMessagesLoader);
        this.chatFileLoader = chatFileLoader;
    }


    @Override
    public Object getItem(int position) {
        return getMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted above.
        return position;
    }

    @Override
    public int getCount() {
        return getMessages().size();
    }

    public boolean isSelectedAMessageToDlt() {
        // Always true; getView passes it as the last argument of the right-hand binder.
        return true;
    }

    @Override
    public View getView(int position, View messageBubble, ViewGroup parent) {
        ChatMessage chatMessage = (ChatMessage) getItem(position);

        // The three grouping flags are computed before the view is chosen; the first two are
        // cached on the message itself.
        boolean isFirst = isFirstValidMessage(chatMessage, position);
        boolean isLast = isLastValidMessage(chatMessage, position);
        boolean isNextMine = isNextMine(chatMessage, position, chat.getThisUser().getUserId());

        boolean showDateBar = false;
        boolean showDayTimeStamp = false;

        // Row 0 never gets a day stamp or a gap bar. Later rows compare with the row above: a
        // different day shows a day stamp. In search mode, a sequence number that is not 0 and not
        // previous + 1 shows a gap bar. For example, 7 then 10 gives a bar, and 9 then 10 does
        // not.
        if (position != 0 && getMessages().size() > 0) {
            showDayTimeStamp = !TimeUtils.checkSameDay(chatMessage.getTimestamp(),
                    getMessages().get(position - 1).getTimestamp());
            showDateBar = isSearch && (chatMessage.getSequenceNumber() != 0) && (chatMessage.getSequenceNumber() -
                    1 != getMessages().get(position - 1).getSequenceNumber());
        }
        // Called on every bind, so the loader ends up with the flag of whichever row was bound
        // last.
        chatSearchMoreMessagesLoaderInternal.loadMoreGone(showDateBar);

        boolean isMine = chatMessage.getSenderId().equals(chat.getThisUser().getUserId());

        if (chatMessage.getSequenceNumber() == searchMatchingSeqNumber) {
            searchMatchPosition = position;
        }

        // My messages take the right bubble, others the left; a recycled bubble of the other side
        // is replaced. The bubble's binder is kept as its tag.
        if (messageBubble == null || (messageBubble.getTag() instanceof SmsRowRight) != isMine) {
            messageBubble = LayoutInflater.from(mContext).inflate(isMine ? R.layout.sms_row_right : R.layout.sms_row_left, parent, false);
            messageBubble.setTag(isMine ? new SmsRowRight(messageBubble, mContext, chat, convoLinkMovementMethod, chatSearchMoreMessagesLoaderInternal, chatFileLoader, null)
                    : new SmsRowLeft(messageBubble, mContext, chat, convoLinkMovementMethod, chatSearchMoreMessagesLoaderInternal, chatFileLoader, null));
        }
        if (isMine) {
            // The two binders take different argument lists. The right one gets the participant
            // count from getPartcipentCount, and the left one gets the size of getParticipants.
            return ((SmsRowRight) messageBubble.getTag()).bindValues(position, chatMessage, showDayTimeStamp, showDateBar, isSearch,
                    searchMatchingSeqNumber, isNewMessagesBtnDiaplayed, isNextMine, isDeleteClick, highlightedSequenceN, isLast,
                    chat.getPartcipentCount(), getCount(), isDeleteClick, isSelectedAMessageToDlt());
        }
        return ((SmsRowLeft) messageBubble.getTag()).bindValues(position, chatMessage, isFirst, isLast, showDayTimeStamp, showDateBar,
                isSearch, searchMatchingSeqNumber, isNewMessagesBtnDiaplayed, isNextMine, chat.getParticipants().size(), isDeleteClick,
                highlightedSequenceN, getCount(), isDeleteClick);
    }


    /**
     * System messages are never last. The final row always is, and its cached flag is cleared so
     * it is recomputed once newer rows appear below it. Otherwise a cached value is reused, or
     * else computed and stored on the message.
     */
    private boolean isLastValidMessage(ChatMessage message, int position) {
        if (message.isSystem())
            return false;

        if (position == getCount() - 1) {
            message.setIsLastValidMessageInChunk(null);
            return true;
        }

        if (message.isLastValidMessageInChunk() != null)
            return message.isLastValidMessageInChunk();

        // A row is last in its run when the next sender differs, or when the sender is the same
        // but the next row is not a valid message. For example, A, then A as a system notice,
        // makes the first A last.
        boolean isLast = !message.getSenderId().equals(((ChatMessage) getItem(position + 1)).getSenderId())
                || (message.getSenderId().equals(((ChatMessage) getItem(position + 1)).getSenderId())
                && !isValidMessageAtPosition(position + 1));
        message.setIsLastValidMessageInChunk(isLast);
        return message.isLastValidMessageInChunk();
    }

    /**
     * True only when a next row exists, is a valid message, and was sent by myUserId.
     */
    private boolean isNextMine(ChatMessage message, int position, String myUserId) {
        return position + 1 < getCount() &&
                isValidMessageAtPosition(position + 1) &&
                myUserId.equals(((ChatMessage) getItem(position + 1)).getSenderId());
    }

    /**
     * Mirrors isLastValidMessage, looking at the row above. Row 0 clears its cache so a recompute
     * happens if older rows are inserted above. Unlike the last-row check, system messages are not
     * excluded here.
     */
    private boolean isFirstValidMessage(ChatMessage message, int position) {
        if (position == 0) {
            message.setIsFirstValidMessageInChunk(null);
            return true;
        }

        if (message.isFirstValidMessageInChunk() != null)
            return message.isFirstValidMessageInChunk();

        boolean isFirst = !message.getSenderId().equals(((ChatMessage) getItem(position - 1)).getSenderId())
                || (message.getSenderId().equals(((ChatMessage) getItem(position - 1)).getSenderId())
                && !isValidMessageAtPosition(position - 1));

        message.setIsFirstValidMessageInChunk(isFirst);
        return message.isFirstValidMessageInChunk();
    }

    private boolean isLeftMessageAtPosition(int position) {
        return ((ChatMessage) getItem(position)).getMessageType() == ChatMessage.MessageType.KMessageTypeLeft;
    }

    /**
     * Out-of-range positions count as invalid, so callers may pass position + 1 at the end of the
     * list.
     */
    private boolean isValidMessageAtPosition(int position) {
        if (position >= getCount())
            return false;

        ChatMessage message = (ChatMessage) getItem(position);

        return !message.isSystem() && message.isTypeMessage();
    }

    /**
     * Flips the shared static flag and redraws. Turning it on schedules a one-shot task 4 s later;
     * turning it off cancels the current timer.
     */
    private void showMessagesTimestamp() {
        if (showMessageTimeStamp) {
            showMessageTimeStamp = false;
        } else {
            showMessageTimeStamp = true;
        }
        notifyDataSetChanged();
        if (showMessageTimeStamp) {
            startTimer(chatWindowAdapter);
        } else {
            stopTimer(chatWindowAdapter);
        }
    }

    /**
     * Each call creates a new Timer and runs MyTimerTask once after 4000 ms; the field keeps only
     * this newest timer.
     */
    public void startTimer(ChatWindowAdapter adapter) {
        MyTimerTask myTask = new MyTimerTask(adapter, chatWindow);
        chatWindowAdapterTimer = new Timer();
        chatWindowAdapterTimer.schedule(myTask, 4000);
    }

    /**
     * Timer.cancel discards any task not yet run on that timer; the adapter argument is not used.
     */
    public void stopTimer(ChatWindowAdapter adapter) {
        if (chatWindowAdapterTimer != null) {
            chatWindowAdapterTimer.cancel();
        }
    }

    /**
     * Search results are used only when the chat has search info and is flagged as searching;
     * otherwise the full message list is used.
     */
    private List<ChatMessage> getMessages() {
        try{
            return chat.getSearchInfo() != null && chat.isSearch() ? chat.getSearchInfo().getMessages() :
                    chat.getMessages();
        }catch (Exception e){
            Log.e(LOG_TAG, "Exception e = "+e+" found in getMessages(): "+"chat = "+
                    chat+" chat.getSearchInfo() = "+chat.getSearchInfo()+" chat.isSearch() = "+
                    chat.isSearch());
            // An empty list gives getCount 0, so the view shows no rows instead of the exception
            // reaching the list.
            return new ArrayList<>();
        }
    }
    /**
     * Passed to both binders on each bind; changing it does not redraw until the next refresh.
     */
    private boolean isNewMessagesBtnDiaplayed = false;

    public void setNewMessagesBtnDiaplayed(boolean newMessagesBtnDiaplayed) {
        isNewMessagesBtnDiaplayed = newMessagesBtnDiaplayed;
    }


    /**
     * Swaps the message source for later binds without calling notifyDataSetChanged.
     */
    public void setChat(Chat chat) {
        this.chat = chat;
    }
}
