/*
 * Binds one right-aligned chat row inside a RecyclerView. It covers text, emoji-only text, file,
 * image, GIF and video uploads, voice notes, system notices, reply previews, seen-by avatars,
 * delete selection and the search "load more" links. The constructor resolves every child view
 * once through initializeViews and caches pixel sizes through initConstants. The adapter then
 * calls bindValues for each position. bindValues stores that bind's message and flags in fields,
 * which its click listeners, getItemPosition and openPdfFragment read later. Because views are
 * recycled, every bind resets visibility, sizes and backgrounds before choosing a branch by
 * message type and file info.
 */
package com.synodor.android.ui.binders;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.managers.FileUploadManager;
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
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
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

import org.jsoup.helper.StringUtil;

/**
 * renders sms sent by user
 */

public class SmsRowRight extends RecyclerView.ViewHolder {

    /**
     * Main text view; besides normal text it also shows the deleted-message text, with a different
     * colour, font and padding, at the end of bindValues.
     */
    TextView message;
    TextView messageTimestampTextView;
    TextView emojiOnlyMessage;
    TextView nameTV;
    TextView replyMessageTV;
    SimpleDraweeView replyIV;
    /**
     * Avatar views collected from the seen-participants group; bindValues passes one less than
     * this list's size as the maximum count to display.
     */
    List<SimpleDraweeView> seenParticipantsContainer;
    ImageView failedImageView;
    TextView seenStatusTextView;
    ViewGroup seenParticipantViewGroup;
    /**
     * Bubble row for ordinary messages; setUpSystemMessage and hideCallSystemMsgs hide it, and
     * closeOthersWhenTextMsgRcvd shows it again.
     */
    ConstraintLayout smsRow;
    LinearLayout card_view;
    ImageView delete_icon_with_message;
    /**
     * Selection box for delete mode; bindValues installs a fresh change listener on each bind
     * before restoring its checked state, so the listener always refers to the current message.
     */
    CheckBox delete_checkbox;
    private boolean showDayTimeStamp = false;
    ImageView cameraIcon;
    View replyLayout;
    View textMessageContainer;
    LinearLayout mainLL;
    TextView timeStamp;
    /**
     * Chat this holder belongs to, fixed at construction; initializeViews reads its type, so it
     * must be assigned before views are initialised.
     */
    private Chat chat;
    /**
     * Must be an Activity when a storage permission request is made, because the file click
     * handler casts it for ActivityCompat.requestPermissions.
     */
    private Context context;
    boolean isLast;
    boolean isFirst;
    boolean showChunk;
    RelativeLayout imageUploadContainer;
    LinearLayout msgViewWrapper;
    SimpleDraweeView uploadedImage;
    SimpleDraweeView uploadedImageThumb;
    ProgressBar spinner;
    TextView filename;
    RelativeLayout progressBarContainer;
    ProgressBar progressBar;
    View crossBtn;
    View blurView;

    RelativeLayout timeStampContainer;
    RelativeLayout systemMsgContainer;
    TextView systemMsg;
    TextView dateSystemMsgTV;
    RelativeLayout chunkContainer;
    View playOverlay;
    ChatVoiceMessageView chatVoiceMessageView;
    TextView searchMoreMessagesTop;
    TextView searchMoreMessagesBottom;
    VelocityTracker mVelocityTracker = null;
    /**
     * Adapter position of the latest bind, -1 until bindValues runs; passed on to the gallery when
     * a document opens.
     */
    int mPosition = -1;
    private final int THUMBNAIL_RESET_DELAY = 10000;
    View lineView;
    /**
     * Voice notes are drawn at this alpha, with play and seek disabled, until their upload status
     * reaches success.
     */
    private static final float alphaBlurred = 0.5f;
    private static final float alphaNonBlurred = 1.0f;
    /**
     * Guard so initConstants reads the dimension resources only once per holder.
     */
    private boolean constantsInitialized = false;
    /**
     * Pixel sizes read once from dimension resources by initConstants; bindValues uses them for
     * the fixed file-icon container, the icon size, the filename width limit and the bottom
     * load-more margin.
     */
    private int chat_window_progress_bar_container_bottom_margin_image;
    private int chat_window_image_upload_container_height_fixed;
    private int chat_window_image_upload_container_width_fixed;
    private int chat_window_image_upload_left_margin;
    private int chat_window_image_upload_top_margin;
    private int chat_window_file_name_textview_width;
    private int chat_window_search_bottom_load_more_bottom_margin_high;
    private int chat_window_search_bottom_load_more_bottom_margin_low;
    private int chat_window_image_upload_size;
    /**
     * Total row count passed in on each bind; a position equal to count - 1 marks the last row,
     * which is where the bottom load-more link can appear.
     */
    int count;
    private int chat_window_time_margin_image;
    boolean isNewMessagesBtnDiaplayed;
    boolean isNextMine;
    /**
     * Fetched on every bind, so it stays null until the first bindValues; the cancel button and
     * the retry dialog check it for null for that reason.
     */
    private ChatManager chatManager;
    private int _xDelta;
    private int _yDelta;
    /**
     * File waiting on the storage-permission result; set just before the permission request and
     * read by permissionListener when the result arrives.
     */
    private MessageFileInfo pdfMessageFileInfo = null;
    ChatWindowFragment.ChatFileLoader chatFileLoader;
    /**
     * Message of the latest bind; listeners created during that bind, getItemPosition,
     * getMsgPrefix and openPdfFragment all read it, so they reflect whatever was bound last.
     */
    private ChatMessage chatMessage;
    /**
     * Root view of the row; its background colour doubles as the visual cue for delete selection
     * (light grey) versus normal (transparent).
     */
    View convertView;
    /**
     * Sequence number of a message to highlight, or -1 for none, as the checks in bindValues treat
     * it.
     */
    long highlightedSeqNo;
    int participantListSize;
    private final ChatWindowFragment.VoiceNotePlayInterface voiceNotePlayInterface;
    ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader;
    ConvoLinkMovementMethod convoLinkMovementMethod;
    View longPressedView;
    long seqNumber;
    boolean isSearchEnabled;
    /**
     * Registered with the main activity only when a non-image, non-video file is tapped without
     * storage permission; it completes that tap once the user answers.
     */
    private PermissionListener permissionListener;
    boolean isDeleteClick;



