/*
 * Binds one chat message into a reused RecyclerView row that shows the sender's avatar in
 * pic_left. Depending on the message, the row shows text, emoji-only text, an image, gif or video
 * thumbnail, a file icon with its name, a voice note, a reply preview, a deleted-message notice or
 * a system line. The constructor finds the views once through initializeViews and caches dimension
 * sizes through initConstants. After that, bindValues runs for every position and resets
 * visibilities, margins, backgrounds and listeners, because the same holder is rebound to other
 * messages. Taps on a file go to chatFileLoader, to a video overlay, or to openPdfFragment. When
 * storage permission is missing, openPdfFragment is reached through permissionListener, with
 * pdfMessageFileInfo holding the pending file.
 */
package com.synodor.android.ui.binders;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.utils.XMPPUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

/**
 * ViewHolder whose fields hold both the looked-up child views and the flags from the latest
 * bindValues call. Click listeners and the private helpers read these flags, so they always see
 * the message bound last.
 */
public class SmsRowLeft extends RecyclerView.ViewHolder {
    private Context context;
    View convertView;
    private ChatMessage chatMessage;
    private Chat chat;
    /**
     * Copied from bindValues. The same values also go into isFirstFromUser and isLastFromUser,
     * which decide where the sender name and the avatar appear.
     */
    boolean isFirst, isLast;
    TextView emojiOnlyMessage;
    TextView message;
    private boolean isFirstFromUser = false;
    private boolean isLastFromUser = false;
    SimpleDraweeView replyIV;
    TextView replyMessageTV, nameTV;
    View replyLayout;
    ImageView cameraIcon;
    LinearLayout card_view;
    LinearLayout messageLL;
    View lineView;
    /**
     * Mirrors showTimeStamp and decides whether the day header in timeStampContainer is shown.
     */
    private boolean showDayTimeStamp = false;
    /**
     * This field and the pixel sizes below it are filled once by initConstants from dimension
     * resources and then reused on every bind.
     */
    private int chat_window_search_bottom_load_more_bottom_margin_high;
    private int chat_window_search_bottom_load_more_bottom_margin_low;
    private int chat_window_image_download_container_height_fixed;
    private int chat_window_image_download_container_width_fixed;
    private int chat_window_image_download_left_margin;
    private int chat_window_image_download_top_margin;
    private int chat_window_image_download_size;
    private int chat_window_file_name_textview_width;
    private int chat_window_time_margin_image;
    private int chat_window_time_margin_non_image;
    TextView dateSystemMsgTV;
    TextView messageTimestampTextView;
    boolean showTimeStamp;
    boolean showChunk;
    SimpleDraweeView pic_left;
    CheckBox delete_checkbox;
    TextView senderNameTV;
    TextView systemMsg;
    LinearLayout smsRowContainer;
    RelativeLayout timeStampContainer;
    RelativeLayout systemMsgContainer;
    RelativeLayout chunkCotainer;
    TextView timeStamp;
    TextView searchMoreMessagesTop;
    TextView searchMoreMessagesBottom;
    /**
     * Set per bind. isSearchEnabled and seqNumber together mark the search hit that gets a
     * highlighted background.
     */
    boolean isSearchEnabled, isNewMessagesBtnDiaplayed, isNextMine;
    ChatWindowFragment.ChatFileLoader chatFileLoader;
    /**
     * Reads each dimension resource into its field the first time it is called. The flag makes
     * later calls do nothing, and the method returns true once the values are loaded. The flag's
     * field initializer runs before the constructor body, so the flag is still false when the
     * constructor calls this method.
     */
    private boolean initConstants(Context context) {
        if (!constantsInitialized) {
            constantsInitialized = true;
            chat_window_search_bottom_load_more_bottom_margin_high = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_search_bottom_load_more_bottom_margin_high);
            chat_window_search_bottom_load_more_bottom_margin_low = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_search_bottom_load_more_bottom_margin_low);
            chat_window_image_download_container_height_fixed = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_image_download_container_height_fixed);
            chat_window_image_download_container_width_fixed = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_image_download_container_width_fixed);
            chat_window_image_download_left_margin = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_image_download_left_margin);
            chat_window_image_download_top_margin = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_image_download_top_margin);
            chat_window_image_download_size = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_image_download_size);
            chat_window_file_name_textview_width = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_file_name_textview_width);
            chat_window_time_margin_image = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_sms_row_time_margin_image);
            chat_window_time_margin_non_image = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_window_text_view_extra_margin_minus);
        }
        return constantsInitialized;
    }

    /**
     * Guards initConstants so the resource lookups happen once per holder.
     */
    private boolean constantsInitialized = false;
    /**
     * Holds the file waiting for a storage permission result. The download tap sets it before
     * requesting permission, and permissionListener reads it when the result arrives.
     */
    private MessageFileInfo pdfMessageFileInfo = null;
    /**
     * Registered with ConvoMain.context only when the storage permission is missing at tap time.
     * It acts only on request code 12, the same code passed to requestPermissions in the download
     * click handler.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            String deniedMsg;
            if (requestCode == 12) {

                // Treated as denied when there are no results, when the first result is not
                // granted, or when PermissionUtils still reports no storage permission. In that
                // case a dialog is shown, with the word Storage filled into the review-permission
                // string.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || !PermissionUtils.hasStoragePermission(context)) {
                    deniedMsg = context.getString(R.string.review_permission_request);
                    ConvoMain.context.getPermissionDialog(
                            context.getString(R.string.unable_to_attach_media),
                            String.format(deniedMsg, "Storage")).show();
                } else {

                    // On grant, opens the pending file and passes the id of the currently bound
                    // chatMessage as the reply id.
                    openPdfFragment(pdfMessageFileInfo, chatMessage.getMessageId());
                }
            }
        }
    };
    /**
     * Opens a non-image, non-video chat file in a GalleryFragment shown in the current tab, and
     * returns at once for null input. The on-screen rectangle of downloadImage is recorded first,
     * so the gallery can animate from this row and back to it. The file is first a placeholder
     * ConvoFile holding only the id and name. The loop then swaps in a ConvoFile taken from the
     * chat's feed item detail, which is cast to NoteResponse.
     */
    private void openPdfFragment(MessageFileInfo messageFileInfo, String replayId) {
        if (messageFileInfo == null)
            return;
        // The stored rectangle is what both PositionRectProvider callbacks below return.
        messageFileInfo.getDisplayProperties().setPositionData(UIUtils.getViewPositionsData(downloadImage));
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setFileName(messageFileInfo.getName());
        galleryFragment.setUrl("");
        ConvoFile convoDummyFile = new ConvoFile();
        convoDummyFile.setFileId(String.valueOf(messageFileInfo.getFileId()));
        convoDummyFile.setName(messageFileInfo.getName());
        ConvoFile convoFile = convoDummyFile;
        // the last file of the chat with a matching id is used
        for (ConvoFile file : ((NoteResponse) ConvoInstanceFactory.getInstance(context).getFeedManager().
                getItemDetail(chat.getChatId())).getFiles().getFiles()
        ) {
            // Ids are compared as strings, ignoring case. When no file matches, the placeholder
            // built above is passed on.
            if (file.getFileId().equalsIgnoreCase(messageFileInfo.getFileIdString())) {
                convoFile = file;
            }
        }

        galleryFragment.setOrignalFileName(messageFileInfo.getOriginalName());
        galleryFragment.setChatMessage(chatMessage);
        galleryFragment.setReplyMessageId(replayId);
        // The chat id and file id select the file, and the position field passes the adapter
        // position of the last bind.
        galleryFragment.setGalleryData(chat.getChatId(),
                String.valueOf(messageFileInfo.getFileId()),
                true,
                false,
                FileUtils.thumbnailType.CHAT,
                messageFileInfo.displayProperties.getPositionData(),
                false,
                convoFile,
                null,
                false,
                messageFileInfo.getType(),
                false,
                true, new GalleryFragment.PositionRectProvider() {
                    // Returns the rectangle recorded for downloadImage, so the gallery closes back
                    // onto this row's thumbnail.
                    @Override
                    public int[] getClosingRect() {
                        return messageFileInfo.getDisplayProperties().getPositionData();
                    }

                    @Override
                    public int[] moveToFile(String fileId) {
                        return messageFileInfo.getDisplayProperties().getPositionData();
                    }

                    @Override
                    public FeedItem getClickedFeedItem() {
                        return null;
                    }
                }, null, false, position
        );
        ConvoMain.addAndShowFragmentInCurrentTab(galleryFragment);
    }

    SimpleDraweeView downloadImage;

    LinearLayout downloadContainer;

    View playOverlay;

    SimpleDraweeView downloadImageThumb;

    ProgressBar spinner;
    TextView seenStatusTextView;
    ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader;
    private int mPosition;
    ChatManager chatManager;
    ViewGroup seenParticipantViewGroup;
    /**
     * The child views of seenParticipantViewGroup, captured once in initializeViews. bindValues
     * passes size() - 1 of this list as the count to showSeenParticipants.
     */
    List<SimpleDraweeView> seenParticipantsContainer;
    LinearLayout msgViewWrapper;
    int count;
    /**
     * Passed as the anchor view to showOptions by the showOptionsActionSheet Runnable in
     * bindValues.
     */
    View longPressedView;
    ConvoLinkMovementMethod convoLinkMovementMethod;
    FrameLayout delete_message_frame_layout;
    ChatVoiceMessageView voice_note_layout;
    ImageView delete_icon_with_message;
    boolean isDeleteClick;
    /**
     * A value of -1L means no message is highlighted. Any other value is compared with the bound
     * message's sequence number to pick a highlight background.
     */
    long highlightedSeqNo;
    long seqNumber;
    /**
     * The adapter position from the last bindValues call. Click handlers and openPdfFragment use
     * it.
     */
    int position;
    ChatWindowFragment.VoiceNotePlayInterface voiceNotePlayInterface;

    /**
     * context and chat must be assigned before initializeViews runs, because initializeViews reads
     * chat.getChatType() to decide whether the seen-participants group gets a click listener.
     */
    public SmsRowLeft(View convertView, Context context, Chat chat, ConvoLinkMovementMethod convoLinkMovementMethod,
                      ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader,
                      ChatWindowFragment.ChatFileLoader chatFileLoader,
                      ChatWindowFragment.VoiceNotePlayInterface VoiceNotePlayInterface) {
        super(convertView);
        this.context = context;
        this.chat = chat;
        this.convoLinkMovementMethod = convoLinkMovementMethod;
        this.chatSearchMoreMessagesLoader = chatSearchMoreMessagesLoader;
        this.chatFileLoader = chatFileLoader;
        this.convertView = convertView;
        initializeViews(context, convoLinkMovementMethod);
        initConstants(this.context);
        this.voiceNotePlayInterface = VoiceNotePlayInterface;
    }


    /**
     * Called for each adapter position. It first copies every argument into fields, so listeners
     * and helpers such as getMsgPrefix see this message. It then sets the views in a fixed order
     * where later blocks override earlier ones. The system-message chain runs after the
     * regular-row setup, and the deleted-state, voice-note and avatar-gravity blocks at the end
     * have the final word on visibility and padding. Returns convertView.
     */
    public View bindValues(final int position, final ChatMessage messageToBind, boolean isFirst, boolean isLast, boolean showTimeStamp,
                           boolean showChunk, boolean isSearch, long seqNumber, boolean isNewMessagesBtnDisplayed,
                           boolean isNextMine, int size, boolean isDeleteClick, long highlightedSeqNo, int count, boolean isVisible) {
        this.position = position;
        this.chatMessage = messageToBind;
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.isLastFromUser = isLast;
        this.isFirstFromUser = isFirst;
        this.showTimeStamp = showTimeStamp;
        this.showDayTimeStamp = showTimeStamp;
        this.showChunk = showChunk;
        this.isSearchEnabled = isSearch;
        this.seqNumber = seqNumber;
        this.isNewMessagesBtnDiaplayed = isNewMessagesBtnDisplayed;
        this.isNextMine = isNextMine;
        this.participantListSize = size;
        this.isDeleteClick = isDeleteClick;
        this.highlightedSeqNo = highlightedSeqNo;
        this.count = count;

        final UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
        // A reused holder may still show the play icon from an earlier video. Only the video
        // thumbnail path below turns it back on.
        playOverlay.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) smsRowContainer.getLayoutParams();
        // The bottom margin is medium only for the last regular message of a sender's run when the
        // next message is mine. Every other case uses the small margin.
        if (isLastFromUser && messageToBind.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage) {
            if (isNextMine) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                        context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_medium_margin));
            } else {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                        context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_small_margin));
            }
        } else {
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                    context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_small_margin));
        }
        dateSystemMsgTV.setVisibility(View.GONE);
        // In search mode, the top load-more button appears only on adapter position 0, and only
        // when that message's sequence number is above 1.
        if (chat.getSearchInfo() != null && chat.isSearch() && messageToBind.getSequenceNumber() > 1L && position == 0) {
            searchMoreMessagesTop.setVisibility(View.VISIBLE);
            searchMoreMessagesTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatSearchMoreMessagesLoader.loadMoreMessagesSearched(-2, -1);
                }
            });
        } else {
            searchMoreMessagesTop.setVisibility(View.GONE);
        }

        // The reply preview appears only when the message has a linked message and its deleted
        // flag is "0". Otherwise the preview and the voice note layout are hidden here, and the
        // file branch below can show the voice note again.
        if (messageToBind.getLinked_message() != null && messageToBind.getIs_deleted() != null &&
                messageToBind.getIs_deleted().equals("0")) {
            showReplyView(View.VISIBLE, messageToBind.getLinked_message());
        } else {
            showReplyView(View.GONE, messageToBind.getLinked_message());
            voice_note_layout.setVisibility(View.GONE);
        }
        // show search more messages button for bottom only when we reach last position,
        // last sequenceNumber in search message & chat message does not match as in that
        // case data before that needs to be shown
        if (chat.getSearchInfo() != null && chat.isSearch() && messageToBind.getSequenceNumber() < chat.getLastMessageSequenceNumber()
                && position == (count - 1)) {
            searchMoreMessagesBottom.setVisibility(View.VISIBLE);
            // Uses the larger bottom margin when isNewMessagesBtnDisplayed is true and the smaller
            // one otherwise.
            LinearLayout.LayoutParams bottomLoadParams = (LinearLayout.LayoutParams) searchMoreMessagesBottom.getLayoutParams();
            if (isNewMessagesBtnDisplayed) {
                bottomLoadParams.bottomMargin = chat_window_search_bottom_load_more_bottom_margin_high;
            } else {
                bottomLoadParams.bottomMargin = chat_window_search_bottom_load_more_bottom_margin_low;
            }

            searchMoreMessagesBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatSearchMoreMessagesLoader.loadMoreMessagesSearched(-3, -1);
                }
            });
        } else {
            searchMoreMessagesBottom.setVisibility(View.GONE);
        }

        // A regular, non-system message gets the full row with listeners, avatar, seen state and
        // timestamp. Every other message goes to the branch further down, which hides the avatar,
        // the timestamp and the seen views.
        if (messageToBind.isTypeMessage() && !messageToBind.isSystem()) {
            smsRowContainer.setVisibility(View.VISIBLE);
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position reported to showOptions is the index in chat.getMessages().
                    // When the message is not there (-1) and a search is active, the index in the
                    // search results list is used instead. For example, a message that exists only
                    // in the search results reports its search-list index.
                    mPosition = chat.getMessages().indexOf(messageToBind);
                    if (mPosition == -1 && chat.isSearch() && chat.getSearchInfo().getMessages().contains(messageToBind)) {
                        mPosition = chat.getSearchInfo().getMessages().indexOf(messageToBind);
                    }
                    chatFileLoader.showOptions(messageToBind, messageToBind.getFileInfo(), mPosition, message);
                    return true;
                }
            });

            // A plain tap on the row only hides the keyboard.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatFileLoader.hideKeyBoardIfShown();
                }
            });
            message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mPosition = chat.getMessages().indexOf(messageToBind);
                    if (mPosition == -1 && chat.isSearch() && chat.getSearchInfo().getMessages().contains(messageToBind)) {
                        mPosition = chat.getSearchInfo().getMessages().indexOf(messageToBind);
                    }
                    chatFileLoader.showOptions(messageToBind, messageToBind.getFileInfo(), mPosition, v);
                    return true;
                }
            });
            Spanned processedMessage = messageToBind.getHtmlParsedMessageText();
            MessageFileInfo messageFileInfo = messageToBind.getFileInfo();


            // The separate emoji TextView is used only for a non-deleted emoji-only message.
            // Deleted and ordinary messages put their parsed text into message.
            if (messageToBind.isEmojiOnlyMessage() && messageToBind.getIs_deleted() != null &&
                    messageToBind.getIs_deleted().equals("0")) {
                emojiOnlyMessage.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                emojiOnlyMessage.setText(processedMessage);
            } else {
                emojiOnlyMessage.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);

                delete_message_frame_layout.setVisibility(View.VISIBLE);
                message.setText(processedMessage);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_padding_1);
                int padding2 = context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_padding_top);
            }


            // The avatar is shown only on the last message of a sender's run. Other rows set it
            // INVISIBLE, which keeps its layout space so the bubbles in a run stay lined up.
            if (isLastFromUser) {
                pic_left.setVisibility(View.VISIBLE);
                User currentUser = userManager.getUserFromId(messageToBind.getSenderId(), true);
                // A known user gets the profile image with an initials drawable as fallback.
                // Tapping it applies the user filter directly when participantListSize is 2, and
                // opens showDialog otherwise.
                if (currentUser != null) {
                    FrescoLoader.setImages(pic_left, UserUtils.getUserImageUrl(userManager.getUserFromId(messageToBind.getSenderId()), null),
                            ImageUtil.getDrawableWithNameInitials(context, currentUser));
                    pic_left.setOnClickListener(v -> {
                        if (participantListSize == 2)
                            ConvoMain.applyFilter(currentUser);
                        else {
                            showDialog(context, currentUser);
                        }

                    });
                } else {
                    // An unknown user gets only an initials drawable, built from the participant's
                    // name or, when the participant is missing too, from the raw sender id.
                    ChatParticipant senderParticipant = chat.getParticipants().get(messageToBind.getSenderId());
                    String senderName = senderParticipant != null ? senderParticipant.getName()
                            : messageToBind.getSenderId();
                    FrescoLoader.setImages(pic_left, null,
                            ImageUtil.getDrawableWithNameInitials(context, senderName));
                }
            } else {
                pic_left.setVisibility(View.INVISIBLE);
            }

            seenStatusTextView.setVisibility(View.GONE);
            // The seen list is computed for this position and stored on the message. The view
            // group is shown and tagged only when the list has entries.
            List<ChatParticipant> seenParticipants = XMPPUtils.getMessageSeenParticipantsForUi(chat, messageToBind, position);
            chatMessage.setSeenParticipantsList(seenParticipants);
            if (seenParticipants != null && !seenParticipants.isEmpty()) {
                seenParticipantViewGroup.setVisibility(View.VISIBLE);
                SeenParticipantsViewHandler.setTag(seenParticipantViewGroup, seenParticipants);
                int totalSeenParticipantsCount = seenParticipantsContainer.size() - 1;
                SeenParticipantsViewHandler.showSeenParticipants(
                        context, seenParticipantsContainer,
                        seenParticipants, totalSeenParticipantsCount);
            } else {
                seenParticipantViewGroup.setVisibility(View.GONE);
            }


            messageTimestampTextView.setVisibility(View.VISIBLE);
            messageTimestampTextView.setText(messageToBind.getParsedTimestamp());

            LinearLayout.LayoutParams timeStampParams =
                    (LinearLayout.LayoutParams) messageTimestampTextView.getLayoutParams();
            timeStampParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            // File branch: the message has file info and its deleted flag is "0". The timestamp
            // then spans the full width.
            if (messageFileInfo != null && messageToBind.getIs_deleted() != null &&
                    messageToBind.getIs_deleted().equals("0")) {
                timeStampParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // Background priority: the highlightedSeqNo match comes first, then the search
                // hit, then a plain grey border for a non-reply that is not a voice note, then a
                // grey chat background for a reply, and finally transparent for a voice note with
                // no reply. With highlightedSeqNo at -1L the first step is skipped. For example, a
                // voice note with no reply that is not a search hit gets the transparent
                // background.
                if (highlightedSeqNo != -1L) {
                    if (messageToBind.getSequenceNumber() == highlightedSeqNo) {
                        msgViewWrapper.setBackgroundResource(R.drawable.image_highlight_left_row);
                    } else {
                        if ((isSearchEnabled && messageToBind.getSequenceNumber() == seqNumber)) {
                            msgViewWrapper.setBackgroundResource(R.drawable.image_grey_border_highlighted);
                        } else {
                            if (messageToBind.getLinked_message() == null && !messageFileInfo.is_voice()) {
                                msgViewWrapper.setBackgroundResource(R.drawable.image_grey_border);
                            } else if (messageToBind.getLinked_message() != null) {
                                msgViewWrapper.setBackgroundResource((R.drawable.chat_grey_bg));

                            } else {
                                msgViewWrapper.setBackgroundResource(R.drawable.transparent);

                            }
                        }
                    }
                } else {
                    if ((isSearchEnabled && messageToBind.getSequenceNumber() == seqNumber)) {
                        msgViewWrapper.setBackgroundResource(R.drawable.image_grey_border_highlighted);
                    } else {
                        if (messageToBind.getLinked_message() == null && !messageFileInfo.is_voice()) {
                            msgViewWrapper.setBackgroundResource(R.drawable.image_grey_border);
                        } else if (messageToBind.getLinked_message() != null) {
                            msgViewWrapper.setBackgroundResource((R.drawable.chat_grey_bg));

                        } else {
                            msgViewWrapper.setBackgroundResource(R.drawable.transparent);
                        }
                    }
                }
                downloadContainer.setVisibility(View.VISIBLE);
                downloadImage.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                // downloadText is looked up on each bind because it is not cached as a field.
                TextView downloadText = convertView.findViewById(R.id.file_name1);
                RelativeLayout.LayoutParams downloadImageLayoutParams =
                        (RelativeLayout.LayoutParams) downloadImage.getLayoutParams();
                LinearLayout.LayoutParams downloadContainerLayoutParams =
                        (LinearLayout.LayoutParams) downloadContainer.getLayoutParams();
                if (!messageFileInfo.isLocal() && messageFileInfo.getThumbnailURL() != null &&
                        !messageFileInfo.getThumbnailURL().startsWith("content://")) {
                    // The container sizes itself to the image.
                    downloadContainerLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    downloadContainerLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    downloadImageLayoutParams.setMargins(0, 0, 0, 0);
                    downloadText.setVisibility(View.GONE);
                    // Display dimensions are computed once from the file's height and width, in
                    // that order, and cached on the file info for later binds.
                    if (messageFileInfo.getThumbnailDimensions() == null) {
                        messageFileInfo.setThumbnailDimensions(ThumbnailUtils.getThumbnailDisplaySizeForChat
                                ((int) messageFileInfo.getHeight(), (int) messageFileInfo.getWidth()));
                    }
                    final ThumbnailUtils.Dimension downDimensions = messageFileInfo.getThumbnailDimensions();


                    // A non-gif reply gets a fixed 220dp square with 4dp side margins. Every other
                    // image uses the cached thumbnail dimensions, including a gif reply, because
                    // this check excludes gifs.
                    if (messageToBind.getLinked_message() != null && !messageFileInfo.getType().equals("gif")) {
                        downloadImageLayoutParams.width = UIUtils.dpToPx(220);
                        downloadImageLayoutParams.height = UIUtils.dpToPx(220);
                        downloadImageLayoutParams.setMargins(UIUtils.dpToPx(4), 0, UIUtils.dpToPx(4), 0);

                    } else {
                        downloadImageLayoutParams.height = downDimensions.getHeight();
                        downloadImageLayoutParams.width = downDimensions.getWidth();
                    }

                    // Every gif gets 4dp side margins, whatever its size came from.
                    if (messageFileInfo.getType().equals("gif")) {
                        downloadImageLayoutParams.setMargins(UIUtils.dpToPx(4), 0, UIUtils.dpToPx(4), 0);
                    }
                    downloadImage.setLayoutParams(downloadImageLayoutParams);
                    // A still image or video loads only its thumbnail and hides the spinner. The
                    // gif path below keeps the spinner for the full load.
                    if (!messageFileInfo.getType().equals("gif")) { // if not a gif just show the thumbnail

                        spinner.setVisibility(View.GONE);

                        if (messageFileInfo.isVideo()) {
                            // enabling small image on the center of the video
                            playOverlay.setVisibility(View.VISIBLE);

                        }

                        FrescoLoader.load(downloadImage, messageFileInfo.getThumbnailURL(), null, 2);

                    } else {
					/* Hierarchy for gif thumb and actual view */
                        // setting the hierarchy for the view
                        downloadImageThumb.setLayoutParams(downloadImageLayoutParams);
                        // The gif view gets 6dp rounded corners, a transparent overlay colour and
                        // FIT_CENTER scaling. downloadImageThumb is given the same layout params
                        // object as downloadImage.
                        float cornerRadius = UnitConversionUtils.dipToPixels(context, 6);
                        RoundingParams thumbRounding = new RoundingParams();
                        thumbRounding.setCornersRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
                        thumbRounding.setOverlayColor(context.getResources().getColor(
                                R.color.transparent));
                        thumbRounding.setRoundAsCircle(false);
                        GenericDraweeHierarchy roundHierarchy = new GenericDraweeHierarchyBuilder(context.
                                getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).
                                setPlaceholderImage(null, ScalingUtils.ScaleType.FIT_CENTER).
                                setRoundingParams(thumbRounding).build();
                        downloadImage.setHierarchy(roundHierarchy);

                        // creating the two image request for actual and thumbnails
                        ImageRequest thumbRequest = ImageRequestBuilder.newBuilderWithSource(
                                Uri.parse(messageFileInfo.getThumbnailURL())).setCacheChoice(
                                ImageRequest.CacheChoice.DEFAULT).build();
                        // thumbRequest is the low-resolution source and downloadRequest is the
                        // full gif. FrescoLoader gets both, along with the spinner, for
                        // downloadImageThumb.
                        ImageRequest downloadRequest = ImageRequestBuilder.newBuilderWithSource(
                                Uri.parse(messageFileInfo.getFileURL())).setCacheChoice(
                                ImageRequest.CacheChoice.DEFAULT).build();
                        FrescoLoader.load(downloadImage, messageFileInfo.getThumbnailURL(), null, 2);
                        // loading the full image over the thumbnail, with the spinner
                        FrescoLoader.load(downloadImageThumb, downloadRequest, thumbRequest, spinner);
                    }

                } else {
                    // No remote thumbnail: the message is shown either as a voice note player or
                    // as a file icon with its name.
                    if (messageToBind.getFileInfo() != null && messageToBind.getFileInfo().is_voice()) {
                        // The voice note view gets the message, duration, file info, chat and play
                        // interface. The text, the delete frame and the file container are then
                        // hidden so only the player shows.
                        voice_note_layout.setMessage(messageToBind);
                        voice_note_layout.setVisibility(View.VISIBLE);
                        voice_note_layout.setIsRightRow(false);
                        voice_note_layout.setDurationText(messageToBind.getFileInfo().getDuration().toString());
                        voice_note_layout.setMMessageFileInfo(messageFileInfo);
                        voice_note_layout.setIdChat(chat.getChatId());
                        voice_note_layout.setChat(chat);
                        voice_note_layout.setVoiceNotePlayInterface(voiceNotePlayInterface);
                        voice_note_layout.disableEnablePlayerButton(true);
                        voice_note_layout.disableEnableSeekButton(true);

                        delete_message_frame_layout.setVisibility(View.GONE);
                        downloadContainer.setVisibility(View.GONE);
                        message.setVisibility(View.GONE);
                    } else {
                        LinearLayout.LayoutParams replyLaoutParams = (LinearLayout.LayoutParams) replyLayout.getLayoutParams();

                        // A file that is a reply uses a 220x160dp container, and the reply preview
                        // is set to the same 220dp width. Other files use the cached fixed
                        // container size.
                        if (messageToBind.getLinked_message() != null) {
                            downloadContainerLayoutParams.height = UIUtils.dpToPx(160);
                            downloadContainerLayoutParams.width = UIUtils.dpToPx(220);
                            replyLaoutParams.width = UIUtils.dpToPx(220);
                            replyLayout.setLayoutParams(replyLaoutParams);

                        } else {
                            downloadContainerLayoutParams.height = chat_window_image_download_container_height_fixed;
                            downloadContainerLayoutParams.width = chat_window_image_download_container_width_fixed;

                        }
                        downloadImageLayoutParams.leftMargin =
                                chat_window_image_download_left_margin;
                        downloadImageLayoutParams.topMargin =
                                chat_window_image_download_top_margin;
                        downloadImageLayoutParams.height = chat_window_image_download_size;
                        downloadImageLayoutParams.width = chat_window_image_download_size;
                        downloadText.setVisibility(View.VISIBLE);

                        // The shortened name is computed lazily. generateFileDisplayName shows the
                        // full name first and stores the short form on the file info after layout,
                        // so later binds take the else path.
                        if (messageFileInfo.getFileDisplayName() == null) {
                            generateFileDisplayName(messageToBind, downloadText);
                        } else {
                            downloadText.setText(messageFileInfo.getFileDisplayName());
                        }
                        FrescoLoader.loadFileIcon(messageFileInfo.getType(), context,
                                messageFileInfo.getThumbnailName(), chat.getChatId(),
                                downloadImage, messageFileInfo.getFormat(), null, null, true);
                    }
                }
                downloadContainer.setLayoutParams(downloadContainerLayoutParams);
                // Tap routing: a format containing "image" (any case) opens
                // chatFileLoader.openImage with the recorded rectangle. A video or audio file
                // opens VideoViewFragmentExo inside a GalleryOverlayFragment. Any other file goes
                // to openPdfFragment, after a storage permission check.
                downloadContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mPosition = position;
                        if (mPosition == -1 && chat.isSearch() && chat.getSearchInfo().getMessages().contains(messageToBind)) {
                            mPosition = chat.getSearchInfo().getMessages().indexOf(messageToBind);
                        }
                        if (messageFileInfo.getFormat() != null &&
                                messageFileInfo.getFormat().toLowerCase().contains("image")) {
                            messageFileInfo.getDisplayProperties().setPositionData(UIUtils.getViewPositionsData(downloadImage));
                            chatFileLoader.openImage(chat.getChatId(),
                                    Long.toString(messageFileInfo.getFileId()),
                                    messageFileInfo.getThumbnailName(),
                                    messageFileInfo.getOriginalName(),
                                    messageFileInfo.getDisplayProperties().getPositionData(), mPosition);
                        } else if (messageFileInfo.isVideo() || messageFileInfo.isAudio()) {
                            String srcPath = FileUtils.getFilePath(chat.getChatId(), messageFileInfo.getOriginalName(), 6);
                            String videoPath = FileUtils.generateConvertedVideoURL(chat.getChatId(), messageFileInfo.getOriginalName(), null, messageFileInfo.getType());
                            VideoViewFragmentExo videoViewFragment = VideoViewFragmentExo.newInstance(videoPath, "Chat");
                            GalleryOverlayFragment overlayFragment = new GalleryOverlayFragment();
                            overlayFragment.setData(videoViewFragment, messageFileInfo, chat);
                            ConvoMain.addAndShowFragmentInCurrentTab(overlayFragment);

                        } else {
                            if (PermissionUtils.hasStoragePermission(context)) {
                                openPdfFragment(messageFileInfo, messageToBind.getMessageId());
                            } else {
                                // The listener and the pending file are stored before the request
                                // is made, so the result callback can find both.
                                ConvoMain.context.addPermissionListener(permissionListener);
                                pdfMessageFileInfo = messageFileInfo;
                                ActivityCompat.requestPermissions((Activity) context
                                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);


                            }
                        }
                    }

                });
                // The long press reports the index in chat.getMessages(), or the search-list index
                // when the message is missing from the chat and a search is active, just like the
                // text long press above.
                downloadContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mPosition = chat.getMessages().indexOf(messageToBind);
                        if (mPosition == -1 && chat.isSearch() && chat.getSearchInfo().getMessages().contains(messageToBind)) {
                            mPosition = chat.getSearchInfo().getMessages().indexOf(messageToBind);
                        } else if (mPosition == -1 && !chat.isSearch()) {
                            mPosition = chat.getMessages().indexOf(messageToBind);
                        }

                        chatFileLoader.showOptions(messageToBind, messageFileInfo, mPosition, v);
                        return true;
                    }

                });
                // File rows never show the text view, whatever earlier steps set.
                message.setVisibility(View.GONE);
            } else {
                // A text message gets the highlighted grey background when it is the search hit or
                // matches highlightedSeqNo, and the plain grey background otherwise.
                if ((isSearchEnabled && messageToBind.getSequenceNumber() == seqNumber) || (highlightedSeqNo != -1L
                        && messageToBind.getSequenceNumber() == highlightedSeqNo)) {
                    msgViewWrapper.setBackgroundResource(R.drawable.chat_grey_bg_highlighted);
                } else {
                    msgViewWrapper.setBackgroundResource(R.drawable.chat_grey_bg);
                }
                downloadContainer.setVisibility(View.GONE);
                // The text and delete frame are shown again only for a non-emoji message with no
                // file info.
                if (!messageToBind.isEmojiOnlyMessage() && messageToBind.getFileInfo() == null) {
                    message.setVisibility(View.VISIBLE);
                    delete_message_frame_layout.setVisibility(View.VISIBLE);

                }

            }

        } else {
            // Non-regular and system messages show no avatar, message time or seen indicators. The
            // system chain below decides what takes their place.
            pic_left.setVisibility(View.GONE);
            messageTimestampTextView.setVisibility(View.GONE);
            seenStatusTextView.setVisibility(View.GONE);
            seenParticipantViewGroup.setVisibility(View.GONE);
        }


        // The sender name appears only on the first message of a run in a group chat, for
        // non-system messages whose sender is a known participant. The chunk block later hides it
        // again.
        if (isFirstFromUser && chat.getChatType().equals(Chat.ChatType.KChatTypeGroup) && !messageToBind.isSystem() && chat.getParticipants() != null &&
                chat.getParticipants().get(messageToBind.getSenderId()) != null) {
            final String senderName = chat.getParticipants().get(messageToBind.getSenderId()).getName();
            senderNameTV.setText(senderName);
            senderNameTV.setVisibility(View.VISIBLE);
        } else {
            senderNameTV.setVisibility(View.GONE);
        }

        // In P2P chats, binding a message counts as reading it, as checkUnreadChat shows.
        if (chat.getChatType() == Chat.ChatType.KChatTypeP2P) {
            checkUnreadChat(chat, messageToBind);
        }

        // The system variants are checked in order: title rename, left, invite, other system
        // messages except codes 502 and 501, and those two codes. Anything else is a regular
        // message and hides the system container.
        if (messageToBind.getMessageType() == ChatMessage.MessageType.KMessageTypeChatTitleUpdate) {
            setUpSystemMessage();
            String msgPrefix = getMsgPrefix(userManager);
            systemMsg.setText(context.getString(R.string.msg_chat_title_rename, msgPrefix,
                    messageToBind.getHtmlParsedMessageText()));
        } else if (messageToBind.getMessageType() == ChatMessage.MessageType.KMessageTypeLeft) {
            setUpSystemMessage();
            // The text is the you-left string when this user sent the message. Otherwise the
            // sender's display name is used, and only when UserManager knows the sender.
            if (messageToBind.getSenderId().equals(chat.getThisUser().getUserId())) {
                systemMsg.setText(R.string.msg_you_left);
            } else {
                User currentUser = userManager.getUserFromId(messageToBind.getSenderId());
                if (currentUser != null) {
                    systemMsg.setText(context.getString(R.string.msg_user_left, currentUser.getDisplayName()));
                }
            }
        } else if (messageToBind.getMessageType() == ChatMessage.MessageType.KMessageTypeInvite) {
            setUpSystemMessage();
            String inviteMsg = XMPPUtils.getInvitationStringForUi(chat, messageToBind, userManager);
            Log.d("SmsRowLeft:", inviteMsg);
            systemMsg.setText(inviteMsg);
        } else if (messageToBind.isSystem() && messageToBind.getSystemMessage() != 502
                && messageToBind.getSystemMessage() != 501) {
            setUpSystemMessage();
            systemMsg.setText(messageToBind.getHtmlParsedMessageText());
            dateSystemMsgTV.setVisibility(View.VISIBLE);
            dateSystemMsgTV.setText(messageToBind.getParsedTimestamp() + "");
        } else if ((messageToBind.getSystemMessage() == 502 ||
                messageToBind.getSystemMessage() == 501
        ) && messageToBind.isSystem()) {
            // For these two codes the row shows nothing. The day-header block just below can still
            // show timeStampContainer when showDayTimeStamp is true.
            hideCallSystemMsgs();
        } else {
            if (!messageToBind.isEmojiOnlyMessage() && messageToBind.getFileInfo() == null) {
                message.setVisibility(View.VISIBLE);
                delete_message_frame_layout.setVisibility(View.VISIBLE);
            }
            systemMsgContainer.setVisibility(View.GONE);
        }

        if (showDayTimeStamp) {
            timeStampContainer.setVisibility(View.VISIBLE);
            timeStamp.setText(messageToBind.getParsedTimeStampForMessageDayWiseTime());
        } else {
            timeStampContainer.setVisibility(View.GONE);
        }

        // For a regular message with showChunk set, the chunk container replaces the day header,
        // the system line and the sender name. Tapping it asks the loader for messages at this
        // position.
        if (showChunk && messageToBind.getMessageType() == ChatMessage.MessageType
                .KMessageTypeMessage) {
            timeStampContainer.setVisibility(View.GONE);
            systemMsgContainer.setVisibility(View.GONE);
            chunkCotainer.setVisibility(View.VISIBLE);
            senderNameTV.setVisibility(View.GONE);

            chunkCotainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatSearchMoreMessagesLoader.loadMoreMessagesSearched(position, -1);

                }
            });
        } else {
            chunkCotainer.setVisibility(View.GONE);
        }
        final Runnable showOptionsActionSheet = new Runnable() {
            @Override
            public void run() {
                chatFileLoader.showOptions(chatMessage, chatMessage.getFileInfo(), position, longPressedView);
            }
        };

        final ChatManager chatManager = ConvoInstanceFactory.getInstance().getChatManager();

        // Tapping the reply preview tells every registered ChatOptionsCallback to highlight the
        // linked message at this row's position.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ChatOptionsCallback currentCallback : chatManager.getChatOptionsCallbacks()) {
                    currentCallback.onHighlightMessage(position, chatMessage.getLinked_message());
                }

            }
        });
        // A non-reply, non-deleted emoji-only message gets a white rounded background and no
        // timestamp. This replaces the background chosen above.
        if (chatMessage.getLinked_message() == null && chatMessage.isEmojiOnlyMessage() &&
                chatMessage.getIs_deleted() != null && chatMessage.getIs_deleted().equals("0")) {
            msgViewWrapper.setBackgroundResource(R.drawable.white_rounded_corners);
            messageTimestampTextView.setVisibility(View.GONE);
        }
        // Passes true with the same condition that shows the bottom load-more button, and false
        // otherwise.
        if (chat.getSearchInfo() != null && chat.isSearch()
                && messageToBind.getSequenceNumber() < chat.getLastMessageSequenceNumber()
                && position == (count - 1)) {
            chatSearchMoreMessagesLoader.loadMoreGone(true);
        } else {
            chatSearchMoreMessagesLoader.loadMoreGone(false);

        }

        // A deleted flag of "2" shows the deleted state: the icon, the deleted text when it is
        // non-empty, dark gray italic text, a smaller font and no left padding. The else branch
        // puts back black text, the largest font and 8dp left padding, because the holder may last
        // have shown a deleted message.
        if ((messageToBind.getIs_deleted() != null) && (messageToBind.getIs_deleted().equals("2"))) {
            message.setVisibility(View.VISIBLE);
            delete_message_frame_layout.setVisibility(View.VISIBLE);
            delete_icon_with_message.setVisibility(View.VISIBLE);
            if (messageToBind.getDeletedText() != null && !messageToBind.getDeletedText().equals("")) {
                message.setText(messageToBind.getDeletedText());
            }
            message.setTextColor(context.getResources().getColor(R.color.dark_gray));
            StylesConfig.applyRegularFont(message);
            message.setTypeface(FontsUtil.openSansItalic);
            voice_note_layout.setVisibility(View.GONE);
            message.setPadding(UIUtils.dpToPx(0), UIUtils.dpToPx(4), UIUtils.dpToPx(8),
                    UIUtils.dpToPx(4));
        } else {
            delete_icon_with_message.setVisibility(View.GONE);
            message.setTextColor(context.getResources().getColor(R.color.black));
            StylesConfig.applyRegularLargestFont(message);
            message.setPadding(UIUtils.dpToPx(8), UIUtils.dpToPx(4), UIUtils.dpToPx(8),
                    UIUtils.dpToPx(4));
        }

        // Next to a voice note that is not deleted, the avatar is centred vertically with an 8dp
        // bottom margin. Every other row aligns it to the bottom with no margin.
        if (chatMessage.getFileInfo()!=null&&chatMessage.getFileInfo().is_voice() &&
         !"2".equals(messageToBind.getIs_deleted())){
            LinearLayout.LayoutParams paramdsds = (LinearLayout.LayoutParams) pic_left.getLayoutParams();
            paramdsds.gravity = Gravity.CENTER_VERTICAL;
            paramdsds.bottomMargin = UIUtils.dpToPx(8);

            pic_left.setLayoutParams(paramdsds);

        }else {
            LinearLayout.LayoutParams paramdsds = (LinearLayout.LayoutParams) pic_left.getLayoutParams();
            paramdsds.gravity = Gravity.BOTTOM;
            paramdsds.bottomMargin = UIUtils.dpToPx(0);
            pic_left.setLayoutParams(paramdsds);

        }

        // Final voice-note rule: the player stays visible only for a message whose file is a voice
        // note. While the player is visible, the text view is always hidden.
        if (chatMessage.getFileInfo()==null || (chatMessage.getFileInfo()!=null 
        && (! chatMessage.getFileInfo().is_voice()))){
            voice_note_layout.setVisibility(View.GONE);
        }
        if (voice_note_layout.getVisibility()==View.VISIBLE){
            message.setVisibility(View.GONE);
        }

        return convertView;


    }


    /**
     * Shows two options for a user. Index 0 starts a private reply to the user, and index 1
     * applies the same user filter as a tap on the avatar in a two-participant chat.
     */
    private void showDialog(Context context, User u) {
        final String[] options = {"Send message", "View profile"};
        ConvoOptionsDialog dialog = new ConvoOptionsDialog(context);
        dialog.setTypeface(FontsUtil.openSansReg);

        dialog.setItems(options, which -> {
            switch (which) {
                case 0:
                    ChatWindowFragment.replyPrivately(u.getUserId(), "", -1, null);
                    break;
                case 1:
                    ConvoMain.applyFilter(u);
                    break;

            }
        });

        dialog.show();
    }

    /**
     * Returns the you-prefix string when this user sent the bound message, the sender's display
     * name when UserManager knows the sender, and an empty string otherwise.
     */
    private String getMsgPrefix(UserManager userManager) {
        String result;
        if (chatMessage.getSenderId().equals(chat.getThisUser().getUserId())) {
            result = context.getString(R.string.you_prefix);
        } else {
            User chatMessageSender = userManager.getUserFromId(chatMessage.getSenderId());
            result = chatMessageSender != null ? chatMessageSender.getDisplayName() : "";
        }
        return result;
    }

    /**
     * Hides the whole message row, including the file container, text and sender name, and shows
     * only the system-message container.
     */
    private void setUpSystemMessage() {
        downloadContainer.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        senderNameTV.setVisibility(View.GONE);
        smsRowContainer.setVisibility(View.GONE);
        systemMsgContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the full file name at once, then posts a Runnable so the measuring runs after layout,
     * when measureText and getLayout have real values. Only a name wider than twice
     * chat_window_file_name_textview_width is shortened and stored as the display name. The return
     * value is read at call time, before the posted work runs.
     */
    private String generateFileDisplayName(final ChatMessage chatMessage, final TextView textView) {
        final String fileName = chatMessage.getFileInfo().getName();
        textView.setText(fileName);
        textView.post(new Runnable() {
            @Override
            public void run() {
                float linkTextViewTextSize = textView.getPaint().measureText(textView.getText().
                        toString());
                if (linkTextViewTextSize > chat_window_file_name_textview_width * 2) {

                    // A name with a dot is cut down to "..." plus the text after its last dot.
                    // For example, "report.final.pdf" gives "...pdf". A name without a dot is
                    // ellipsized at the end instead.
                    if (fileName.contains(".")) {
                        String newFileName = "..." + fileName.substring(fileName.lastIndexOf('.') + 1);
                        // The text is cut to fit two lines, with the "..." plus extension string
                        // placed at the end.
                        chatMessage.getFileInfo().setFileDisplayName(
                                makeTextViewResizable(textView, 2, newFileName));
                        textView.setText(chatMessage.getFileInfo().getFileDisplayName());
                    } else {
                        // A name without a dot only gets end ellipsizing. No display name is
                        // stored, so the next bind measures the name again.
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        });
        return chatMessage.getFileInfo().getFileDisplayName();
    }

    public String makeTextViewResizable(final TextView tv, final int maxLine, final String expandText) {
        String text = "";
        if (maxLine <= 0) {
            int lineEndIndex = tv.getLayout().getLineEnd(0);
            text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + expandText;
        } else if (tv.getLineCount() >= maxLine) {
            int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
            if ((lineEndIndex - expandText.length() - 2) > 0)
                text = tv.getText().subSequence(0, lineEndIndex - expandText.length() - 2) + expandText;
        }
        return text;
    }

    /**
     * Looks up each child view once and applies fonts, colours, link colour and the shared
     * movement method. It also sets the starting visibilities that bindValues later changes. Group
     * chats get a click listener on the seen-participants group. applyStyles runs last, so its
     * font sizes override anything set here.
     */
    public void initializeViews(Context context, ConvoLinkMovementMethod convoLinkMovementMethod) {
        emojiOnlyMessage = convertView.findViewById(R.id.emoji_only_message);
        delete_icon_with_message = convertView.findViewById(R.id.delete_icon_with_message);
        message = convertView.findViewById(R.id.message_text);
        message.setTypeface(FontsUtil.openSansReg);
        message.setTextColor(context.getResources().getColor(R.color.black));
        message.setMovementMethod(convoLinkMovementMethod);
        message.setLinkTextColor(ThemeUtil.getThemeColor(context));
        replyIV = convertView.findViewById(R.id.messageIV);
        replyMessageTV = convertView.findViewById(R.id.msgTV);
        replyMessageTV.setLinkTextColor(ThemeUtil.getThemeColor(context));

        nameTV = convertView.findViewById(R.id.nameTV);
        cameraIcon = convertView.findViewById(R.id.cameraIcon);
        replyLayout = convertView.findViewById(R.id.replyLayout);
        card_view = convertView.findViewById(R.id.card_view);
        messageLL = convertView.findViewById(R.id.messageLL);
        lineView = convertView.findViewById(R.id.lineView);
        dateSystemMsgTV = (TextView) convertView.
                findViewById(R.id.dateSystemMsgTV);
        dateSystemMsgTV.setTypeface(FontsUtil.openSansReg);
        messageTimestampTextView = convertView.findViewById(R.id.time);
        messageTimestampTextView.setTypeface(FontsUtil.openSansReg);
        pic_left = convertView.findViewById(R.id.chat_pic_left);
        delete_checkbox = convertView.findViewById(R.id.delete_checkbox);
        // Sets the avatar's drawee hierarchy once, using FIT_CENTER scaling.
        FrescoLoader.setHierarchy(pic_left, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
        senderNameTV = convertView.findViewById(R.id.sender_name_tv);
        senderNameTV.setTypeface(FontsUtil.openSansReg);
        systemMsg = convertView.findViewById(R.id.chatleft_msg);
        systemMsg.setTypeface(FontsUtil.openSansReg);
        systemMsg.setClickable(true);
        systemMsg.setLinksClickable(true);
        systemMsg.setMovementMethod(convoLinkMovementMethod);
        systemMsg.setLinkTextColor(ThemeUtil.getThemeColor(context));
        timeStamp = convertView.findViewById(R.id.timeStamp);
        timeStamp.setTypeface(FontsUtil.openSansReg);
        timeStamp.setTextColor(ContextCompat.getColor(context, R.color.body_text_datetime));
        smsRowContainer = convertView.findViewById(R.id.smsrow_container);
        timeStampContainer = convertView.findViewById(R.id.timestamp_container);
        systemMsgContainer = convertView.findViewById(R.id.chatleft_container);
        chunkCotainer = convertView.findViewById(R.id.chunk_container);
        searchMoreMessagesTop = convertView.findViewById(R.id.chat_window_search_load_more_messages_top);
        searchMoreMessagesBottom = convertView.findViewById(R.id.chat_window_search_load_more_messages_bottom);
        downloadImage = convertView.findViewById(R.id.downloadImage);
        downloadImageThumb = convertView.findViewById(R.id.downloadImageThumb);
        playOverlay = convertView.findViewById(R.id.playOverlay);
        spinner = convertView.findViewById(R.id.chat_spinner_left);
        downloadContainer = convertView.findViewById(R.id.imagedownloadcontainer);
        msgViewWrapper = convertView.findViewById(R.id.msg_view_wrapper);

        // The seen-participant child views are collected once here and reused by every bind.
        seenParticipantViewGroup = SeenParticipantsViewHandler.findViewGroup(convertView);
        seenParticipantsContainer = SeenParticipantsViewHandler.getAllChildren(seenParticipantViewGroup);
        seenStatusTextView = convertView.findViewById(R.id.seen_status);
        seenStatusTextView.setTypeface(FontsUtil.openSansReg);
        seenStatusTextView.setVisibility(View.GONE);
        voice_note_layout = convertView.findViewById(R.id.voice_note_layout);
        voice_note_layout.setVisibility(View.GONE);
        delete_message_frame_layout = convertView.findViewById(R.id.delete_message_frame_layout);
        delete_message_frame_layout.setVisibility(View.VISIBLE);
        downloadContainer.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        messageLL.setVisibility(View.VISIBLE);


        if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {
            SeenParticipantsViewHandler.setClickListener(seenParticipantViewGroup, chat);
        }

        applyStyles();


    }

    /**
     * Marks the message read through ChatManager when its sequence number is above this user's
     * last-seen sequence number. If this user is not among the participants, last-seen stays 0, so
     * any message with a positive sequence number is marked. For example, last seen 10 and message
     * 12 calls messageRead, while message 10 does not.
     */
    public void checkUnreadChat(Chat chat, ChatMessage chatMessage) {
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
        UserManager userManager = instanceFactory.getUserManager();
        long thisUserLastSeenMessageSeqNo = 0;
        ChatParticipant thisUserParticipant = chat.getParticipants().get(
                userManager.getThisUserId());
        if (thisUserParticipant != null) {
            thisUserLastSeenMessageSeqNo = thisUserParticipant.getLastSeenMessageSequenceNumber();
        }
        if (thisUserLastSeenMessageSeqNo < chatMessage.getSequenceNumber()) {
            ChatManager chatManager = instanceFactory.getChatManager();
            chatManager.messageRead(chatMessage, chat);
        }
    }

    private String makeInvitationString(List<String> participantListId, String createdBy) {
        StringBuilder builder = new StringBuilder();
        User creatorUser = getChatUser(createdBy);
        if (creatorUser != null) {
            if (creatorUser != chat.getThisUser()) {
                builder.append(creatorUser.getDisplayName() + " has invited ");
            } else {
                builder.append("You have invited ");
            }
        }

        if (participantListId != null && participantListId.size() > 0) {
            if (participantListId.size() <= 2) {
                for (int i = 0; i < participantListId.size(); i++) {
                    User currentUser = getChatUser(participantListId.get(i));
                    if (currentUser != null) {
                        if (currentUser != chat.getThisUser()) {
                            builder.append(currentUser.getDisplayName());
                        } else {
                            builder.append("you");
                        }
                        if (i + 1 != participantListId.size()) {
                            builder.append(", ");
                        }
                    }
                }
            } else if (participantListId.size() > 2) {
                for (int i = 0; i < 1; i++) {
                    User currentUser = getChatUser(participantListId.get(i));
                    if (currentUser != null) {
                        if (currentUser != chat.getThisUser()) {
                            builder.append(currentUser.getDisplayName());
                        } else {
                            builder.append("You");
                        }
                        builder.append(" and ");
                        builder.append(participantListId.size() - 1);
                        builder.append(" others ");
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * For this user's id, returns the chat's own User object. For any other id, returns what
     * UserManager finds, which may be null.
     */
    public User getChatUser(String userId) {
        if (userId.equals(chat.getThisUser().getUserId())) {
            return chat.getThisUser();
        } else {
            return ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(userId);
        }
    }

    /**
     * Sets font sizes for the text views. The message text size set here is changed again on every
     * bind by the deleted-state block.
     */
    private void applyStyles() {
        StylesConfig.applyRegularLargestFont(message);
        StylesConfig.applyMiniFont(messageTimestampTextView);
        StylesConfig.applySmallFont(timeStamp);
        StylesConfig.applySmallFont(systemMsg);
        StylesConfig.applyRegularFont(searchMoreMessagesTop);
        StylesConfig.applyRegularFont(searchMoreMessagesBottom);
        StylesConfig.applySmallFont(senderNameTV);
        StylesConfig.applySmallFont(nameTV);
        StylesConfig.applyRegularFont(replyMessageTV);
    }

    /**
     * The participant count passed to bindValues as size. A value of 2 makes an avatar tap apply
     * the filter directly instead of opening the options dialog.
     */
    int participantListSize;

    /**
     * Sets the reply colours every time, even when hiding the preview. When shown, the name is
     * "You" for this user, the display name for anyone else UserManager knows, and empty when the
     * sender is unknown. The self check is reached only when UserManager knows the sender.
     */
    private void showReplyView(int visibility, ChatMessage linked_message) {
        UserManager userManager = ConvoInstanceFactory.getInstance().getUserManager();
        replyLayout.setVisibility(visibility);
        card_view.setBackgroundColor(context.getResources().getColor(R.color.reply_from_other_bg));
        nameTV.setTextColor(context.getResources().getColor(R.color.reply__from_other_line_color_sender));
        replyMessageTV.setTextColor(context.getResources().getColor(R.color.reply__from_other_msg_color));
        lineView.setBackgroundColor(context.getResources().getColor(R.color.reply__from_other_line_color_sender));


        if (visibility == View.VISIBLE) {
            if (userManager.getUserFromId(linked_message.getSenderId()) != null) {
                if (linked_message.getSenderId().equals(userManager.getThisUserId())) {
                    nameTV.setText("You");

                } else {
                    nameTV.setText(userManager.getUserFromId(linked_message.
                            getSenderId()).getDisplayName());
                }
            } else {
                nameTV.setText("");
            }

            // The thumbnail and icon are reset, then shown again only for file replies. A voice
            // note shows a tinted mic icon and its formatted duration. A gif, or a file whose type
            // or format is "other", shows the file icon with its type in upper case. Any other
            // file that is not audio, image or video shows the file icon. Audio, images and video
            // show the camera icon. A text reply shows the linked message's parsed text.
            replyIV.setVisibility(View.GONE);
            cameraIcon.setVisibility(View.GONE);
            if (linked_message.getFileInfo() != null) {
                replyIV.setVisibility(View.VISIBLE);
                cameraIcon.setVisibility(View.VISIBLE);
                FrescoLoader.load(replyIV, linked_message.getFileInfo().getThumbnailURL(), null, 0);
                replyMessageTV.setText(linked_message.getFileInfo().getType().toUpperCase());

                if (linked_message.getFileInfo().is_voice()) {
                    cameraIcon.setImageResource(R.drawable.ic_mic_blue_audio);
                    cameraIcon.setColorFilter(ContextCompat.getColor(context, R.color.reply_icon_clr));
                    String time = TimeUtils.millisecondsToTime(linked_message.getFileInfo().getDuration());
                    replyMessageTV.setText(time);
                } else if (linked_message.getFileInfo().getType().equalsIgnoreCase("gif") || linked_message.getFileInfo().getType().toLowerCase().equalsIgnoreCase("other") ||
                        "other".equalsIgnoreCase(linked_message.getFileInfo().getFormat())) {
                    cameraIcon.setImageResource(R.drawable.ic_file_icon);
                    replyMessageTV.setText(linked_message.getFileInfo().getType().toUpperCase());
                } else if (!linked_message.getFileInfo().isAudio() &&
                        !linked_message.getFileInfo().isImage() && !linked_message.getFileInfo().isVideo()) {
                    cameraIcon.setImageResource(R.drawable.ic_file_icon);
                } else {
                    cameraIcon.setImageResource(R.drawable.camera_gray);
                }
            } else {
                replyMessageTV.setText(linked_message.getHtmlParsedMessageText());
            }
        }
    }

    /**
     * Hides the message row, the day header and the system container together.
     */
    private void hideCallSystemMsgs() {
        smsRowContainer.setVisibility(View.GONE);
        timeStampContainer.setVisibility(View.GONE);
        systemMsgContainer.setVisibility(View.GONE);
    }


    /**
     * Despite its name, returns whether the message at this position is eligible. A negative
     * position gives true. A null, system or "2"-deleted message gives false, as does a P2P chat
     * whose other user is known but removed or not accessible. A group chat that this user has
     * left also gives false. The message is read from the search results list during a search and
     * from the chat's list otherwise. A position at or past the list size throws from List.get.
     */
    public boolean getChatMessage(int position) {
        if (position < 0) {
            return true;
        }
        ChatMessage chatMessage;
        if (chat.isSearch()) {
            chatMessage = chat.getSearchInfo().getMessages().get(position);
        } else {
            chatMessage = chat.getMessages().get(position);
        }
        if (chatMessage == null || chatMessage.isSystem() || "2".equals(chatMessage.getIs_deleted()) ||
                (chat.isP2PChat() && ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(
                        chat.getOtherParticipant().getUserId()) != null
                        && (ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(
                        chat.getOtherParticipant().getUserId()).isRemovedUser()
                        || (!ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(
                        chat.getOtherParticipant().getUserId()).isAccessible())))) {
            return false;
        } else {
            // Only checked for chats that are not P2P. The participant status decides whether this
            // user has left.
            if (!chat.isP2PChat() && chat.participantForId(chat.getThisUser().getUserId()).getStatus()
                    == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
                return false;
            } else {
                return true;
            }
        }
    }


}
