/*
 * Carries out the email actions chosen from a DetailFragment's reply options menu, using that
 * fragment for validation, dialogs, request building and the email integration manager. The item
 * detail is looked up once from FeedManager when the listener is constructed. Reply, reply all and
 * forward open the fragment's reply view. Delete and spam go through a confirmation dialog. Resend
 * and read/unread send requests right away.
 */
package com.synodor.android.ui;

import android.content.Context;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnclickReplyOptionListener;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.util.DialogsUtil;

class EmailReplyOptionsListener implements OnclickReplyOptionListener {
  /**
   * Owns most of the work: integration check, error dialog, reply view, confirmation dialog,
   * request builders and emailIntegrationManager.
   */
  final DetailFragment detailFragment;
  
  FeedManager feedManager;
  
  DetailResponse detailResponse;
  
  final Context context;
  
  EmailReplyOptionsListener(DetailFragment detailFragment, Context context) {
    this.detailFragment = detailFragment;
    this.context = context;
    this.feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
    // Fetched only here, using the fragment's resourceId at construction time. Later changes to
    // the item are not picked up by the reply handlers.
    this.detailResponse = this.feedManager.getItemDetail(detailFragment.resourceId);
  }
  
  /**
   * Every action first checks the integration and shows the email error alert
   * instead of acting.
   */
  public void onClickReply() {
    if (!detailFragment.isValidateIntegration()) {
      DialogsUtil.showAlertDialogEmail(detailFragment.getActivity(), null, detailFragment.getResources().getString(R.string.email_error));
      return;
    } 
    // The three reply handlers differ only in this integer: 1 here, 2 for reply all and 3 for
    // forward.
    detailFragment.openIntegrationReplyView(this.detailResponse, 1);
  }
  
  public void onClickReplyAll() {
    if (!detailFragment.isValidateIntegration()) {
      DialogsUtil.showAlertDialogEmail(detailFragment.getActivity(), null, detailFragment.getResources().getString(R.string.email_error));
      return;
    } 
    detailFragment.openIntegrationReplyView(this.detailResponse, 2);
  }
  
  public void onClickForward() {
    if (!detailFragment.isValidateIntegration()) {
      DialogsUtil.showAlertDialogEmail(detailFragment.getActivity(), null, detailFragment.getResources().getString(R.string.email_error));
      return;
    } 
    detailFragment.openIntegrationReplyView(this.detailResponse, 3);
  }
  
  public void onClickDelete() {
    if (!detailFragment.isValidateIntegration()) {
      DialogsUtil.showAlertDialogEmail(detailFragment.getActivity(), null, detailFragment.getResources().getString(R.string.email_error));
    } else {
      // Nothing is sent here. The method constant and the options object built from the webhook id
      // go to confirmationDialog together with the dialog texts.
      detailFragment.confirmationDialog("Delete Conversation?", "Do you want to remove this conversation from Convo and move this in Trash folder of your email?", "Delete", "Cancel", Methods.DELETE_EMAIL_METHOD, this.detailFragment.createEmailOptionsObj(this.detailFragment.getWebhookId()));
    } 
  }
  
  public void onClickSpam() {
    if (!detailFragment.isValidateIntegration()) {
      DialogsUtil.showAlertDialogEmail(detailFragment.getActivity(), null, detailFragment.getResources().getString(R.string.email_error));
    } else {
      detailFragment.confirmationDialog("Report Spam?", "Do you want to remove the complete conversation from Convo and move this in Spam folder of your email?", "Mark as Spam", "Cancel", Methods.SPAM_EMAIL_METHOD, this.detailFragment.createEmailOptionsObj(this.detailFragment.getWebhookId()));
    } 
  }
  
  public void onClickResend() {
    if (!detailFragment.isValidateIntegration()) {
      DialogsUtil.showAlertDialogEmail(detailFragment.getActivity(), null, detailFragment.getResources().getString(R.string.email_error));
    } else {
      // The request is built from the feed item's resource id and the literal "note", then sent
      // with the resend method constant.
      detailFragment.emailIntegrationManager.resendEmailRequest(detailFragment.createresendEmailRequestModel(detailFragment.feedItem.getResourceId(), "note"), Methods.RESEND_EMAIL_METHOD);
    } 
  }
  
  public void onclickReadOrUnread() {
    if (!detailFragment.isValidateIntegration())
    
    { DialogsUtil.showAlertDialogEmail(detailFragment.getActivity(), null, detailFragment.getResources().getString(R.string.email_error)); }
    else
    { if (detailFragment.feedItem.getState() != null && detailFragment.feedItem.getState().equalsIgnoreCase("read")) {
        detailFragment.emailIntegrationManager.sendEmailSelectedOptionRequest(this.detailFragment.createEmailOptionsObj(this.detailFragment.getWebhookId()), Methods.MARK_UNREAD_EMAIL_METHOD);
        return;
      } 
      detailFragment.emailIntegrationManager.sendEmailSelectedOptionRequest(this.detailFragment.createEmailOptionsObj(this.detailFragment.getWebhookId()), Methods.MARK_READ_EMAIL_METHOD); }
  
  }
}
