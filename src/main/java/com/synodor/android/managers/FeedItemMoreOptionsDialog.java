/*
 * Builds and shows the "more options" menu for one feed item, and a second menu of email actions
 * for items that came in through an email integration. show() reads the item's cached detail from
 * the FeedManager, assembles an ordered list of option labels from permissions, draft, star, mute
 * and email state, and hands that list to a ConvoOptionsDialog. The click handler maps the tapped
 * index back to the same list, lets an optional ShouldExecute veto it, and then either calls a
 * FeedManager action or forwards to an OnclickReplyOptionListener. The "Email options..." entry
 * opens showReplyOption(), which builds its own list the same way. The constructor's context,
 * resource id, manager and login data are shared by both menus.
 */
package com.synodor.android.managers;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.StringDef;

import com.synodor.android.emailIntegtration.listeners.OnclickReplyOptionListener;
import com.synodor.android.emailIntegtration.model.EmailIntegrationEnum;
import com.synodor.android.emailIntegtration.model.EmailStatusEnum;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.ResourceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * This dialog allows different operations for a feed item
 * Dialog is rendered with predefined options {@link #OPTION_COPY_LINK} , {@link #OPTION_STAR_THIS_POST}, ....
 */
public class FeedItemMoreOptionsDialog {

    /**
     * Option labels are also the identifiers: the switch statements match on these exact strings,
     * so changing a label's text changes what is shown and what is matched in the same place.
     */
    public static final String OPTION_STAR_THIS_DRAFT = "Star this draft";
    public static final String OPTION_STAR_THIS_POST = "Star this post";
    public static final String OPTION_REMOVE_STAR = "Remove star";
    public static final String OPTION_COPY_LINK = "Copy link";
    public static final String OPTION_DELETE = "Delete";
    public static final String OPTION_MUTE_NOTIFICATIONS = "Mute notifications";
    public static final String OPTION_UNMUTE_NOTIFICATIONS = "Unmute notifications";
    public static final String OPTION_MANAGE_NOTIFICATIONS = "Manage Notifications";
    public static final String OPTION_SHARE_THIS_POST = "Share this post";
    public static final String OPTION_POST_DRAFT = "Post draft";
    public static final String OPTION_EDIT_POST = "Edit post";
    public static final String OPTION_SHARING_PREFERENCES = "Sharing preferences";
    public static final String OPTION_RESEND_EMAIL = "Send again";
    public static final String OPTION_EDIT_DRAFT = "Edit draft";
    public static final String OPTION__EMAIL = "Email options...";

    //Important to have all options here for any further addition/ edit

    @StringDef({
            // Only some of the labels are listed here, so the annotation checks only those values
            // at compile time.
            OPTION_STAR_THIS_POST, OPTION_COPY_LINK, OPTION_DELETE, OPTION_MUTE_NOTIFICATIONS,
            OPTION_UNMUTE_NOTIFICATIONS, OPTION_SHARE_THIS_POST, OPTION_STAR_THIS_DRAFT, OPTION_EDIT_POST, OPTION__EMAIL,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeedItemOption {

    }

    /**
     * Labels for the email menu built in showReplyOption.
     */
    public static final String OPTION_REPLY = "Reply";
    public static final String OPTION_REPLYALL = "Reply all";
    public static final String OPTION_REPLY_TO_THIS_EMAIL = "Reply to this email";
    public static final String OPTION_EMAIL_MARK_READ = "Mark as read";
    public static final String OPTION_EMAIL_MARK_UNREAD = "Mark as unread";
    public static final String OPTION_EMAIL_FORWARD = "Forward";
    public static final String OPTION_EMAIL_DELETE = "Delete this email";
    public static final String OPTION_EMAIL_DELETE_THIS_MESSAGE = "Delete this message";
    public static final String OPTION_EMAIL_REPORT_SPAM = "Report spam";


    /**
     * Defines when an option should be executed
     */
    public interface ShouldExecute {
        /**
         * Called when an option is selected, before it is executed
         *
         * @param option the option
         * @return should execute the given option or not
         * @see #show(ShouldExecute, OnclickReplyOptionListener)
         */
        boolean onOptionSelected(String option);
    }


    /**
     * Id of the feed item every action in both menus is performed on; it is also the key used to
     * read the item's detail from feedManager.
     */
    private final String resourceId;
    private Context context;
    private final FeedManager feedManager;
    private final LoginData loginData;
    /**
     * Defaults to true, so edit options are offered unless a caller turns them off before calling
     * show().
     */
    private boolean showEditPostOption = true;

    /**
     * Initialize the dialog with the data it needs
     *
     * @param resourceId  the feed item
     * @param feedManager the manager
     * @param loginData   the login data used to build options
     */
    public FeedItemMoreOptionsDialog(Context context, String resourceId, FeedManager feedManager, LoginData loginData) {
        // Nothing is read from feedManager here; the item detail is looked up each time a menu is
        // shown, so the menu reflects the detail cached at that moment.
        this.resourceId = resourceId;
        this.context = context;
        this.feedManager = feedManager;
        this.loginData = loginData;
    }

    /**
     * Call before show(); it is read only while the option list is being built.
     */
    public void shouldShowEditPostOption(boolean shouldShow) {
        this.showEditPostOption = shouldShow;
    }

    /**
     * Show with the default options
     */
    public void show() {
        // With no ShouldExecute, every tapped option runs. With no reply listener, the resend and
        // email callbacks are skipped.
        show(null, null);
    }

    /**
     * Show dialog with given options
     **/
    @MainThread
    public void show(final ShouldExecute shouldExecute, OnclickReplyOptionListener onclickReplyOptionListener) {
        // If no detail is cached for the item, nothing below runs and no dialog appears.
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        boolean isSystemMessage = false;
        final List<String> optionsList = new ArrayList<>();

        if (detailResponse != null) {
            isSystemMessage = detailResponse.isSystemMessage();

            ItemDetail itemDetail = detailResponse.getItem();
            // Detail-level and item-level system flags are kept separately: isSystemMessage gates
            // sharing, and notASystemMessage gates permission changes and editing.
            boolean notASystemMessage = notASystemMessage(itemDetail);
            final String loginUserId = loginData.getUser().getUserId();
            final boolean canEdit = itemDetail.canEdit(true);
            // Starter logins never get sharing preferences or the directed check, whatever the
            // item allows.
            final boolean canChangePermissions = !loginData.isStarter() && itemDetail.canChangePermissions() && notASystemMessage;
            final boolean directedWithMe = !loginData.isStarter() && detailResponse.isDirectedWithMe();
            final boolean isPostDraft = isDraftItem();

            // Share comes first in the list when the item can be edited or is shareable by
            // default. A draft gets "Post draft" instead, but only when its origin is not
            // email-reply enabled.
            if (!isSystemMessage && (canEdit || itemDetail.canShareEnableByDefault())) {
                if (!isPostDraft) {
                    optionsList.add(OPTION_SHARE_THIS_POST);
                } else {
                    if (detailResponse != null && detailResponse.getItem() != null
                            && !EmailIntegrationEnum.isEmailReplyEnable(detailResponse.getItem().getOrigin()))
                        optionsList.add(OPTION_POST_DRAFT);
                }
            }
            
            // Narrows the rule above: if sharing is off by default and the current user did not
            // create the item, share is taken back out even though canEdit let it in. For example,
            // an editable item by another user with sharing off by default ends with no share
            // option. "Post draft" is not removed here.
            if (!itemDetail.canShareEnableByDefault() && !itemDetail.getCreatedBy().equals(loginUserId)) {
                optionsList.remove(OPTION_SHARE_THIS_POST);
            }
           
            // The label always matches the current state, and both labels lead to the same
            // muteNote call, which is expected to toggle it.
            String notificationOption = OPTION_MUTE_NOTIFICATIONS;
            if (detailResponse.isMuted()) {
                notificationOption = OPTION_UNMUTE_NOTIFICATIONS;
            }

            
            // Each item gets exactly one star entry. "Remove star" is used for both posts and
            // drafts once starred.
            if (!isPostDraft)
                optionsList.add((!detailResponse.isStarred()) ? OPTION_STAR_THIS_POST : OPTION_REMOVE_STAR);
            else
                optionsList.add((!detailResponse.isStarred()) ? OPTION_STAR_THIS_DRAFT : OPTION_REMOVE_STAR);

            // "Manage Notifications" replaces mute/unmute when the item is not directed at the
            // user, its base feed item was created by someone else (compared without case), and
            // the network setting checked here is enabled. Otherwise a non-draft gets mute or
            // unmute, and a draft gets neither.
            if (!directedWithMe && detailResponse != null && detailResponse.getBaseFeedItem() != null && LoginInformation.getCurrentLoginData() != null
                    && !detailResponse.getBaseFeedItem().getCreatedBy().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())
                    && LoginInformation.getCurrentLoginData().getNetwork_settings().getSps_is_enabled())
                optionsList.add(OPTION_MANAGE_NOTIFICATIONS);
            else {
                if (!isPostDraft) {
                    optionsList.add(notificationOption);
                }
            }

            // && binds tighter than ||, so the inner test is "not a system message" AND any one
            // of: email origin with a non-pending state, a draft, or a non-email origin. In
            // effect, editing is hidden only for system messages and for email-origin posts whose
            // upper-cased state equals PENDING. For example, a non-draft email post in PENDING
            // state gets no edit option.
            if (canEdit && showEditPostOption) {
                if (notASystemMessage && (EmailIntegrationEnum.isEmailReplyEnable(itemDetail.getOrigin())
                        && !itemDetail.getState().toUpperCase().equals(EmailStatusEnum.PENDING.getValue())
                        || isPostDraft
                        || !EmailIntegrationEnum.isEmailReplyEnable(itemDetail.getOrigin()))) {
                    if (!isPostDraft) {
                        optionsList.add(OPTION_EDIT_POST);
                    } else {
                        optionsList.add(OPTION_EDIT_DRAFT);
                    }
                }
            }
            
            // The email menu entry is offered when either the item or its base feed item has an
            // email-reply-enabled origin and a state for which EmailStatusEnum.isCanEmail returns
            // false.
            if ((detailResponse != null && (detailResponse.getItem() != null
                    && EmailIntegrationEnum.isEmailReplyEnable(detailResponse.getItem().getOrigin())
                    && !EmailStatusEnum.isCanEmail(detailResponse.getItem().getState()))
                    || (detailResponse.getBaseFeedItem() != null
                    && EmailIntegrationEnum.isEmailReplyEnable(detailResponse.getBaseFeedItem().getOrigin())
                    && !EmailStatusEnum.isCanEmail(detailResponse.getBaseFeedItem().getState())))) {
                optionsList.add(OPTION__EMAIL);

                // Each side of the || is one full && chain. The entry just added is withdrawn when
                // either the base item or the item's integration details name a different creator
                // than the logged-in user and the reply flag is anything other than 1. For
                // example, creator "u2" viewed by "u1" with can_reply 0 leaves no email entry.
                if (detailResponse != null && detailResponse.getBaseFeedItem() != null
                        && detailResponse.getBaseFeedItem().getIntegration_creator_id() != null
                        && !detailResponse.getBaseFeedItem().getIntegration_creator_id().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())
                        && detailResponse.getBaseFeedItem().getIntegration_can_reply() != 1
                        ||
                        (detailResponse != null && detailResponse.getItem() != null
                                && detailResponse.getItem().getIntegration_details() != null
                                && detailResponse.getItem().getIntegration_details().getCreator_id() != null
                                && !detailResponse.getItem().getIntegration_details().getCreator_id().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())
                                && detailResponse.getItem().getIntegration_details().getIntegration_can_reply() != 1)) {
                    optionsList.remove(OPTION__EMAIL);
                }
            }

            // State is matched against FAILED without regard to case. This adds a resend entry
            // alongside any email options.
            if (detailResponse != null && detailResponse.getItem() != null && EmailIntegrationEnum.isEmailReplyEnable(detailResponse.getItem().getOrigin())
                    && detailResponse.getItem().getState().equalsIgnoreCase(EmailStatusEnum.FAILED.getValue())) {
                optionsList.add(OPTION_RESEND_EMAIL);
            }
            
            // Copy link, sharing preferences and delete always come after the state-dependent
            // entries, so they sit at the bottom of the list.
            optionsList.add(OPTION_COPY_LINK);
            if (canChangePermissions) {
                optionsList.add(OPTION_SHARING_PREFERENCES);
            }
            if (itemDetail.isDeletable()) {
                optionsList.add(OPTION_DELETE);
            }

            // Runs after every addition, so a poll loses copy-link and any edit entry however they
            // were added. Sharing preferences and delete stay.
            if (itemDetail.getType().equalsIgnoreCase(ResourceUtils.TYPE_TEXT_POLL)) {//Polls get no copy link or edit options.
                optionsList.remove(OPTION_COPY_LINK);
                optionsList.remove(OPTION_EDIT_POST);
                optionsList.remove(OPTION_EDIT_DRAFT);
            }
            
            // The array only supplies the displayed labels. Click handling reads optionsList,
            // which has the same order, so index id means the same entry in both.
            final String[] options = optionsList.toArray(new String[optionsList.size()]);
            final ConvoOptionsDialog convoOptionsDialog = new ConvoOptionsDialog(context);
            convoOptionsDialog.setTypeface(FontsUtil.openSansReg);
            convoOptionsDialog.setItems(options, new ConvoOptionsDialog.OnClickListener() {
                @Override
                public void onClick(int id) {
                    final String selectedOption = optionsList.get(id);

                    // A false answer from the callback cancels the action. The callback therefore
                    // sees every selection first and can handle it itself.
                    if (shouldExecute != null) {
                        if (!shouldExecute.onOptionSelected(selectedOption)) {
                            return;
                        }
                    }

                    switch (selectedOption) {
                        case OPTION_STAR_THIS_POST:
                        case OPTION_REMOVE_STAR:
                        case OPTION_STAR_THIS_DRAFT: {
                            feedManager.starNote(resourceId);
                            break;
                        }
                        // No manager action exists for this option. Its only effect is a second
                        // onOptionSelected call, so without a ShouldExecute it does nothing.
                        case OPTION_MANAGE_NOTIFICATIONS: {
                            if (shouldExecute != null) {
                                shouldExecute.onOptionSelected(selectedOption);
                            }
                            break;
                        }
                        case OPTION_MUTE_NOTIFICATIONS:
                        case OPTION_UNMUTE_NOTIFICATIONS: {
                            feedManager.muteNote(resourceId);
                            break;
                        }
                        case OPTION_COPY_LINK: {
                            feedManager.copyNoteLink(resourceId);
                            break;
                        }
                        case OPTION_DELETE: {
                            feedManager.deleteNote(resourceId);
                            break;
                        }
                        case OPTION_SHARING_PREFERENCES: {
                            // Polls and other items differ only in the boolean passed to the
                            // manager; the other arguments are the same fixed values in both
                            // calls.
                            if (itemDetail.getType().equalsIgnoreCase(ResourceUtils.TYPE_TEXT_POLL)) {
                                feedManager.sharingPreferencesUpdate(resourceId, -1, true, -1, null);
                            } else {
                                feedManager.sharingPreferencesUpdate(resourceId, -1, false, -1, null);
                            }

                            break;
                        }
                        case OPTION_SHARE_THIS_POST:
                        case OPTION_POST_DRAFT: {
                            feedManager.shareNote(resourceId);
                            break;
                        }
                        case OPTION__EMAIL: {
                            // Opens the email submenu for the whole item (isMessage false, no
                            // conversation), passing on the same veto callback and listener.
                            showReplyOption(shouldExecute, false, null, onclickReplyOptionListener);
                            break;

                        }
                        case OPTION_RESEND_EMAIL: {
                            if (onclickReplyOptionListener != null)
                                onclickReplyOptionListener.onClickResend();
                            break;

                        }

                    }
                }
            });
            // The dialog is shown only after its click listener is attached, and never with an
            // empty list.
            if (optionsList.size() > 0) {
                convoOptionsDialog.show();
            }

        }
    }

    /**
     * Builds a second menu of email actions. isMessage with a Conversation targets a single
     * message; otherwise the item or base feed item state decides read or unread. Report spam,
     * delete, read/unread and forward need the logged-in user to be the integration creator on the
     * item or the base item, compared without case. Reply needs a can-reply flag of 1 on either
     * one. Every action is passed to the listener, and if the listener is null the tap only
     * reaches shouldExecute.
     */
    public void showReplyOption(final ShouldExecute shouldExecute, boolean isMessage, Conversation conversation, OnclickReplyOptionListener onclickReplyOptionListener) {
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        final List<String> optionsList = new ArrayList<>();

        if (detailResponse != null) {

            ItemDetail itemDetail = detailResponse.getItem();

            if (detailResponse != null
                    && ((detailResponse.getItem() != null
                    && detailResponse.getItem().getIntegration_details() != null
                    && detailResponse.getItem().getIntegration_details().getCreator_id() != null
                    && detailResponse.getItem().getIntegration_details().getCreator_id().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) ||
                    (detailResponse.getBaseFeedItem() != null
                            && detailResponse.getBaseFeedItem().getIntegration_creator_id() != null
                            && detailResponse.getBaseFeedItem().getIntegration_creator_id().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId()))
            )) {
                // Order within this block is spam, delete, read toggle, forward, with the reply
                // entry appended after it.
                optionsList.add(OPTION_EMAIL_REPORT_SPAM);

                // Only the label differs; both delete labels call the same onClickDelete below.
                if (isMessage)
                    optionsList.add(OPTION_EMAIL_DELETE_THIS_MESSAGE);
                else
                    optionsList.add(OPTION_EMAIL_DELETE);

                if (isMessage) {
                    // Offers the opposite of the current state: "read" (any case) gives "Mark as
                    // unread". A null conversation or state gives "Mark as read".
                    if (conversation != null && conversation.getState() != null && conversation.getState().equalsIgnoreCase("read"))
                        optionsList.add(OPTION_EMAIL_MARK_UNREAD);
                    else
                        optionsList.add(OPTION_EMAIL_MARK_READ);

                } else {
                    // Grouping is (detail present && item state lower-cased equals "read") ||
                    // (base item state equals "read", ignoring case). The first branch treats any
                    // item as read if its state is "read", and only a non-read state on both sides
                    // yields "Mark as read".
                    if (detailResponse != null && (detailResponse.getItem() != null && detailResponse.getItem().getState().toLowerCase().equals("read")) ||
                            (detailResponse.getBaseFeedItem() != null && detailResponse.getBaseFeedItem().getState() != null && detailResponse.getBaseFeedItem().getState().equalsIgnoreCase("read")))
                        optionsList.add(OPTION_EMAIL_MARK_UNREAD);
                    else
                        optionsList.add(OPTION_EMAIL_MARK_READ);
                }
                optionsList.add(OPTION_EMAIL_FORWARD);
            }

            // Reply is allowed when either the item's integration details or the base feed item
            // carry a can-reply value of exactly 1. This test is separate from the creator test
            // above, so a non-creator can still see a reply-only menu.
            if ((detailResponse.getItem() != null && detailResponse.getItem().getIntegration_details() != null &&
                    detailResponse.getItem().getIntegration_details().getIntegration_can_reply() == 1)
                    || (detailResponse != null && detailResponse.getBaseFeedItem() != null
                    && detailResponse.getBaseFeedItem().getIntegration_can_reply() == 1)) {

                if (isMessage)
                    optionsList.add(OPTION_REPLY_TO_THIS_EMAIL);
                else
                    optionsList.add(OPTION_REPLY_TO_THIS_EMAIL);
            }


            final String[] options = optionsList.toArray(new String[optionsList.size()]);
            final ConvoOptionsDialog convoOptionsDialog = new ConvoOptionsDialog(context);
            convoOptionsDialog.setTypeface(FontsUtil.openSansReg);
            convoOptionsDialog.setItems(options, new ConvoOptionsDialog.OnClickListener() {
                @Override
                public void onClick(int id) {
                    // optionsList is the source of truth for the tapped index, as in show().
                    final String selectedOption = optionsList.get(id);

                    if (shouldExecute != null) {
                        if (!shouldExecute.onOptionSelected(selectedOption)) {
                            return;
                        }
                    }

                    // No entry in this menu is ever labelled OPTION_REPLYALL, so that case is not
                    // reached from this dialog.
                    switch (selectedOption) {


                        case OPTION_EMAIL_MARK_UNREAD:
                        case OPTION_EMAIL_MARK_READ: {
                            if (onclickReplyOptionListener != null)
                                onclickReplyOptionListener.onclickReadOrUnread();
                            break;

                        }
                        case OPTION_REPLY_TO_THIS_EMAIL: {
                            if (onclickReplyOptionListener != null)
                                onclickReplyOptionListener.onClickReply();
                            break;
                        }
                        case OPTION_REPLYALL: {
                            if (onclickReplyOptionListener != null)
                                onclickReplyOptionListener.onClickReplyAll();
                            break;
                        }
                        case OPTION_EMAIL_REPORT_SPAM: {
                            if (onclickReplyOptionListener != null)
                                onclickReplyOptionListener.onClickSpam();
                            break;
                        }
                        case OPTION_EMAIL_DELETE:
                        case OPTION_EMAIL_DELETE_THIS_MESSAGE: {
                            if (onclickReplyOptionListener != null)
                                onclickReplyOptionListener.onClickDelete();
                            break;
                        }
                        case OPTION_EMAIL_FORWARD: {
                            if (onclickReplyOptionListener != null)
                                onclickReplyOptionListener.onClickForward();
                            break;

                        }
                    }
                }
            });
            // When the user is neither creator nor allowed to reply, the list is empty and no
            // dialog appears.
            if (optionsList.size() > 0) {
                convoOptionsDialog.show();
            }

        }
    }

    /**
     * Items that are not NoteItemDetail always count as normal messages. For a NoteItemDetail,
     * only the exact string "0" means normal. Any other value, including null, marks it as a
     * system message.
     */
    private boolean notASystemMessage(ItemDetail item) {
        boolean notASystemMessage = true;
        if (item instanceof NoteItemDetail) {
            if (!"0".equals(((NoteItemDetail) item).getIsSystemMessage()))
                notASystemMessage = false;
        }
        return notASystemMessage;
    }

    /**
     * Reads the detail again from feedManager instead of reusing the caller's. A draft is an item
     * whose draft field equals 1, and a missing item counts as not a draft.
     */
    private boolean isDraftItem() {
        DetailResponse noteDetailItem = feedManager.getItemDetail(resourceId);
        return noteDetailItem.getItem() != null && noteDetailItem.getItem().getDraft() == 1;
    }
}