    /**
     * Stores collaborators, resolves views, builds the permission listener, then loads dimension
     * constants. convertView and chat are assigned before initializeViews because that method
     * searches convertView and reads the chat type.
     */
    public SmsRowRight(View row, Context context, Chat chat, ConvoLinkMovementMethod convoLinkMovementMethod, ChatWindowFragment.ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader, ChatWindowFragment.ChatFileLoader chatFileLoader, ChatWindowFragment.VoiceNotePlayInterface voiceNotePlayInterface) {
        super(row);
        this.context = context;
        this.chat = chat;
        this.convoLinkMovementMethod = convoLinkMovementMethod;
        this.chatSearchMoreMessagesLoader = chatSearchMoreMessagesLoader;
        this.chatFileLoader = chatFileLoader;
        this.convertView = row;
        initializeViews(context, convoLinkMovementMethod);
        permissionListener = new PermissionListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Same request code that the file click handler passes to requestPermissions;
                // results for other codes are ignored.
                if (requestCode == 13) {
                    // Opens the pending file only when the first result is granted and the storage
                    // check passes again; otherwise it shows the permission dialog.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.hasStoragePermission(context)) {
                        openPdfFragment(pdfMessageFileInfo);
                    } else {
                        String arrayStore = context.getString(R.string.review_permission_request);
                        String storage = "Storage";
                        // Fills the review-permission template's placeholder with the word
                        // "Storage" before showing the explanation dialog.
                        String formatMessage = String.format(arrayStore, storage);
                        ConvoMain.context.getPermissionDialog(context.getString(R.string.unable_to_attach_media), formatMessage).show();
                    }
                }
            }
        };
        this.voiceNotePlayInterface=voiceNotePlayInterface;
        // constantsInitialized is always false for a new holder, so this call always loads the
        // dimensions here.
        initConstants(this.context);

    }
    /**
     * Opens a non-image, non-video chat file in a GalleryFragment. It reads the chatMessage and
     * mPosition fields, so it shows data from the latest bind. It returns quietly when no file is
     * pending.
     */
    private void openPdfFragment(MessageFileInfo messageFileInfo) {
        if (messageFileInfo == null) return;

        // Records where the row's image sits on screen so the gallery can open from, and close
        // back to, that rectangle.
        messageFileInfo.getDisplayProperties().setPositionData(UIUtils.getViewPositionsData(uploadedImage));

        GalleryFragment blankFragment = new GalleryFragment();
        blankFragment.setFileName(messageFileInfo.getName());
        blankFragment.setUrl("");
        blankFragment.setChatMessage(chatMessage);

        // fallback file used when the note has no file with this id
        ConvoFile convoFile = new ConvoFile();
        convoFile.setName(messageFileInfo.getName());
        convoFile.setFileId(String.valueOf(messageFileInfo.getFileId()));
        // Looks up the feed item whose id is the chat id and treats it as a note, whose file list
        // supplies the full ConvoFile for this attachment.
        NoteResponse noteResponse = (NoteResponse) ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(chat.getChatId());

        // Case-insensitive id match against the message's string file id replaces the fallback; if
        // several files match, the last one wins, and with no match the fallback built above is
        // used.
        for(ConvoFile file : noteResponse.getFiles().getFiles()){
            if(file.getFileId().equalsIgnoreCase(messageFileInfo.getFileIdString() )){
                convoFile=file;
            }
        }
        blankFragment.setOrignalFileName(messageFileInfo.getOriginalName());
        // The rectangle provider returns the same stored position for closing and for any file
        // moved to, regardless of the fileId asked for, and reports no clicked feed item.
        blankFragment.setGalleryData(chat.getChatId(), String.valueOf(messageFileInfo.getFileId()), true, false, FileUtils.thumbnailType.CHAT, messageFileInfo.getDisplayProperties().getPositionData(), false, convoFile, null, false, "25", false, true, new GalleryFragment.PositionRectProvider() {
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
        }, null, false, mPosition);
        ConvoMain.addAndShowFragmentInCurrentTab(blankFragment);
    }

    /**
     * Binds one message into the row and returns the row view. The work runs in a fixed order:
     * store flags and margins, restore delete state, show or hide the reply preview and search
     * links, zero the image sizes, then branch on plain versus system message and on file type,
     * then set seen status, system text, chunk divider, day header, emoji and deleted overrides,
     * and finally the voice-note visibility. Later steps deliberately override earlier ones, so
     * reordering them changes what is shown.
     */
    public View bindValues(final int position, final ChatMessage chatMessage, boolean showDayTimeStamp, boolean showChunkDiv, boolean isSearchEnabled, long seqNumber, boolean isNewMessagesBtnDiaplayed, boolean isNextMsgMine, boolean isDeleteClick, long highlightedSeqNo, boolean isLast, int participantListSize,int count,boolean isDeleteIconClick, boolean isLeft) {
        this.mPosition = position;
        this.chatMessage = chatMessage;
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.showDayTimeStamp = showDayTimeStamp;
        this.showChunk = showChunkDiv;
        this.isSearchEnabled = isSearchEnabled;
        this.seqNumber = seqNumber;
        this.isNewMessagesBtnDiaplayed = isNewMessagesBtnDiaplayed;
        this.isNextMine = isNextMsgMine;
        this.participantListSize = participantListSize;
        this.isDeleteClick = isDeleteClick;
        this.highlightedSeqNo = highlightedSeqNo;
        this.count = count;

        // Managers are fetched on every bind instead of in the constructor; chatManager is also
        // used later by listeners and by the retry dialog.
        chatManager = ConvoInstanceFactory.getInstance(context).getChatManager();
        UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
        mPosition = position;

        {
            //bottom margin is medium for the last text message when the next one is mine, small otherwise
            LinearLayout.LayoutParams paramsNew = (LinearLayout.LayoutParams) smsRow.getLayoutParams();
            if (isLast && chatMessage.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage) {
                if (isNextMsgMine) {

                    int newBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_medium_margin);
                    paramsNew.setMargins(paramsNew.leftMargin, paramsNew.topMargin, paramsNew.rightMargin, newBottomMargin);
                } else {

                    int newBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_small_margin);
                    paramsNew.setMargins(paramsNew.leftMargin, paramsNew.topMargin, paramsNew.rightMargin, newBottomMargin);
                }
            } else {
                int newBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_small_margin);
                paramsNew.setMargins(paramsNew.leftMargin, paramsNew.topMargin, paramsNew.rightMargin, newBottomMargin);

            }
        }

        // Resets views a recycled row may have left visible; only later branches turn the play
        // overlay or the system date back on.
        playOverlay.setVisibility(View.GONE);
        dateSystemMsgTV.setVisibility(View.GONE);

        // Because this listener is installed before setChecked is called below, those setChecked
        // calls run it whenever the state actually changes, which notifies every
        // ChatOptionsCallback of select or unselect for the current message.
        delete_checkbox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the state on the message itself, so it survives recycling and is restored
                // on the next bind.
                chatMessage.setisChecked(isChecked);
                if (isChecked) {
                    for(ChatOptionsCallback chatOptionsCallback : chatManager.getChatOptionsCallbacks()) {
                        // For a row bound with isLeft false the message is flagged for removal
                        // from the delete list and kept transparent; otherwise the row turns light
                        // grey. The callback runs once per registered callback.
                        if(!isLeft){
                            chatMessage.setRemoveFromDeleteList(true);
                            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
                        }else {
                            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.light_grey_bg));
                        }
                        // Reports the message's index in the chat's list, or in the search list,
                        // as computed by getItemPosition, not the adapter position.
                        chatOptionsCallback.onDeleteItmenSelected(getItemPosition(), chatMessage);

                    }
                }else {
                    convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
                    for(ChatOptionsCallback chatOptionsCallback : chatManager.getChatOptionsCallbacks()){
                        chatOptionsCallback.onDeleteItmenUnselected(getItemPosition(), chatMessage);
                    }

                }

            }
        });
        // Restores the stored state; delete mode outside isLeft forces it back to false just
        // below, which notifies callbacks of an unselect if it had been checked.
        delete_checkbox.setChecked(chatMessage.getisChecked());
        if (isDeleteIconClick && isLeft) {
            delete_checkbox.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.light_grey_bg));
        }else
        {
            delete_checkbox.setChecked(false);
            delete_checkbox.setVisibility(View.GONE);
            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
        }
        // Final background decision for this step: grey only when checked, in delete mode, bound
        // as isLeft and the deletion status is present and not "2"; it overrides the colours set
        // just above.
        if (delete_checkbox.isChecked() && isDeleteClick && chatMessage.getIs_deleted() != null && !chatMessage.getIs_deleted().equals("2") && isLeft){
                convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.light_grey_bg));
        }else {
            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
        }

        // The reply preview appears only for a linked message whose deletion status is "0"; in
        // every other case the voice view is hidden as well, and the file branch may show it
        // again.
        if (chatMessage.getLinked_message() != null && chatMessage.getIs_deleted() != null && chatMessage.getIs_deleted().equals("0")) {
            showReplyView(View.VISIBLE, chatMessage.getLinked_message());
        } else {
            showReplyView(View.GONE, chatMessage.getLinked_message());
            chatVoiceMessageView.setVisibility(View.GONE);

        }

        // Top link appears only in search mode on the first row when the message's sequence number
        // is above 1, meaning earlier messages can exist; tapping asks the loader for them with -2
        // as the position.
        if (chat.getSearchInfo() != null && chat.isSearch() && chatMessage.getSequenceNumber() > 1 && position == 0) {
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

        // Bottom link appears only in search mode on the last row when this message is older than
        // the chat's last sequence number; tapping passes -3 to the loader.
        if (chat.getSearchInfo() != null && chat.isSearch() && chatMessage.getSequenceNumber() < chat.getLastMessageSequenceNumber() && position == this.count - 1) {
            searchMoreMessagesBottom.setVisibility(View.VISIBLE);
            // Tells the loader the bottom link is showing; the same condition is evaluated again
            // near the end of bindValues, and that later call is the one that stands.
            chatSearchMoreMessagesLoader.loadMoreGone(true);
            LinearLayout.LayoutParams loadLayoutParams = (LinearLayout.LayoutParams) searchMoreMessagesBottom.getLayoutParams();
            //if newMessagesBtn is displayed set a greater margin
            if (isNewMessagesBtnDiaplayed) {
                loadLayoutParams.bottomMargin = chat_window_search_bottom_load_more_bottom_margin_high;
            } else {
                loadLayoutParams.bottomMargin = chat_window_search_bottom_load_more_bottom_margin_low;
            }
            searchMoreMessagesBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatSearchMoreMessagesLoader.loadMoreMessagesSearched(-3, -1);
                }
            });
        } else {
            searchMoreMessagesBottom.setVisibility(View.GONE);
            chatSearchMoreMessagesLoader.loadMoreGone(false);
        }

        // Image and blur views are collapsed to 0 by 0 on every bind so a recycled row never keeps
        // the previous attachment's size; the file branches below write real sizes into these same
        // params objects.
        RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) uploadedImage.getLayoutParams();
        LinearLayout.LayoutParams replyIVparams = (LinearLayout.LayoutParams) replyLayout.getLayoutParams();
        RelativeLayout.LayoutParams blurViewParams = (RelativeLayout.LayoutParams) blurView.getLayoutParams();

        imageViewParams.height = 0;
        imageViewParams.width = 0;
        blurViewParams.height = 0;
        blurViewParams.width = 0;

        uploadedImage.setLayoutParams(imageViewParams);
        blurView.setLayoutParams(blurViewParams);

        // Covers ordinary, non-system messages, including those that carry a file; system notices
        // and other types take the else branch, which hides the timestamp and status views.
        if (!chatMessage.isSystem() && chatMessage.isTypeMessage()) {
            // Makes the bubble visible and hides the system container, which the file branch below
            // relies on when it checks that container's visibility.
            closeOthersWhenTextMsgRcvd();

            // Long-pressing anywhere on the row opens the message options anchored to the bubble
            // wrapper.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatFileLoader.showOptions(chatMessage, chatMessage.getFileInfo(), getItemPosition(),msgViewWrapper);
                    return true;
                }
            });

            // A tap hides the keyboard and, in delete mode, toggles this row's selection.
            convertView.setOnClickListener(new View.OnClickListener(){


                @Override
                public void onClick(View view) {
                    chatFileLoader.hideKeyBoardIfShown();
                    handleDeleteCheckState(isDeleteIconClick, isLeft);
                }
            });
            message.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    handleDeleteCheckState(isDeleteIconClick, isLeft);
                }
            });
            emojiOnlyMessage.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    handleDeleteCheckState(isDeleteIconClick, isLeft);
                }
            });

            // Long-pressing the text opens the same options anchored to the text view itself.
            message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatFileLoader.showOptions(chatMessage, chatMessage.getFileInfo(),getItemPosition(),v);
                    return true;
                }
            });

            // The same parsed HTML text feeds either the emoji view or the normal text view.
            Spanned messageText = chatMessage.getHtmlParsedMessageText();

            // Only live emoji-only messages, deletion status "0", use the large emoji view; a
            // deleted emoji-only message falls through to the normal text view so its deleted text
            // can be shown.
            if (chatMessage.isEmojiOnlyMessage() && chatMessage.getIs_deleted() != null && chatMessage.getIs_deleted().equals("0")) {
                emojiOnlyMessage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        chatFileLoader.showOptions(chatMessage, null,getItemPosition(),v);
                        return true;
                    }
                });
                emojiOnlyMessage.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                emojiOnlyMessage.setText(messageText);
            } else {
                emojiOnlyMessage.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                message.setText(messageText);
                int hPadding = 1;
                if (!chatMessage.isSystem()) {
                    hPadding = context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_padding_1);
                }
                int vPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.chat_window_text_view_padding_top);
            }

            // A message counts as unsent when it has no sequence number yet (0) and is not being
            // retried; for example, sequence 0 while retrying shows no failed icon.
            boolean unsent = !chatMessage.isRetrying() && chatMessage.getSequenceNumber() == 0;

            if (unsent) {
                failedImageView.setVisibility(View.VISIBLE);
                progressBarContainer.setVisibility(View.GONE);
                // Resets the bar to 10 so a recycled row does not carry over another message's
                // progress.
                progressBar.setProgress(10);
                //for text message that is unsent
                crossBtn.setVisibility(View.GONE);

                //Code for showing retry confirmation dialog
                failedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry dialog opens only while the chat is active; an analytics event
                        // records whether the chat is P2P first.
                        if (chat.isActive()) {
                           MixPanelEventSender.sendTapUnsentChatMessageOption(chat.getChatType() == Chat.ChatType.KChatTypeP2P);
                            resendConfirm(chatMessage);
                        }
                    }
                });
            } else {
                failedImageView.setVisibility(View.GONE);
            }

            messageTimestampTextView.setVisibility(View.VISIBLE);

            String timestamp = chatMessage.getParsedTimestamp();
            messageTimestampTextView.setText(timestamp);
            messageTimestampTextView.setTextColor(ThemeUtil.getTimeStampColor(context));
            MessageFileInfo messageFileInfo = chatMessage.getFileInfo();
            crossBtn.setVisibility(View.GONE);

            // Live file messages use a different timestamp colour, and their blur overlay stays on
            // until the message gets a sequence number; text-only or deleted messages get the
            // theme-tinted blue bubble instead.
            if (messageFileInfo != null && chatMessage.getIs_deleted() != null && chatMessage.getIs_deleted().equals("0")) {
                messageTimestampTextView.setTextColor(context.getResources().getColor(R.color.body_text_2));
                if (chatMessage.getSequenceNumber() > 0) {
                    blurView.setVisibility(View.GONE);
                } else {
                    blurView.setVisibility(View.VISIBLE);
                }
            } else {
                msgViewWrapper.setBackground( ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.chat_blue_bg)));
            }

            // The system container was just hidden by closeOthersWhenTextMsgRcvd, so this branch
            // is taken for any live message with a file.
            if (messageFileInfo != null && systemMsgContainer.getVisibility() == View.GONE
                    && chatMessage.getIs_deleted() != null && chatMessage.getIs_deleted().equals("0")) {
                imageUploadContainer.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);

                // Background priority: the highlighted message first, then the current search hit,
                // then a grey border for non-voice files without a reply, the blue bubble for any
                // reply, and transparent otherwise (a voice note without a reply).
                if (highlightedSeqNo != -1 && chatMessage.getSequenceNumber() == highlightedSeqNo) {
                    msgViewWrapper.setBackgroundResource(R.drawable.chat_blue_bg_highlighted);
                } else if (isSearchEnabled && chatMessage.getSequenceNumber() == seqNumber) {
                    msgViewWrapper.setBackgroundResource(R.drawable.chat_blue_bg_highlighted);
                } else if (!messageFileInfo.is_voice() && chatMessage.getLinked_message() == null) {
                    msgViewWrapper.setBackgroundResource(R.drawable.image_grey_border);
                } else if (chatMessage.getLinked_message() != null) {
                    messageTimestampTextView.setTextColor(ThemeUtil.getTimeStampColor(context));
                    msgViewWrapper.setBackground( ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.chat_blue_bg)));
                } else {
                    msgViewWrapper.setBackgroundResource(R.drawable.transparent);
                }

                // dimension stays null when the thumbnail URL is empty or the file is a box file.
                // The image then keeps the size its layout params already hold.
                ThumbnailUtils.Dimension dimension = null;
                if (!TextUtils.isEmpty(messageFileInfo.getThumbnailURL())
                        && !messageFileInfo.isBoxFile()) {
                    int width = (int) messageFileInfo.getWidth();
                    int height = (int) messageFileInfo.getHeight();

                    // The display size is computed from the file's stored pixel width and height,
                    // saved on the file info, then read back so later code uses the stored value.
                    dimension = ThumbnailUtils.getThumbnailDisplaySizeForChat(height, width);
                    messageFileInfo.setThumbnailDimensions(dimension);
                    dimension = messageFileInfo.getThumbnailDimensions();

                }
                RelativeLayout.LayoutParams progressBarParams = (RelativeLayout.LayoutParams) progressBarContainer.getLayoutParams();
                FrameLayout.LayoutParams imageContainerParams = (FrameLayout.LayoutParams) imageUploadContainer.getLayoutParams();

                // Java binds && before ||, so the icon path is taken when there is no in-memory
                // thumbnail and the file is not a URL file, or when it is neither image nor video,
                // or when it is a box file. Example: a PDF always lands here; a local image with a
                // thumbnail bitmap does not.
                if ((messageFileInfo.getThumbnailImage() == null && !messageFileInfo.isUrlFile()) || !messageFileInfo.isImage() && !messageFileInfo.isVideo() || messageFileInfo.isBoxFile()) {
                    // Voice notes are handed to the voice view with their file info, chat id and
                    // playback interface, then the image container and text are hidden.
                    if (chatMessage.getFileInfo() != null && chatMessage.getFileInfo().is_voice()) {
                        if (messageFileInfo.getStatus() == FileUploadManager.Status.StatusSuccess) {
                            chatVoiceMessageView.setAlpha(alphaNonBlurred);
                            chatVoiceMessageView.disableEnablePlayerButton(true);
                            chatVoiceMessageView.disableEnableSeekButton(true);
                        } else {
                            chatVoiceMessageView.setAlpha(alphaBlurred);
                            chatVoiceMessageView.disableEnablePlayerButton(false);
                            chatVoiceMessageView.disableEnableSeekButton(false);
                        }
                        chatVoiceMessageView.setMessage(chatMessage);
                        chatVoiceMessageView.setIsRightRow(true);
                        chatVoiceMessageView.setVisibility(View.VISIBLE);
                        // Shows the raw duration value as text; the reply preview instead formats
                        // a duration through TimeUtils.
                        chatVoiceMessageView.setDurationText(chatMessage.getFileInfo().getDuration().toString());
                        chatVoiceMessageView.setMMessageFileInfo(messageFileInfo);
                        chatVoiceMessageView.setIdChat(chat.getChatId());
                        chatVoiceMessageView.setVoiceNotePlayInterface(voiceNotePlayInterface);
                        hideAllOtherViews();
                    } else if ((messageFileInfo.isLocal() || messageFileInfo.getThumbnailURL() == null || messageFileInfo.getThumbnailURL().startsWith("content://"))) {
                        filename.setVisibility(View.VISIBLE);
                        if(chatMessage.getLinked_message() != null){

                            // Under a reply the container becomes 220 by 160 dp, and the reply
                            // preview is widened to the same 220 dp so both line up.
                            imageContainerParams.height = UIUtils.dpToPx(160);
                            imageContainerParams.width = UIUtils.dpToPx(220);

                            replyIVparams.width = UIUtils.dpToPx(220);
                            replyLayout.setLayoutParams(replyIVparams);

                        }else {
                            imageContainerParams.height = chat_window_image_upload_container_height_fixed;
                            imageContainerParams.width = chat_window_image_upload_container_width_fixed;
                        }

                        // The icon is a square of the configured upload size, and the blur overlay
                        // copies that size exactly.
                        imageViewParams.height = chat_window_image_upload_size;
                        imageViewParams.width = chat_window_image_upload_size;

                        blurViewParams.height = imageViewParams.height;
                        blurViewParams.width = imageViewParams.width;
                        // The display name is cached on the file info; when it is missing,
                        // generateFileDisplayName sets the raw name now and may shorten it after
                        // layout.
                        if (messageFileInfo.getFileDisplayName() == null) {
                            generateFileDisplayName(chatMessage, filename);
                        } else {
                            filename.setText(messageFileInfo.getFileDisplayName());
                        }

                        if(chatMessage.getLinked_message() != null){
                            filename.setTextColor(ThemeUtil.getTimeStampColor(context));
                        }else {
                            filename.setTextColor(context.getResources().getColor(R.color.chat_file_name_color));
                        }

                        // Clears the thumbnail view so an image from a recycled row does not show
                        // behind the icon.
                        FrescoLoader.load(uploadedImageThumb, (String) null, null, 2);
                        spinner.setVisibility(View.GONE);
                        // With no thumbnail name there is nothing to blur, so the overlay is
                        // hidden even while the message is unsent.
                        if (StringUtil.isBlank(messageFileInfo.getThumbnailName())) {
                            blurView.setVisibility(View.GONE);
                        }
                        // The icon depends on the file type and format; the last two arguments
                        // pass whether the message is a reply and whether it has been sent
                        // (sequence number above 0).
                        FrescoLoader.loadFileIcon(messageFileInfo.getType(), context, messageFileInfo.getThumbnailName(), chat.getChatId(), uploadedImage, messageFileInfo.getFormat(), null, null, chatMessage.getLinked_message() != null, chatMessage.getSequenceNumber() > 0);
                    } else {
                        // Remote thumbnails: the previous image is flushed and the container wraps
                        // its content, so the image's own size decides the bubble size.
                        FrescoLoader.flush(uploadedImage, null, context);
                        filename.setVisibility(View.GONE);
                        imageContainerParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        imageContainerParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        // A non-GIF reply uses a 220 dp square with 4 dp side margins; otherwise
                        // the computed thumbnail size is used, or the zeroed size stays when none
                        // was computed.
                        if(chatMessage.getLinked_message() != null && !messageFileInfo.getType().equals("gif")){
                            imageViewParams.height = UIUtils.dpToPx(220);
                            imageViewParams.width = UIUtils.dpToPx(220);
                            replyIVparams.width = UIUtils.dpToPx(220);
                            imageViewParams.setMargins(UIUtils.dpToPx(4), 0, UIUtils.dpToPx(4), 0);
                        }else {
                            if (dimension != null) {
                                imageViewParams.height = dimension.getHeight();
                                imageViewParams.width = dimension.getWidth();
                            }
                            imageViewParams.setMargins(0, 0, 0, 0);
                        }

                        blurViewParams.height = imageViewParams.height;
                        blurViewParams.width = imageViewParams.width;


                        uploadedImage.setLayoutParams(imageViewParams);
                        blurView.setLayoutParams(blurViewParams);
                        replyLayout.setLayoutParams(replyIVparams);
                        // Non-GIF files load the thumbnail URL straight into the main image, and
                        // videos get the play overlay.
                        if(!messageFileInfo.getType().equals("gif")){
                            FrescoLoader.load(uploadedImageThumb, (String) null, null, 2);
                            spinner.setVisibility(View.GONE);
                            FrescoLoader.load(uploadedImage, messageFileInfo.getThumbnailURL(), null, 2);
                            if (messageFileInfo.isVideo()) {
                                playOverlay.setVisibility(View.VISIBLE);
                            } else if (messageFileInfo.is_voice()) {
                            }

                        }else {

                            if(dimension!=null) {
                                imageViewParams.height = dimension.getHeight();
                                imageViewParams.width = dimension.getWidth();
                            }

                            // The thumbnail view shares the same params object as the main image,
                            // so both occupy the same size.
                            uploadedImageThumb.setLayoutParams(imageViewParams);

                            float cornerRadius = UnitConversionUtils.dipToPixels(context, 6);
                            RoundingParams rounding = new RoundingParams();
                            rounding.setCornersRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
                            rounding.setOverlayColor(context.getResources().getColor(R.color.transparent));
                            rounding.setRoundAsCircle(false);
                            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                                    .setPlaceholderImage(null, ScalingUtils.ScaleType.FIT_CENTER)
                                    .setRoundingParams(rounding)
                                    .build();
                            uploadedImage.setHierarchy(hierarchy);

                            ImageRequest imageRequest1 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(messageFileInfo.getThumbnailURL()))
                                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                                    .build();

                            // The animated GIF is requested from the full file URL, not the
                            // thumbnail URL.
                            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(messageFileInfo.getFileURL()))
                                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                                    .build();
                            uploadedImageThumb.setVisibility(View.VISIBLE);
                            FrescoLoader.load(uploadedImageThumb, messageFileInfo.getThumbnailURL(), null, 2);
                            FrescoLoader.load(uploadedImage, imageRequest, null, spinner);

                        }
                    }
                } else {
                    // Images and videos with an in-memory thumbnail or a URL: the container wraps
                    // content and sizing follows the same reply, computed and GIF rules as above.
                    filename.setVisibility(View.GONE);
                    if (messageFileInfo.isVideo()) {
                        playOverlay.setVisibility(View.VISIBLE);
                    }

                    imageContainerParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    imageContainerParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    if(chatMessage.getLinked_message() != null && !messageFileInfo.getType().equals("gif")){
                        imageViewParams.height = UIUtils.dpToPx(220);
                        imageViewParams.width = UIUtils.dpToPx(220);
                        replyIVparams.width = UIUtils.dpToPx(220);
                        imageViewParams.setMargins(UIUtils.dpToPx(4), 0, UIUtils.dpToPx(4), 0);
                    }else {
                        if (dimension != null) {
                            imageViewParams.height = dimension.getHeight();
                            imageViewParams.width = dimension.getWidth();
                        }
                        imageViewParams.setMargins(0, 0, 0, 0);
                    }

                    //for gifs only
                    if(messageFileInfo.getType().equals("gif")){
                        // GIFs always get 4 dp side margins, whether or not they are replies.
                        imageViewParams.setMargins(UIUtils.dpToPx(4), 0, UIUtils.dpToPx(4), 0);


                    }


                    blurViewParams.height = imageViewParams.height;
                    blurViewParams.width = imageViewParams.width;

                    uploadedImage.setLayoutParams(imageViewParams);
                    uploadedImageThumb.setLayoutParams(imageViewParams);
                    blurView.setLayoutParams(blurViewParams);
                    replyLayout.setLayoutParams(replyIVparams);
                    FrescoLoader.load(uploadedImageThumb, (String) null, null, 2);
                    spinner.setVisibility(View.GONE);
                    // The locally held thumbnail bitmap, if any, serves as placeholder while the
                    // remote image loads and as the image itself during upload.
                    BitmapDrawable bitmapDrawable = null;
                    if (messageFileInfo.getThumbnailImage() != null) {
                        bitmapDrawable = new BitmapDrawable(context.getResources(), messageFileInfo.getThumbnailImage());
                    }
                    FrescoLoader.flush(uploadedImage, bitmapDrawable, context);

                    // After a successful upload the image is loaded from the server, using the
                    // thumbnail for non-GIFs and the full file for GIFs. During upload, the local
                    // bitmap is shown, or the thumbnail URL for URL files.
                    if (messageFileInfo.getStatus() == FileUploadManager.Status.StatusSuccess) {
                        if(!messageFileInfo.getType().equals("gif")){
                            FrescoLoader.load(uploadedImage, messageFileInfo.getThumbnailURL(), bitmapDrawable, 2);
                        }else {

                            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(messageFileInfo.getFileURL()))
                                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                                    .build();
                            uploadedImageThumb.setVisibility(View.VISIBLE);
                            FrescoLoader.load(uploadedImageThumb, messageFileInfo.getThumbnailURL(), bitmapDrawable, 2);
                            FrescoLoader.load(uploadedImage, imageRequest, null, spinner);

                        }
                    } else {
                        spinner.setVisibility(View.GONE);
                        if (!messageFileInfo.isUrlFile()) {
                            FrescoLoader.load(uploadedImage, bitmapDrawable, 2);
                        } else {
                            FrescoLoader.load(uploadedImage, messageFileInfo.getThumbnailURL(), null, 2);
                        }
                    }
                }

                // The progress bar appears only for messages that are not in the failed state and
                // whose upload has not reached success. Media bars match the image width, but
                // never less than the container's minimum width; other files use the container
                // width.
                if (!unsent && messageFileInfo.getStatus() != FileUploadManager.Status.StatusSuccess) {
                    if ((messageFileInfo.isImage() || messageFileInfo.isVideo() || messageFileInfo.is_voice()) && !messageFileInfo.isBoxFile()) {
                        if (imageViewParams.width < ViewCompat.getMinimumWidth(imageUploadContainer)) {
                            progressBarParams.width = ViewCompat.getMinimumWidth(imageUploadContainer);

                        } else {
                            progressBarParams.width = dimension.getWidth();
                        }
                    } else {
                        // This can be WRAP_CONTENT or a fixed size, depending on which file branch
                        // ran above.
                        progressBarParams.width = imageContainerParams.width;
                    }
                    // Replied non-GIF media always uses a 220 dp bar with 4 dp side margins,
                    // matching the image size set for replies.
                    if(chatMessage.getLinked_message() != null && !messageFileInfo.getType().equals("gif")){
                        progressBarParams.width = UIUtils.dpToPx(220);
                        progressBarParams.setMargins(UIUtils.dpToPx(4), 0, UIUtils.dpToPx(4), 0);


                    }
                    blurViewParams.height = imageViewParams.height;
                    blurViewParams.width = imageViewParams.width;

                    progressBarContainer.setLayoutParams(progressBarParams);
                    progressBarContainer.setVisibility(View.VISIBLE);
                    // Under a reply, image and video bars get the progress background with the
                    // theme tint; other replied files get a transparent background with a white
                    // tint.
                    if(chatMessage.getLinked_message() != null){
                        if(messageFileInfo.isImage() ||  messageFileInfo.isVideo()){

                            progressBarContainer.setBackgroundColor(context.getResources().getColor(R.color.chat_progress_bg));
                            progressBar.getProgressDrawable().setColorFilter(ThemeUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);

                        }else {
                            progressBarContainer.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                            progressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                        }

                    }else {
                        progressBarContainer.setBackgroundColor(context.getResources().getColor(R.color.chat_progress_bg));
                        progressBar.getProgressDrawable().setColorFilter(ThemeUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
                    }
                    // Progress is a fraction scaled to percent: 0.45 becomes 45. At 0.1 or below,
                    // and for zero-size files, the bar keeps its current value.
                    if (messageFileInfo.getSize() > 0) {
                        float uploadingProgress = messageFileInfo.getUploadProgress();
                        if (uploadingProgress > .1)
                            progressBar.setProgress((int) (uploadingProgress * 100));
                    }

                    if (chatMessage.getMessageType().equals(ChatMessage.MessageType.KMessageTypeMessage) && !chatMessage.isRetrying() && chatMessage.getSequenceNumber() == 0) {
                        crossBtn.setVisibility(View.GONE);
                    } else {
                        // When visible, the cross button is wired at the end of this branch to
                        // cancel the message.
                        crossBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Finished uploads and unsent messages hide the bar and the cancel button.
                    progressBarContainer.setVisibility(View.GONE);
                    progressBar.setProgress(10);
                    crossBtn.setVisibility(View.GONE);
                }
                imageUploadContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        chatFileLoader.showOptions(chatMessage, messageFileInfo,getItemPosition(), v);
                        return true;
                    }
                });
                // Posted so it runs after layout, when the thumbnail view has real on-screen
                // coordinates; only image formats record them.
                imageUploadContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageFileInfo.getFormat() != null && messageFileInfo.getFormat().toLowerCase().contains("image")) {
                            messageFileInfo.getDisplayProperties().setPositionData(UIUtils.getViewPositionsData(uploadedImageThumb));
                        }
                    }
                });

                // In delete mode a tap only toggles selection. Otherwise nothing opens until the
                // upload succeeds: images go to the chat image viewer, video and audio to an
                // overlay player, and any other file to the gallery once storage permission is
                // held.
                imageUploadContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isDeleteClick && (isLeft)){
                            handleDeleteCheckState(isDeleteIconClick, isLeft);
                            return;
                        }

                        if (messageFileInfo.getStatus() == FileUploadManager.Status.StatusSuccess) {
                            if (messageFileInfo.getFormat() != null && messageFileInfo.getFormat().toLowerCase().contains("image")) {
                                messageFileInfo.getDisplayProperties().setPositionData(UIUtils.getViewPositionsData(uploadedImage));
                                chatFileLoader.openImage(chat.getChatId(), Long.toString(messageFileInfo.getFileId()), messageFileInfo.getThumbnailName(), messageFileInfo.getOriginalName(), messageFileInfo.getDisplayProperties().getPositionData(), position);
                            } else if (messageFileInfo.isVideo() || messageFileInfo.isAudio()) {
                                // The first computed path is replaced straight away by the
                                // converted-video URL built from the chat id, original name and
                                // type.
                                String videoName = FileUtils.getFilePath(chat.getChatId(), messageFileInfo.getOriginalName(), 6);
                                videoName = FileUtils.generateConvertedVideoURL(chat.getChatId(), messageFileInfo.getOriginalName(), null, messageFileInfo.getType());
                                VideoViewFragmentExo fragment = VideoViewFragmentExo.newInstance(videoName, "Chat");
                                GalleryOverlayFragment galleryOverlayFragment = new GalleryOverlayFragment();
                                galleryOverlayFragment.setData(fragment, messageFileInfo, chat);
                                ConvoMain.addAndShowFragmentInCurrentTab(galleryOverlayFragment);
                            } else {

                                // Without storage permission the file is parked in
                                // pdfMessageFileInfo and the listener is registered before the
                                // request, so the result callback can finish opening it.
                                if(!PermissionUtils.hasStoragePermission(context)) {
                                    ConvoMain.context.addPermissionListener(permissionListener);
                                    pdfMessageFileInfo = messageFileInfo;
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
                                } else {
                                    openPdfFragment(messageFileInfo);
                                }

                            }
                        }
                    }
                });

                // The cancel listener is attached only when the button is shown, and it passes the
                // current message and chat to the chat manager.
                if (crossBtn != null && crossBtn.getVisibility() == View.VISIBLE) {
                    crossBtn.setOnClickListener(view -> {
                        if (chatManager != null) {
                            chatManager.cancelMessage(chatMessage, chat);
                              }
                    });
                }
            } else {
                // No file, or a deleted one: the attachment area is hidden, and the text view is
                // shown only for messages that are neither emoji-only nor file messages.
                imageUploadContainer.setVisibility(View.GONE);
                if (!chatMessage.isEmojiOnlyMessage() && chatMessage.getFileInfo() == null) {
                    message.setVisibility(View.VISIBLE);
                    chatVoiceMessageView.setVisibility(View.GONE);
                }

                // A row is highlighted when it is the current search hit or matches the
                // highlighted sequence number.
                boolean highLight = false;
                if (isSearchEnabled && (chatMessage.getSequenceNumber() == seqNumber)) {
                    highLight = true;
                }
                if (highlightedSeqNo != -1 && (chatMessage.getSequenceNumber() == highlightedSeqNo)) {
                    highLight = true;
                }
                if (highLight) {
                    msgViewWrapper.setBackgroundResource(R.drawable.chat_blue_bg_highlighted);
                } else if (chatMessage.getSequenceNumber() > 0) {
                    msgViewWrapper.setBackground( ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.chat_blue_bg)));
                } else {
                    msgViewWrapper.setBackgroundResource(R.drawable.chat_blue_bg_alpha);
                    messageTimestampTextView.setTextColor(Color.WHITE);
                }
            }
        } else {
            // System notices and other non-message types show no timestamp, seen status or failed
            // icon.
            messageTimestampTextView.setVisibility(View.GONE);
            seenStatusTextView.setVisibility(View.GONE);
            failedImageView.setVisibility(View.GONE);
        }

        //SEEN STATUS
        List<ChatParticipant> messageSeenParticipants = XMPPUtils.getMessageSeenParticipantsForUi(chat, chatMessage, position);
        // Example: with five avatar views the handler is told to display at most four; the
        // participant list is also stored as the group's tag.
        if (messageSeenParticipants != null && messageSeenParticipants.size() > 0) {
            seenParticipantViewGroup.setVisibility(View.VISIBLE);
            SeenParticipantsViewHandler.setTag(seenParticipantViewGroup, messageSeenParticipants);
            int maxCount = seenParticipantsContainer.size() - 1;
            SeenParticipantsViewHandler.showSeenParticipants(context, seenParticipantsContainer, messageSeenParticipants, maxCount);
        } else {
            seenParticipantViewGroup.setVisibility(View.GONE);
        }

        //System messages Title Rename Invite Left

        if (chatMessage.getMessageType() == ChatMessage.MessageType.KMessageTypeChatTitleUpdate) {
            setUpSystemMessage();

            // The prefix is the "you" string for this user, the sender's display name when known,
            // and an empty string otherwise.
            String user = getMsgPrefix(userManager);
            systemMsg.setText(context.getString(R.string.msg_chat_title_rename, user, chatMessage.getHtmlParsedMessageText()));

        } else if (chatMessage.getMessageType() == ChatMessage.MessageType.KMessageTypeInvite) {
            setUpSystemMessage();
            systemMsg.setText(XMPPUtils.getInvitationStringForUi(chat, chatMessage, userManager));

        } else if (chatMessage.getMessageType() == ChatMessage.MessageType.KMessageTypeLeft) {
            setUpSystemMessage();
            // Departure notices name "you" for this user, then a known user's display name, and
            // otherwise fall back to the name stored on the chat's participant entry.
            if (chatMessage.getSenderId().equals(chat.getThisUser().getUserId())) {
                systemMsg.setText(context.getString(R.string.msg_you_left));
            } else {
                User tempUser = userManager.getUserFromId(chatMessage.getSenderId());
                if (tempUser != null) {
                    systemMsg.setText(context.getString(R.string.msg_user_left, tempUser.getDisplayName()));
                } else {
                    ChatParticipant chatParticipantTemp = chat.getParticipants().get(chatMessage.getSenderId());
                    String nameTemp = chatParticipantTemp.getName();
                    systemMsg.setText(context.getString(R.string.msg_user_left, nameTemp));
                }
            }
        } else if (chatMessage.getFileInfo() != null) {
            // File messages keep the text view hidden whatever the branches above decided.
            message.setVisibility(View.GONE);
        } else if (chatMessage.isSystem() && (chatMessage.getSystemMessage() != 502 && chatMessage.getSystemMessage() != 501)) {
            //Other system messages
            systemMsg.setText(chatMessage.getHtmlParsedMessageText());
            // Only these generic system notices show a date line; the empty-string concatenation
            // turns the timestamp into a String.
            dateSystemMsgTV.setVisibility(View.VISIBLE);
            dateSystemMsgTV.setText("" + chatMessage.getParsedTimestamp());

            setUpSystemMessage();
        } else if ((chatMessage.getSystemMessage() == 502 || chatMessage.getSystemMessage() == 501) && chatMessage.isSystem()) {
            //Call system messages are hidden
            hideCallSystemMsgs();
        }

        // For plain messages in chunk mode, the divider replaces the day header and system
        // container, and tapping it asks the loader for messages around this position. The
        // day-header check runs next, so showDayTimeStamp can still re-show the header.
        if (showChunk && chatMessage.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage) {
            timeStampContainer.setVisibility(View.GONE);
            systemMsgContainer.setVisibility(View.GONE);
            chunkContainer.setVisibility(View.VISIBLE);
            chunkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatSearchMoreMessagesLoader.loadMoreMessagesSearched(position, -1);
                }
            });
        } else {
            chunkContainer.setVisibility(View.GONE);
        }
        if (showDayTimeStamp) {
            timeStampContainer.setVisibility(View.VISIBLE);
            timeStamp.setText(chatMessage.getParsedTimeStampForMessageDayWiseTime());
        } else {
            timeStampContainer.setVisibility(View.GONE);
        }
        // Tapping the reply preview asks every ChatOptionsCallback to highlight the linked message
        // for this position.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for(ChatOptionsCallback chatOptionsCallback : chatManager.getChatOptionsCallbacks()){
                    chatOptionsCallback.onHighlightMessage(position,chatMessage.getLinked_message() );
                }
            }
        });
        // A live emoji-only message without a reply drops the bubble for a white rounded
        // background and hides its timestamp, overriding the background chosen earlier.
        if (chatMessage.getLinked_message() == null &&  chatMessage.isEmojiOnlyMessage()
                && chatMessage.getIs_deleted() != null && chatMessage.getIs_deleted().equals("0")){
            msgViewWrapper.setBackgroundResource(R.drawable.white_rounded_corners);
            messageTimestampTextView.setVisibility(View.GONE);

        }

        // Final report to the loader of whether the bottom load-more link is showing, using the
        // same conditions that decided its visibility.
        if (chat.getSearchInfo() != null && chat.isSearch() && chatMessage.getSequenceNumber() < chat.getLastMessageSequenceNumber() && position == this.count - 1) {

            chatSearchMoreMessagesLoader.loadMoreGone(true);

        } else {
            chatSearchMoreMessagesLoader.loadMoreGone(false);
        }
        // Deletion status "2" shows the text view with the deleted icon, the deleted text when it
        // is non-empty, and translucent italic styling with no left padding. The else branch
        // resets colour, font and padding because a recycled row may have shown a deleted message.
        if (chatMessage.getIs_deleted() != null && chatMessage.getIs_deleted().equals("2")){
            message.setVisibility(View.VISIBLE);
            delete_icon_with_message.setVisibility(View.VISIBLE);
            if (chatMessage.getDeletedText() != null && !chatMessage.getDeletedText().equals("")){
                message.setText(chatMessage.getDeletedText());
            }
            message.setTextColor(this.context.getResources().getColor(R.color.white_translucent));
            StylesConfig.applyRegularFont(message);
            message.setTypeface(FontsUtil.openSansItalic);
            message.setPadding(UIUtils.dpToPx(0),UIUtils.dpToPx(4),UIUtils.dpToPx(8),UIUtils.dpToPx(4));

        }else{
            delete_icon_with_message.setVisibility(View.GONE);
            message.setTextColor(this.context.getResources().getColor(R.color.white));
            StylesConfig.applyRegularLargestFont(message);
        message.setPadding(UIUtils.dpToPx(8),UIUtils.dpToPx(4),UIUtils.dpToPx(8),UIUtils.dpToPx(4));
    }
        // The voice view stays visible only for voice files; when it is visible, the text and
        // image views are hidden last so no earlier step can re-show them.
        if ((chatMessage.getFileInfo() == null) || (chatMessage.getFileInfo() != null && !chatMessage.getFileInfo().is_voice())){
            chatVoiceMessageView.setVisibility(View.GONE);
        }
         if (chatVoiceMessageView.getVisibility() == View.VISIBLE){
            hideAllOtherViews();
        }

        return convertView;
    }

    /**
     * Leaves the voice view as the only content of the bubble.
     */
    private void hideAllOtherViews() {
        imageUploadContainer.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
    }

    /**
     * Returns the text cut so that line maxLine ends with expandText, or "" when the view has
     * fewer lines or the cut length is not positive. tv.getLayout() must exist, so call it only
     * after layout. Example: maxLine 2, second line ends at 40, expandText "...pdf" (6 chars): the
     * first 32 characters are kept, giving 38.
     */
    public String makeTextViewResizable(final TextView tv, final int maxLine, final String expandText) {
        String text = "";

        if (maxLine <= 0) {
            // With maxLine of 0 or less only the first line is used: a line ending at 20 with a
            // 6-character suffix keeps 15 characters before the suffix.
            int lineEndIndex = tv.getLayout().getLineEnd(0);
            int postEllipsizeLen = 1;
            text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + postEllipsizeLen) + expandText;
            return text;
        }
        int lineCount = tv.getLineCount();
        if (lineCount >= maxLine) {
            int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
            if ((lineEndIndex - expandText.length() - 2) > 0) {
                text = tv.getText().subSequence(0, lineEndIndex - expandText.length() - 2) + expandText;
            }
        }
        return text;
    }

    /**
     * Loads the cached pixel dimensions on the first call and returns true on every call after
     * that.
     */
    private boolean initConstants(final Context context) {
        if (!constantsInitialized) {
            constantsInitialized = true;
            Resources resources = context.getResources();
            chat_window_search_bottom_load_more_bottom_margin_high = resources.getDimensionPixelSize(R.dimen.chat_window_search_bottom_load_more_bottom_margin_high);
            chat_window_search_bottom_load_more_bottom_margin_low = resources.getDimensionPixelSize(R.dimen.chat_window_search_bottom_load_more_bottom_margin_low);
            chat_window_progress_bar_container_bottom_margin_image = resources.getDimensionPixelSize(R.dimen.chat_window_progress_bar_container_bottom_margin_image);
            chat_window_image_upload_container_height_fixed = resources.getDimensionPixelSize(R.dimen.chat_window_image_upload_container_height_fixed);
            chat_window_image_upload_container_width_fixed = resources.getDimensionPixelSize(R.dimen.chat_window_image_upload_container_width_fixed);
            chat_window_image_upload_left_margin = resources.getDimensionPixelSize(R.dimen.chat_window_image_upload_left_margin);
            chat_window_image_upload_top_margin = resources.getDimensionPixelSize(R.dimen.chat_window_image_upload_top_margin);
            chat_window_image_upload_size = resources.getDimensionPixelSize(R.dimen.chat_window_image_upload_size);
            chat_window_file_name_textview_width = resources.getDimensionPixelSize(R.dimen.chat_window_file_name_textview_width);
            chat_window_time_margin_image = resources.getDimensionPixelSize(R.dimen.chat_window_text_view_extra_margin);

        }
        return constantsInitialized;
    }

    /**
     * Resolves every child view from convertView, sets fonts, link handling and initial
     * visibility, then applies text sizes. Needs convertView and chat assigned first.
     */
    public void initializeViews(Context context, ConvoLinkMovementMethod convoLinkMovementMethod) {
        message = convertView.findViewById(R.id.message_text);
        delete_icon_with_message = convertView.findViewById(R.id.delete_icon_with_message);
        delete_checkbox = convertView.findViewById(R.id.delete_checkbox);
        message.setTypeface(FontsUtil.openSansReg);
        message.setClickable(true);
        message.setLinksClickable(true);

        replyIV = convertView.findViewById(R.id.messageIV);
        replyMessageTV = convertView.findViewById(R.id.msgTV);
        nameTV = convertView.findViewById(R.id.nameTV);
        cameraIcon = convertView.findViewById(R.id.cameraIcon);
        replyLayout = convertView.findViewById(R.id.replyLayout);
        mainLL = convertView.findViewById(R.id.smsrow_container_main);
        textMessageContainer = convertView.findViewById(R.id.message_text_container_parent);
        emojiOnlyMessage = convertView.findViewById(R.id.emoji_only_message);
        // Both the message and the system text use the shared link movement method so links in
        // them respond to taps.
        message.setMovementMethod(convoLinkMovementMethod);
        messageTimestampTextView = convertView.findViewById(R.id.time);
        messageTimestampTextView.setTypeface(FontsUtil.openSansReg);
        messageTimestampTextView.setTextColor(ThemeUtil.getThemeColor(context));
        failedImageView = convertView.findViewById(R.id.not_delivered_img);
        seenStatusTextView = convertView.findViewById(R.id.seen_status);
        seenStatusTextView.setTypeface(FontsUtil.openSansReg);

        seenParticipantViewGroup = SeenParticipantsViewHandler.findViewGroup(convertView);
        seenParticipantViewGroup = SeenParticipantsViewHandler.findViewGroup(convertView);

        // Only group chats make the seen-by avatars clickable.
        if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {
            SeenParticipantsViewHandler.setClickListener(seenParticipantViewGroup, chat);
        }

        seenParticipantsContainer = SeenParticipantsViewHandler.getAllChildren(seenParticipantViewGroup);
        timeStamp = convertView.findViewById(R.id.timeStamp);
        timeStamp.setTypeface(FontsUtil.openSansReg);
        smsRow = convertView.findViewById(R.id.smsrow);
        card_view = convertView.findViewById(R.id.card_view);
        nameTV = convertView.findViewById(R.id.nameTV);
        lineView = convertView.findViewById(R.id.lineView);
        timeStampContainer = convertView.findViewById(R.id.timestamp_container);
        systemMsgContainer = convertView.findViewById(R.id.chatleft_container);
        systemMsg = convertView.findViewById(R.id.chatleft_msg);
        systemMsg.setTypeface(FontsUtil.openSansReg);
        systemMsg.setClickable(true);
        systemMsg.setLinksClickable(true);
        systemMsg.setMovementMethod(convoLinkMovementMethod);
        systemMsg.setLinkTextColor(ThemeUtil.getThemeColor(context));
        timeStamp.setTextColor(ContextCompat.getColor(context, R.color.body_text_datetime));
        chunkContainer = convertView.findViewById(R.id.chunk_container);
        dateSystemMsgTV = convertView.findViewById(R.id.dateSystemMsgTV);
        dateSystemMsgTV.setTypeface(FontsUtil.openSansReg);
        searchMoreMessagesTop = convertView.findViewById(R.id.chat_window_search_load_more_messages_top);
        searchMoreMessagesBottom = convertView.findViewById(R.id.chat_window_search_load_more_messages_bottom);

        imageUploadContainer = convertView.findViewById(R.id.imageuploadercontainer);
        msgViewWrapper = convertView.findViewById(R.id.msg_view_wrapper);

        blurView = convertView.findViewById(R.id.blur_view);
        // Blur, thumbnail, spinner and voice views start hidden; bindValues turns them on per
        // message.
        blurView.setVisibility(View.GONE);
        uploadedImage = convertView.findViewById(R.id.uploadedImg);
        uploadedImageThumb = convertView.findViewById(R.id.uploadedImgThumb);
        uploadedImageThumb.setVisibility(View.GONE);
        spinner = convertView.findViewById(R.id.chat_spinner_right);
        spinner.setVisibility(View.GONE);
        filename = convertView.findViewById(R.id.file_name);
        progressBarContainer = convertView.findViewById(R.id.progress_bar_container);
        progressBar = convertView.findViewById(R.id.progressBar1);
        // The progress drawable is tinted with the theme colour here; bindValues re-tints it for
        // replied non-media files.
        progressBar.getProgressDrawable().setColorFilter(ThemeUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
        crossBtn = convertView.findViewById(R.id.crossbtn);
        playOverlay = convertView.findViewById(R.id.playOverlay);
        chatVoiceMessageView = convertView.findViewById(R.id.voice_note_layout);
        chatVoiceMessageView.setVisibility(View.GONE);

        // Runs last because it styles views resolved above.
        applyStyles();
    }

    /**
     * Puts the raw file name in the view at once, then, after layout, checks whether it overflows.
     * It returns the cached display name as it stands before the posted check runs, so a newly
     * shortened name is not in the return value.
     */
    private String generateFileDisplayName(final ChatMessage chatMessage, final TextView filenameTV) {
        final String mFilename = chatMessage.getFileInfo().getName();
        filenameTV.setText(mFilename);
        filenameTV.post(new Runnable() {
            @Override
            public void run() {
                float textWidth = filenameTV.getPaint().measureText(filenameTV.getText().toString());
                // The threshold is two lines of the configured filename width: with a 100 px
                // width, text measuring over 200 px is shortened.
                if (textWidth > chat_window_file_name_textview_width * 2) {
                    if (mFilename.contains(".")) {
                        // Keeps the text after the last dot as the suffix: "report.pdf" ends in
                        // "...pdf". The result is cached on the file info, so later binds skip
                        // this.
                        String second = "..." + mFilename.substring(mFilename.lastIndexOf('.') + 1);
                        String truncattedFileName = makeTextViewResizable(filenameTV, 2, second);
                        chatMessage.getFileInfo().setFileDisplayName(truncattedFileName);
                        filenameTV.setText(chatMessage.getFileInfo().getFileDisplayName());
                    } else {
                        // Names without a dot just ellipsize at the end; nothing is cached, so the
                        // check runs again on later binds.
                        filenameTV.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        });
        return chatMessage.getFileInfo().getFileDisplayName();
    }

    /**
     * Resolves the sender label for title-rename notices from the currently bound message.
     */
    private String getMsgPrefix(UserManager userManager) {
        String user = null;
        if (chatMessage.getSenderId().equals(chat.getThisUser().getUserId())) {
            user = context.getString(R.string.you_prefix);
        } else {
            User tempUser = userManager.getUserFromId(chatMessage.getSenderId());
            if (tempUser != null) {
                user = tempUser.getDisplayName();
            } else {
                user = "";
            }
        }
        return user;
    }

    private void setUpSystemMessage() {
        smsRow.setVisibility(View.GONE);
        systemMsgContainer.setVisibility(View.VISIBLE);
    }

    private void closeOthersWhenTextMsgRcvd() {
        smsRow.setVisibility(View.VISIBLE);
        systemMsgContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the bubble, day header and system container, so the row shows nothing for these call
     * notices.
     */
    private void hideCallSystemMsgs() {

        smsRow.setVisibility(View.GONE);
        timeStampContainer.setVisibility(View.GONE);
        systemMsgContainer.setVisibility(View.GONE);
    }

    /**
     * Returns the chat's own user object for this user's id and looks up any other id in the user
     * manager.
     */
    public User getChatUser(String userId) {
        if (userId.equals(chat.getThisUser().getUserId())) {
            return chat.getThisUser();
        } else {
            return ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(userId);
        }
    }

    /**
     * Sends an analytics event, flagged by whether the message has a file, before handing the
     * message to the chat manager for resending.
     */
    private void reSendMessageInChat(final ChatMessage chatMessage, final Chat chat) {
        MixPanelEventSender.sendRetryToFailedMessageEvent(chatMessage.getFileInfo() != null);
        chatManager.reSendMessageInChat(chatMessage, chat);
    }

    /**
     * Shows a titled dialog with an empty body and three buttons that retry this message, retry
     * all failed messages in the chat, or cancel this one.
     */
    private void resendConfirm(final ChatMessage _chatMessage) {

        String dialogTitle = context.getString(R.string.chat_message_fail_text);
        DialogsUtil.DialogButtons buttons = new DialogsUtil.DialogButtons(context.getString(R.string.retry), context.getString(R.string.text_retry_all), context.getString(R.string.text_delete)) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1 = retry, 2 = retry all, 3 = delete
                switch (which) {
                    case 1:
                        reSendMessageInChat(_chatMessage, chat);
                        break;

                    case 2:
                        // chatManager is assigned in bindValues, so it is null if the dialog is
                        // used before any bind.
                        if (chatManager != null) {
                            chatManager.reSendFailedMessagesInChat(chat);
                        }
                        break;

                    case 3:
                        if (chatManager != null) {
                            chatManager.cancelMessage(_chatMessage, chat);
                         }
                        break;
                }
            }
        };
        DialogsUtil.buildAlertDialog(context, dialogTitle, "", buttons).show();
    }

    /**
     * Sets relative text sizes; bindValues switches the message between the regular and largest
     * sizes depending on deletion state.
     */
    private void applyStyles() {
        StylesConfig.applyRegularLargestFont(message);
        StylesConfig.applyMiniFont(messageTimestampTextView);
        StylesConfig.applySmallFont(seenStatusTextView);
        StylesConfig.applySmallFont(timeStamp);
        StylesConfig.applySmallFont(systemMsg);
        StylesConfig.applyRegularFont(searchMoreMessagesTop);
        StylesConfig.applyRegularFont(searchMoreMessagesBottom);
        StylesConfig.applySmallFont(filename);
        StylesConfig.applySmallFont(nameTV);
        StylesConfig.applyRegularFont(replyMessageTV);

    }

    /**
     * Shows or hides the reply preview. When it is shown, it fills the linked message's sender
     * name and either a file preview with a type icon or the linked message's parsed text.
     */
    private void showReplyView(int show, ChatMessage linkedMessage) {
        UserManager userManager = ConvoInstanceFactory.getInstance().getUserManager();

        replyLayout.setVisibility(show);
        if(show == View.VISIBLE){
            if(linkedMessage.getSenderId() != null) {
                if (linkedMessage.getSenderId().equals(userManager.getThisUserId())) {
                    nameTV.setText("You");
                } else {
                    if (userManager.getUserFromId(linkedMessage.getSenderId()) != null) {
                        nameTV.setText(userManager.getUserFromId(linkedMessage.getSenderId()).getDisplayName());
                    } else {
                        nameTV.setText("");
                    }
                }
            }
            // Icon and thumbnail views are reset first so a recycled row never keeps the previous
            // reply's file preview.
            replyIV.setVisibility(View.GONE);
            lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.reply__from_other_line_color));
            cameraIcon.setVisibility(View.GONE);

            if(linkedMessage.getFileInfo() != null){
                replyIV.setVisibility(View.VISIBLE);
                cameraIcon.setVisibility(View.VISIBLE);
                cameraIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
                FrescoLoader.load(replyIV, linkedMessage.getFileInfo().getThumbnailURL(), null, 0);
                // The label defaults to the upper-cased file type, "jpg" becoming "JPG"; voice
                // notes replace it with their formatted duration.
                replyMessageTV.setText(linkedMessage.getFileInfo().getType().toUpperCase());
                if(linkedMessage.getFileInfo().is_voice()){
                    cameraIcon.setImageResource(R.drawable.ic_mic_blue_audio);
                    cameraIcon.setColorFilter(ContextCompat.getColor(context, R.color.reply__from_other_line_color));

                    String voiceDuration = TimeUtils.millisecondsToTime(linkedMessage.getFileInfo().getDuration());
                    replyMessageTV.setText(voiceDuration);
                }
                else if(linkedMessage.getFileInfo().getType().equalsIgnoreCase("gif") ||
                        linkedMessage.getFileInfo().getType().equalsIgnoreCase("other") ||"other".equalsIgnoreCase(linkedMessage.getFileInfo().getFormat())  ) {
                    cameraIcon.setImageResource(R.drawable.ic_file_icon);
                    replyMessageTV.setText(linkedMessage.getFileInfo().getType().toUpperCase());

                } else if(linkedMessage.getFileInfo().isAudio() || linkedMessage.getFileInfo().isImage() ||
                        linkedMessage.getFileInfo().isVideo()){
                    cameraIcon.setImageResource(R.drawable.camera_gray );

                } else cameraIcon.setImageResource(R.drawable.ic_file_icon);
            }

            else {
                replyMessageTV.setText(linkedMessage.getHtmlParsedMessageText());
            }


        }
    }

    /**
     * Index of the bound message in the chat's message list. The search list's index is used when
     * the message is absent from the main list, or in search mode whenever the search list
     * contains it; -1 if neither applies. Example: in search mode, index 3 in the search results
     * wins over index 40 in the main list.
     */
    private int getItemPosition() {
        int pos = chat.getMessages().indexOf(chatMessage);

        //fall back to the position in the search results
        if ((pos == -1 || chat.isSearch()) && chat.getSearchInfo().getMessages().contains(chatMessage)) {
            pos = chat.getSearchInfo().getMessages().indexOf(chatMessage);
        }
        return pos;
    }
    /**
     * Toggles selection only in delete mode for isLeft rows. setChecked fires the checkbox
     * listener, which notifies the callbacks, and the background set here then matches the new
     * state.
     */
    public void handleDeleteCheckState(boolean isDeleteIconClick, boolean isLeft){
        if (isDeleteIconClick && isLeft) {
            if (delete_checkbox.isChecked()) {
                delete_checkbox.setChecked(false);
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            } else {
                delete_checkbox.setChecked(true);
                convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.light_grey_bg));
            }
        }
    }
    /**
     * Tells whether the message at a position is eligible, reading the search list in search mode.
     * A negative position returns true. Null, unsent (sequence 0), system and deletion-status "2"
     * messages return false, as do the chat-level checks below.
     */
    public boolean getChatMessage(final int position) {
        if (position < 0) return true;
        ChatMessage message;
        if (chat.isSearch()) {
            message = chat.getSearchInfo().getMessages().get(position);
        } else {
            message = chat.getMessages().get(position);
        }
        if (message == null || message.getSequenceNumber() == 0 || message.isSystem() || "2".equals(message.getIs_deleted())) {
            return false;

        }
        // In a P2P chat the other user, if known, must not be removed and must be accessible. In
        // other chats this user must not have left.
        if (chat.isP2PChat()) {
            User otherUser = ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(chat.getOtherParticipant().getUserId());
            if (otherUser != null && (otherUser.isRemovedUser() || !otherUser.isAccessible()))
                return false;
        } else if (chat.participantForId(chat.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
            return false;
        }
        return true;
    }
}
