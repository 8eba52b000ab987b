package com.synodor.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.blockword.model.BlackWordsModel;
import com.synodor.android.emailIntegtration.model.EmailIntegrationBaseModel;
import com.synodor.android.emailIntegtration.model.EmailIntegrationEnum;
import com.synodor.android.emailIntegtration.model.EmailIntegrationRequestObj;
import com.synodor.android.emailIntegtration.model.EmailOptionsRequestModel;
import com.synodor.android.emailIntegtration.model.IntegrationResponseModel;
import com.synodor.android.emailIntegtration.model.ParentGetContactsModel;
import com.synodor.android.emailIntegtration.model.ResendEmailRequestModel;
import com.synodor.android.managers.ServerManager;
import com.synodor.android.managers.ServerManager.ServerRequest;
import com.synodor.android.model.DefaultPublishToItem;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewListModel;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;
import com.synodor.android.model.GetNotificationSettingsResponse;
import com.synodor.android.model.GetReminderTimeModel;
import com.synodor.android.model.GetUserInfoRequest;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.GetUserProfileRequest;
import com.synodor.android.model.Mappings;
import com.synodor.android.model.NotificationSettingsData;
import com.synodor.android.model.PollResponse;
import com.synodor.android.model.SetNotificationSettingsResponse;
import com.synodor.android.model.SetUserInfoRequest;
import com.synodor.android.model.SetUserInfoResponse;
import com.synodor.android.model.TagResponseObject;
import com.synodor.android.model.UserRewards;
import com.synodor.android.model.VideoCallRequest;
import com.synodor.android.model.announcement.AnnouncementRequest;
import com.synodor.android.model.base.AccountUserContactRequest;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.base.SimpleConvoObject;
import com.synodor.android.model.comments.CommentDeleteResponse;
import com.synodor.android.model.comments.ConversationResponse;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.file.File;
import com.synodor.android.model.file.FileBase;
import com.synodor.android.model.file.FileConversionItem;
import com.synodor.android.model.file.FileConversionItemContainer;
import com.synodor.android.model.file.FileConversionResponse;
import com.synodor.android.model.file.FileConversionStatusRequest;
import com.synodor.android.model.file.FileConversionStatusResponse;
import com.synodor.android.model.giphy.GiphyRequest;
import com.synodor.android.model.group.CreateGroupRequest;
import com.synodor.android.model.group.CreateGroupResponse;
import com.synodor.android.model.group.GroupDetailRequest;
import com.synodor.android.model.group.GroupDetailResponse;
import com.synodor.android.model.group.GroupDetailResponseBase;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.GroupJoinStatusUpdateRequest;
import com.synodor.android.model.group.GroupRequestBase;
import com.synodor.android.model.group.GroupsInfoRequest;
import com.synodor.android.model.group.GroupsInfoResponse;
import com.synodor.android.model.group.JoinRequestsResponse;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.group.RemoveUserGroupRequest;
import com.synodor.android.model.invite.AccountUserContactsResponse;
import com.synodor.android.model.invite.InviteRequest;
import com.synodor.android.model.invite.InviteResponse;
import com.synodor.android.model.invite.InviteUsersRequest;
import com.synodor.android.model.invite.InvitedContactResponse;
import com.synodor.android.model.like.LikeCommentResponse;
import com.synodor.android.model.like.LikeInfoDetail;
import com.synodor.android.model.like.LikeResponse;
import com.synodor.android.model.like.LikesResponse;
import com.synodor.android.model.notifications.CoomentNotificationLike;
import com.synodor.android.model.notifications.NotificationRequest;
import com.synodor.android.model.notifications.NotificationRequestGetOlder;
import com.synodor.android.model.notifications.NotificationRequestMarkArchived;
import com.synodor.android.model.notifications.NotificationRequestMarkReadAll;
import com.synodor.android.model.notifications.NotificationRequestMarkReadSingle;
import com.synodor.android.model.notifications.NotificationRequestPing;
import com.synodor.android.model.notifications.NotificationRequestTemplate;
import com.synodor.android.model.notifications.NotificationResponseGetOlder;
import com.synodor.android.model.notifications.NotificationResponseMarkArchived;
import com.synodor.android.model.notifications.NotificationResponseMarkReadAll;
import com.synodor.android.model.notifications.NotificationResponseMarkReadSingle;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.notifications.NotificationResponseTemplate;
import com.synodor.android.model.post.ChatInfoRequest;
import com.synodor.android.model.post.ChatInfoResponse;
import com.synodor.android.model.post.CommentsRequest;
import com.synodor.android.model.post.FetchChatRequest;
import com.synodor.android.model.post.MarkActivatedPostViewed;
import com.synodor.android.model.post.MultiParams;
import com.synodor.android.model.post.NextLinkIdResponse;
import com.synodor.android.model.post.NoteConversationDelete;
import com.synodor.android.model.post.OnboardingAction;
import com.synodor.android.model.post.PermissionUpdateRequest;
import com.synodor.android.model.post.PermissionsUpdateResponse;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.post.PostCommentResponse;
import com.synodor.android.model.post.PostCommentStatus;
import com.synodor.android.model.post.PostCommentStatusResponse;
import com.synodor.android.model.post.PostDeactivate;
import com.synodor.android.model.post.PostDetailComment;
import com.synodor.android.model.post.PostDetailedFeedComment;
import com.synodor.android.model.post.PostFeedComment;
import com.synodor.android.model.post.PostFeedCommentLike;
import com.synodor.android.model.post.PostFeedCommentLikes;
import com.synodor.android.model.post.PostFeedLike;
import com.synodor.android.model.post.PostInlineComment;
import com.synodor.android.model.post.PostInvitedContactRequest;
import com.synodor.android.model.post.PostItemsRequest;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.post.PostLogout;
import com.synodor.android.model.post.PostMixPanelBatchTask;
import com.synodor.android.model.post.PostNoteDelete;
import com.synodor.android.model.post.PostNotificationLike;
import com.synodor.android.model.post.PostNotificationMute;
import com.synodor.android.model.post.PostRegister;
import com.synodor.android.model.post.PostRemoveUser;
import com.synodor.android.model.post.PostRemoveUserResponse;
import com.synodor.android.model.post.PostSessionLogout;
import com.synodor.android.model.post.ResendVerificationCode;
import com.synodor.android.model.post.SearchAutoCompleteRequest;
import com.synodor.android.model.post.SimpleRequest;
import com.synodor.android.model.post.TagRequest;
import com.synodor.android.model.post.TrendRequest;
import com.synodor.android.model.profile.AuthcodeRequest;
import com.synodor.android.model.profile.AuthencodeResponse.RequestAuthencodeResponse;
import com.synodor.android.model.profile.AuthencodeResponse.VerifyAuthCodeResponse;
import com.synodor.android.model.profile.DisplayPictureAssociateWithChatRequest;
import com.synodor.android.model.profile.DisplayPictureAssociateWithChatResponse;
import com.synodor.android.model.profile.ProfileImageAssociateWithUserRequest;
import com.synodor.android.model.profile.ProfileImageAssociateWithUserResponse;
import com.synodor.android.model.profile.ProfileImageStatusRequest;
import com.synodor.android.model.profile.ProfileImageStatusResponse;
import com.synodor.android.model.profile.ProfileThumbnailGenerationResponse;
import com.synodor.android.model.profile.ThumbnailGenerationRequest;
import com.synodor.android.model.profile.VerifyAuthCodeRequest;
import com.synodor.android.model.profile.userprofile.SetUserProfileInfoRequest;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.model.resource.AnalyticRequest;
import com.synodor.android.model.resource.AnalyticResponse;
import com.synodor.android.model.resource.ItemResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedRequestResponse;
import com.synodor.android.model.resource.feed.FetchRequest;
import com.synodor.android.model.resource.feed.PollRequest;
import com.synodor.android.model.resource.feed.UserPresenceData;
import com.synodor.android.model.resource.link.LinkResponse;
import com.synodor.android.model.resource.link.LinkSummaryRequest;
import com.synodor.android.model.resource.link.LinkSummaryResponse;
import com.synodor.android.model.resource.note.NoteDeleteResponse;
import com.synodor.android.model.resource.note.NoteLargeSummaryRequest;
import com.synodor.android.model.resource.note.NoteRequest;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.search.SearchAutoCompleteResponse;
import com.synodor.android.model.security.UsagePolicyRequest;
import com.synodor.android.model.session.DeactivateResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.session.RegisterResponse;
import com.synodor.android.model.session.ResetPasswordRequest;
import com.synodor.android.model.session.ResetPasswordResponse;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.signupmodel.SignUpLinkRequest;
import com.synodor.android.model.signupmodel.Signupurlmodel;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.model.user.AccountReward;
import com.synodor.android.model.user.ShowHideEmailPhoneRequest;
import com.synodor.android.model.user.ShowHidePhoneEmailResponse;
import com.synodor.android.model.user.UpdateUserEmailRequest;
import com.synodor.android.poll.model.DeleteVoteModel;
import com.synodor.android.poll.model.ReadVoteRequestModel;
import com.synodor.android.poll.model.TopVotersRequest;
import com.synodor.android.poll.model.VotersBaseModel;
import com.synodor.android.poll.model.WriteVoteRequestModel;
import com.synodor.android.poll.model.votemodels.ReadVoteResponseModel;
import com.synodor.android.ptcl_group_member_loc.model.SaveUserLocationRequest;
import com.synodor.android.ptcl_noc.models.ReadNotificationSettingsRequest;
import com.synodor.android.ptcl_noc.models.ReadPostNotificationsModel;
import com.synodor.android.ptcl_noc.models.STDSubOrUnsubRequest;
import com.synodor.android.ptcl_noc.models.UpdatePostNotiRequest;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.receivers.ServerResponseReceiver.Receiver;
import com.synodor.android.standarddizedHashTag.model.AddSubscriptionDataModel;
import com.synodor.android.standarddizedHashTag.model.HashTagParent;
import com.synodor.android.standarddizedHashTag.model.HashTagRequest;
import com.synodor.android.standarddizedHashTag.model.ReadSubscriptionModel;
import com.synodor.android.standarddizedHashTag.model.UpdateManageSubRequestModel;
import com.synodor.android.workflow.models.FormSubmitRequest;
import com.synodor.android.workflow.models.StartingFormRequest;
import com.synodor.android.workflow.models.WorkFlowFormListResponse;
import com.synodor.android.workflow.models.WorkFlowFormResponse;
import com.synodor.android.workflow.models.WorkFlowRequest;
import com.synodor.xmpp.chat.manager.AppearInVideoCallHelper.AppearInRoom;
import com.synodor.xmpp.chat.model.ChatMatches;
import com.synodor.xmpp.chat.model.FilteredChatsRequest;
import com.synodor.xmpp.chat.model.FilteredChatsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The purpose of this class is to provide an easy interface to the developers
 * to communicate with the server.
 */
public class ServerCommunicator {
    /**
     * Requests to logout from the server (ends logged in session)
     *
     * @param logout
     * @param receiver
     * @param avoidCAE
     */
    public static void SendLogoutRequest(PostLogout logout, Receiver receiver, Context avoidCAE) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(avoidCAE).getServerManager();
        // Create try to send
        ServerRequest request = new ServerRequest(receiver, avoidCAE, logout, Config.getConfig().serverRest + "login", String.class,
                Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP,
                ServerRequestTags.SERVER_TAG_LOGOUT);
        // Mark as must receive
        request.setMustNotBeStopped(true);
        // Save the request to the server
        serverManager.addServerRequest(request, true, false);
    }

    /**
     * Registers the device through the default manager on the queued WithReauth path, with
     * map-style parameters and the queue flag fixed to false. Unlike SendDeviceDeactivateRequest
     * below, it is not built by hand and is not marked as must-not-be-stopped.
     */
    public static void SendDeviceRegisterRequest(PostRegister post, Receiver receiver, Context applicationContext) {
        sendGenericNetworkCallWithReauth(receiver, applicationContext, post, Config.getConfig().serverRest
                + "device/register", RegisterResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP, false);
    }

    /**
     * Sends a request to deactivate the device.
     *
     * @param deactivate
     * @param receiver
     * @param appContext
     */
    public static void SendDeviceDeactivateRequest(PostDeactivate deactivate, Receiver receiver,
                                                   Context appContext) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(appContext).getServerManager();
        // Create try to send
        ServerRequest request = new ServerRequest(receiver, appContext, deactivate, Config.getConfig().serverRest
                + "device/deactivate", DeactivateResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP,
                ServerRequestTags.SERVER_TAG_DEACTIVATE);
        // Mark as must receive
        request.setMustNotBeStopped(true);
        // Save the request to the server
        serverManager.addServerRequest(request, true, false);
    }

    /**
     * Requests to logout from the server (ends logged in session)
     *
     * @param logout
     * @param receiver
     * @param avoidCAE
     */
    public static void SendSessionLogoutRequest(PostSessionLogout logout, Receiver receiver, Context avoidCAE) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(avoidCAE).getServerManager();
        // Create try to send
        ServerRequest request = new ServerRequest(receiver, avoidCAE, logout, Config.getConfig().serverFeedUrl + "sessions/logout",
                String.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON,
                ServerRequestTags.SERVER_TAG_SESS_LOGOUT);
        // Mark as must receive
        request.setMustNotBeStopped(true);
        // Save the request to the server
        serverManager.addServerRequest(request, true, false);
    }

    /**
     * Sends a login request to the server
     *
     * @param login
     * @param receiver
     * @param appCAE
     */
    public static void SendLoginRequest(PostLogin login, Receiver receiver, Context appCAE, boolean syncTask, ServerManager customManager) {
        // Get the server manager
        ServerManager serverManager = (customManager == null) ? ConvoInstanceFactory.getInstance(appCAE).getServerManager() : customManager;
        // Create try to send
        ServerRequest request = new ServerRequest(receiver, appCAE, login, Config.getConfig().domain + Config.getConfig().serverURL,
                LoginResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP,
                ServerRequestTags.SERVER_TAG_LOGIN, false, ServerManager.RetryType.Timeout);
        // Mark as must receive
        request.setMustNotBeStopped(true);
        // Save the request to the server
        serverManager.addServerRequest(request, true, syncTask);
    }

    /**
     * Sends a request to set the user usage policy status
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendUsagePolicyRequest(UsagePolicyRequest request, Receiver receiver, Context appCAE) {
        // Uses the helper that looks up the default manager and builds the request with the
        // trailing flags false then true, posting JSON to the admin security path and parsing a
        // plain ConvoResponseBase.
        sendGenericNetworkCallNoReauthQueue(receiver, appCAE, request, Config.getConfig().serverRest
                + "admin/security/usage-policy", ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);

    }

    /**
     * Sends a request to retrieve post likes
     *
     * @param like
     * @param receiver
     * @param appCAE
     */
    public static void sendGetLikesRequest(PostFeedCommentLikes like, Receiver receiver, Context appCAE, boolean isQueueOff) {
        // isQueueOff is forwarded unchanged to the last argument of addServerRequest. This
        // overload passes no manager, so the default one for appCAE is used.
        sendGenericNetworkCallWithReauth(receiver, appCAE, like, Config.getConfig().serverRest + "likes", LikesResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, isQueueOff);
    }

    /**
     * sends a request to the server to like/unlike a post
     *
     * @param like
     * @param receiver
     * @param appCAE
     */
    public static void SendLikeRequest(PostFeedCommentLike like, boolean isLike, Receiver receiver, Context appCAE, boolean isQueueOff) {
        // Convenience overload: the null manager makes the shared helper fall back to the
        // ConvoInstanceFactory manager for appCAE.
        SendLikeRequest(like, isLike, receiver, appCAE, isQueueOff, null);
    }

    /**
     * Same as the overload above, but lets a caller route the comment like through its own
     * ServerManager; a null manager behaves exactly like the short form.
     */
    public static void SendLikeRequest(PostFeedCommentLike like, boolean isLike, Receiver receiver, Context appCAE, boolean isQueueOff, ServerManager customManager) {
        // A like expects a plain String response with parameter kind 5. An unlike expects
        // LikeCommentResponse with parameter kind 1.
        sendGenericNetworkCallWithReauth(receiver, appCAE, like, Config.getConfig().serverRest + "like",
                isLike ? String.class : LikeCommentResponse.class, Constants.REQUEST_TYPE_POST, isLike ? Constants.REQUEST_PARAMS_MAP_ARRAY : Constants.REQUEST_PARAMS_MAP, isQueueOff, customManager);
    }

    /**
     * Posts a permission change to the items path, which SendItemsRequest,
     * sendNotificationMuteRequest and both post-notification settings calls also use; here only
     * the request model and the response class set these calls apart.
     */
    public static void updatePermissions(PermissionUpdateRequest updateRequest, Receiver receiver, Context appCAE) {
        sendGenericNetworkCallWithReauth(receiver, appCAE, updateRequest, Config.getConfig().serverRest
                        + "items", PermissionsUpdateResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends a request to the server to delete a post
     *
     * @param feedId
     * @param resourceId
     * @param appInstanceId
     * @param receiver
     * @param appCAE
     */
    public static void SendNoteDeleteRequest(String feedId, String resourceId, String appInstanceId, Receiver receiver, Context appCAE) {
        // Copies the three ids into the delete payload; none is checked, so null ids reach the
        // request model as they are.
        PostNoteDelete request = new PostNoteDelete();
        request.setFeedId(feedId);
        request.setResourceId(resourceId);
        request.setAppInstanceId(appInstanceId);
        // The action is fixed to this literal, so callers cannot choose another action through
        // this method.
        request.setAction("movePostToTrash");

        // Posted as map-style parameters to the feedData path on the queued WithReauth path,
        // parsed into NoteDeleteResponse.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest
                + "feedData", NoteDeleteResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP, false);
    }

    /**
     * sends a request to the server to remove a user from the account
     *
     * @param userId
     * @param receiver
     * @param appCAE
     */
    public static void sendRemoveUserRequest(String userId, Receiver receiver, Context appCAE) {
        // The user is named only by userId; the operation name travels in the method field, set to
        // a fixed literal, and the model is posted as JSON to the accounts path.
        PostRemoveUser request = new PostRemoveUser();
        request.setUserId(userId);
        request.setMethod("removeUser");
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest
                + "accounts", PostRemoveUserResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Toggles a like on a comment: isLike true sends the method "like", false sends "unlike", and
     * the conversation id picks the comment. The reply is parsed as PostNotificationLike, the same
     * type the post variant below expects.
     */
    public static void sendCommentLikeNotificationRequestForComment(String conversationID, boolean isLike, Receiver receiver, Context appCAE) {
        CoomentNotificationLike request = new CoomentNotificationLike();
        request.setMethod(isLike ? "like" : "unlike");
        request.setConversationId(conversationID);
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "likes", PostNotificationLike.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Post variant of the like toggle. The one resourceID fills both the resource id and the path
     * id, and the app instance id is turned into an integer.
     */
    public static void sendCommentLikeNotificationRequestForPost(String
                                                                         resourceID,
                                                                 String appInstanceID, boolean isLike, Receiver receiver, Context
                                                                         appCAE) {
        PostNotificationLike request = new PostNotificationLike();
        request.setMethod(isLike ? "like" : "unlike");
        request.setResource_id(resourceID);
        request.setPath_id(resourceID);
        // Integer.valueOf throws NumberFormatException for a null or non-numeric id: "12" becomes
        // 12, but "12a" throws, and the exception leaves this method before anything is queued.
        request.setApp_instance_id(Integer.valueOf(appInstanceID));
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest
                + "likes", PostNotificationLike.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends a request to the server to mute/unmute a post
     *
     * @param appInstanceId
     * @param resourceId
     * @param muteStatus
     */

    public static void sendNotificationMuteRequest(String appInstanceId, String resourceId, boolean muteStatus, Receiver receiver, Context appCAE) {
        // muteStatus true maps to the method "mute" and false to "unmute"; the app instance id and
        // resource id pick the post. The request model's own class doubles as the response type.
        PostNotificationMute request = new PostNotificationMute();
        request.setMethod(muteStatus ? "mute" : "unmute");
        request.setAppInstanceId(appInstanceId);
        request.setResourceId(resourceId);
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest
                        + "items", PostNotificationMute.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends a request to the server to delete a comment
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void SendCommentDeleteRequest(NoteConversationDelete request, Receiver receiver, Context appCAE) {
        // Posted as map-style parameters to the conversation path, the same endpoint and parameter
        // form that the conversation-creating calls further down use.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "conversation", CommentDeleteResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP, false);
    }

    /**
     * sends a request to the server to like/unlike a post
     *
     * @param like
     * @param receiver
     * @param appCAE
     */
    public static void SendLikeRequest(PostFeedLike like, boolean isLike, Receiver receiver, Context appCAE, boolean isQueueOff) {
        // Feed-post like overload. It passes a null manager, so the default ServerManager for
        // appCAE is used.
        SendLikeRequest(like, isLike, receiver, appCAE, isQueueOff, null);
    }

    /**
     * Custom-manager form of the feed-post like; a null manager again falls back to the default
     * one.
     */
    public static void SendLikeRequest(PostFeedLike like, boolean isLike, Receiver receiver, Context appCAE, boolean isQueueOff, ServerManager customManager) {
        // The response type depends on the direction: LikeInfoDetail for a like, LikeResponse for
        // an unlike. Both use parameter kind 1.
        sendGenericNetworkCallWithReauth(receiver, appCAE, like, Config.getConfig().serverRest + "like",
                isLike ? LikeInfoDetail.class : LikeResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP, isQueueOff, customManager);
    }

    /**
     * sends request to server to update the 'Not Viewed' status
     *
     * @param like
     * @param userNotViewed
     * @param receiver
     * @param appCAE
     */
    public static void SendNotViewedRequest(PostFeedLike like, boolean userNotViewed, Receiver receiver, Context appCAE, boolean isQueueOff) {
        // Delegates with a null manager, so the default ServerManager is used.
        SendNotViewedRequest(like, userNotViewed, receiver, appCAE, isQueueOff, null);
    }

    /**
     * Reuses the PostFeedLike model but posts it as JSON to the view path, and parses the reply as
     * LikeInfoDetail, as a successful like does.
     */
    public static void SendNotViewedRequest(PostFeedLike like, boolean userNotViewed, Receiver receiver, Context appCAE, boolean isQueueOff, ServerManager customManager) {
        sendGenericNetworkCallWithReauth(receiver, appCAE, like, Config.getConfig().serverRest
                + "view", LikeInfoDetail.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, isQueueOff, customManager);
    }

    /**
     * Request to set user information
     *
     * @param request
     * @param receiver
     * @param avoidCAE
     */
    public static void SendSetUserInfoRequest(SetUserInfoRequest request, Receiver receiver, Context avoidCAE) {
        // POSTs the user data as JSON to the user path; sendGetUserInfoRequest reads the same path
        // with GET and URL-style parameters.
        sendGenericNetworkCallWithReauth(receiver, avoidCAE, request, Config.getConfig().serverRest + "user", SetUserInfoResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Request to set user profile information
     *
     * @param request
     * @param receiver
     * @param avoidCAE
     */
    public static void SendSetUserProfileInfoRequest(SetUserProfileInfoRequest request, Receiver receiver,
                                                     Context avoidCAE) {
        // The method field must be set before sending, because the user/profiles path is shared by
        // the read, update, show-hide and email calls, which differ only in that value, the
        // request model and the HTTP method.
        request.setMethod(Methods.UPDATE_USERT_PROFILE);
        // Goes through the no-queue helper, which always takes the default manager and the
        // one-argument addServerRequest, with PUT as the method code.
        sendGenericNetworkCallWithReauthNoQueue(receiver, avoidCAE, request, Config.getConfig().serverRest
                        + "user/profiles", UserPfrofileModel.class, Constants.REQUEST_TYPE_PUT,
                Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * @param request
     * @param receiver
     * @param appCAE
     * @param customManager send request to request link summary information
     */
    public static void SendLinkSummaryRequest(LinkSummaryRequest request, Receiver receiver, Context appCAE, ServerManager customManager) {
        // The manager argument lets callers route link summaries through their own ServerManager;
        // null falls back to the default. The link2 path is also used by sendLinkRequest and
        // fetchNextLinkId.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "link2", LinkSummaryResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false, customManager);
    }

    /**
     * Sends a request to retrieve several objects from the server, a single
     * object too
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void SendItemsRequest(PostItemsRequest request, Receiver receiver, Context appCAE) {
        // Posts the item query as JSON to the shared items path and parses the reply into
        // ItemResponse.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest
                + "items", ItemResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Sends a request to retrieve poll options information
     *
     * @param pollRequest
     * @param receiver
     * @param avoidCAE
     */
    public static void SendPollRequest(PollRequest pollRequest, Receiver receiver, Context avoidCAE) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(avoidCAE).getServerManager();
        // Create request
        ServerRequest request = new ServerRequest(receiver, avoidCAE, pollRequest, Config.getConfig().serverFeedUrl
                + "feed/poll", PollResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON,
                ServerRequestTags.SERVER_TAG_POLL, true, true);
        // Save the request to the server
        serverManager.addServerRequest(request, false, false);
    }

    /**
     * Fills the caller's FetchRequest with identity data from the current login before sending, so
     * the caller's object is changed as a side effect.
     */
    public static void sendFetchRequest(FetchRequest request, Receiver receiver, Context avoidCAE) {
        ServerManager serverManager = ConvoInstanceFactory.getInstance(avoidCAE).getServerManager();
        // getCurrentLoginData() is read three times and must return login data with a non-null
        // user; otherwise a NullPointerException is thrown and nothing is queued.
        request.setAccountID(LoginInformation.getCurrentLoginData().getAccountId());
        request.setUserID(LoginInformation.getCurrentLoginData().getUser().getUserId());
        // The XMPP session token from the login data, not another token, is what goes into the
        // request's auth token field.
        request.setAuthToken(LoginInformation.getCurrentLoginData().getXmppSessionToken());
        // Built with the poll tag like SendPollRequest and aimed at the same feed server, but with
        // the last constructor flag false where the poll request passes true.
        ServerRequest serverRequest = new ServerRequest(receiver, avoidCAE, request, Config.getConfig().serverFeedUrl
                + "feed/fetch", FeedRequestResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON,
                ServerRequestTags.SERVER_TAG_POLL, true, false);
        // Both addServerRequest flags are false, the same pair SendPollRequest uses.
        serverManager.addServerRequest(serverRequest, false, false);
    }

    /**
     * Sends a request for putting a note
     *
     * @param note
     * @param receiver
     * @param appCAE
     */
    public static void sendNoteRequest(PutNote note, Receiver receiver, Context appCAE) {
        // PUTs the caller's note as JSON on the no-queue path. SendNoteRequest further down builds
        // its own PutNote and sends it to the same URL on the queued WithReauth path.
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, note, Config.getConfig().serverRest
                        + "note", NoteResponse.class, Constants.REQUEST_TYPE_PUT,
                Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * Sends a request for putting a poll
     *
     * @param note
     * @param receiver
     * @param appCAE
     */
    public static void sendPollRequest(PutNote note, Receiver<ConvoResponseBase> receiver, Context appCAE) {
        // Overwrites the method field of the caller's PutNote. An object reused afterwards for
        // sendNoteRequest still carries this poll method unless the caller resets it.
        note.setMethod(Methods.POLL_REQUEST_METHOD);
        // Posted to the poll path and parsed as ConvoResponseBase, the type the receiver is
        // declared for.
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, note, Config.getConfig().serverRest
                        + "poll", ConvoResponseBase.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * Sends a request to write a vote
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendWriteVoteRequestRequest(WriteVoteRequestModel request, Receiver receiver, Context appCAE) {
        // Stamps the create method before posting. sendUpdateVoteRequestRequest sends the same
        // model type to the same path with the update method and PUT instead.
        request.setMethod(Methods.CREATE_VOTE_REQUEST_METHOD);
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, request, Config.getConfig().serverRest
                + "poll-votes", FeedItem.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * Reads the voters of one poll option with a GET whose query string is assembled by hand.
     */
    public static void sendVotersRequest(TopVotersRequest request, Receiver<VotersBaseModel> receiver, Context appCAE) {
        // Whatever getItem_id() and getOption_id() return is joined into the query by string
        // concatenation without URL encoding; item 42 and option 3 give a query ending
        // "&item_id=42&option_id=3". Values with reserved characters would need encoding first, as
        // addMapToUrl does.
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, request, Config.getConfig().serverRest + "poll" +
                "?method=" + Methods.READ_POLL_OPTION_METHOD + "&item_id=" + request.getItem_id() +
                "&option_id=" + request.getOption_id(), VotersBaseModel.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * Sends a request to delete a vote
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendDeleteVoteRequest(DeleteVoteModel request, Receiver receiver, Context appCAE) {
        // Uses a literal method name here, while the other vote calls take theirs from Methods.
        request.setMethod("deleteVote");
        // DELETE combined with the URL-map parameter constant, the same pairing the notification
        // and note GETs use; the reply is parsed as ReadVoteResponseModel, like the vote read
        // below.
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, request, Config.getConfig().serverRest
                + "poll-votes", ReadVoteResponseModel.class, Constants.REQUEST_TYPE_DELETE, Constants.REQUEST_PARAMS_MAP_URL);
    }

    /**
     * Sends a request to read a vote
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendReadVoteRequestRequest(ReadVoteRequestModel request, Receiver receiver, Context appCAE) {
        // The vote read uses GET with JSON-style parameters, unlike the delete's URL-map form, on
        // the same poll-votes path.
        request.setMethod(Methods.READ_VOTE_REQUEST_METHOD);
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, request, Config.getConfig().serverRest
                        + "poll-votes", ReadVoteResponseModel.class, Constants.REQUEST_TYPE_GET,
                Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * Sends a request to update vote
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendUpdateVoteRequestRequest(WriteVoteRequestModel request, Receiver receiver, Context appCAE) {
        // Stamps the update method before a PUT to poll-votes; the reply is parsed as FeedItem, as
        // for a new vote.
        request.setMethod(Methods.UPDATE_VOTE_REQUEST_METHOD);
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, request, Config.getConfig().serverRest
                + "poll-votes", FeedItem.class, Constants.REQUEST_TYPE_PUT, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * Sends a request to retrieve standardized hashtag
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void getStandardizedHashTag(HashTagRequest request, Receiver receiver, Context appCAE) {
        // The method name is stored on the request model and also written into the query string,
        // so both carry the same value.
        request.setMethod(Methods.GET_STANDERDIZED_HASHTAGS);
        sendGenericNetworkCallWithReauth(receiver, appCAE, request,
                Config.getConfig().serverRest + "stdhashtags" + "?method=" + Methods.GET_STANDERDIZED_HASHTAGS,
                HashTagParent.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON, false);
    }


    /**
     * Sends a request to set standardized hashtag subscription
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendSubscribeRequest(STDSubOrUnsubRequest request, Receiver receiver, Context appCAE) {
        // sendSubscribeRequest, sendUnSubscribeRequest and sendReadSubscriptionRequest take the
        // same model type and POST it to the same path. Only the method value stamped here and the
        // response class tell them apart.
        request.setMethod(Methods.STANDERDIZED_HASHTAGS_SUBSCRIPTION);
        // The reply is parsed into STDSubOrUnsubRequest, the request's own class.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request,
                Config.getConfig().serverRest + "subscription",
                STDSubOrUnsubRequest.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Sends a request to remove standardized hashtag subscription
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendUnSubscribeRequest(STDSubOrUnsubRequest request, Receiver receiver, Context appCAE) {
        // The method field is overwritten on the caller's object, so one STDSubOrUnsubRequest
        // passed first to subscribe and then here ends up carrying the remove value.
        request.setMethod(Methods.STANDERDIZED_HASHTAGS_REMOVE_SUBSCRIPTION);
        sendGenericNetworkCallWithReauth(receiver, appCAE, request,
                Config.getConfig().serverRest + "subscription",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Sends a request to read standardized hashtag subscription
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendReadSubscriptionRequest(STDSubOrUnsubRequest request, Receiver receiver, Context appCAE) {
        // Same model and path as the two calls above, with the read method; the reply is parsed
        // into ReadSubscriptionModel.
        request.setMethod(Methods.READ_SUBSCRIPTION);
        sendGenericNetworkCallWithReauth(receiver, appCAE, request,
                Config.getConfig().serverRest + "subscription",
                ReadSubscriptionModel.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Sends a request to update standardized hashtag subscription
     *
     * @param updateManageSubRequestModel
     * @param receiver
     * @param appCAE
     */
    public static void sendUpdateManageSubRequest(UpdateManageSubRequestModel updateManageSubRequestModel, Receiver receiver, Context appCAE) {
        // Settings updates use their own model type but the same subscription path and POST, with
        // a plain ConvoResponseBase reply.
        updateManageSubRequestModel.setMethod(Methods.UPDATE_SUBSCRIPTION_SETTINGS);
        sendGenericNetworkCallWithReauth(receiver, appCAE, updateManageSubRequestModel,
                Config.getConfig().serverRest + "subscription",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Sends a request to read standardized hashtag subscription settings
     *
     * @param receiver
     * @param appCAE
     */
    public static void sendReadManageSubscriptionRequest(Receiver receiver, Context appCAE) {
        // Builds the settings query by hand; include_settings is always true here.
        String upDatedHashTagURl = Config.getConfig().serverRest + "subscription" +
                "?" + "method=" + Methods.READ_SUBSCRIPTION_SETTINGS + "&include_settings=true";
        // If NetworkUtil.isValidUrl rejects the URL, the method returns without queuing anything,
        // so the receiver gets no callback from this call.
        if (NetworkUtil.isValidUrl(upDatedHashTagURl)) {
            // No request model is sent: null is passed and every parameter is already in the URL.
            sendGenericNetworkCallWithReauth(receiver, appCAE, null,
                upDatedHashTagURl,
                AddSubscriptionDataModel.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON, false);
        }
    }

    /**
     * Sends a request to read post notification settings
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void readPostNotificationSettings(ReadNotificationSettingsRequest request, Receiver receiver, Context appCAE) {
        // Reading post notification settings is a POST to items carrying the read method; the
        // update below uses PUT on the same path.
        request.setMethod(Methods.READ_POST_NOTIFICATION_METHOD);
        sendGenericNetworkCallWithReauth(receiver, appCAE, request,
                Config.getConfig().serverRest + "items", ReadPostNotificationsModel.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Sends a request to update post notification settings
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void updatePostNotificationSettings(UpdatePostNotiRequest request, Receiver receiver, Context appCAE) {
        // The update method is stamped, then the model is sent with PUT to items and parsed as a
        // plain ConvoResponseBase.
        request.setMethod(Methods.UPDATE_POST_NOTIFICATION_METHOD);
        sendGenericNetworkCallWithReauth(receiver, appCAE, request,
                Config.getConfig().serverRest + "items", ConvoResponseBase.class, Constants.REQUEST_TYPE_PUT, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * send request to create a group
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static ServerResponseReceiver sendCreateGroupRequest(CreateGroupRequest req, Receiver receiver, Context appCAE) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(appCAE).getServerManager();
        // The method value is stamped on the caller's request before the ServerRequest is built.
        req.setMethod(Methods.CREATE_GROUP);
        // Built inline with the create-group tag and the constructor form without trailing flags,
        // then queued with both addServerRequest flags false, instead of going through the generic
        // helpers and their shared tag.
        serverManager.addServerRequest(new ServerRequest(receiver, appCAE, req, Config.getConfig().serverRest + "groups", CreateGroupResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON,
                ServerRequestTags.SERVER_TAG_CREATE_GROUP), false, false);
        return null;
    }

    /**
     * send request to get group details
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendGroupDetailRequest(GroupDetailRequest req, Receiver receiver, Context appCAE) {
        // Group details are fetched by POST to groups with the details method, on the queued
        // WithReauth path.
        req.setMethod(Methods.GET_GROUP_DETAILS);
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest + "groups",
                GroupDetailResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * send request to update group details
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendGroupDetailUpdateRequest(GroupDetailUpdateRequest req, Receiver receiver, Context appCAE) {
        // Detail updates go to the same groups path through the no-queue helper and are parsed as
        // GroupDetailResponseBase.
        req.setMethod(Methods.UPDATE_GROUP_DETAILS);
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, req, Config.getConfig().serverRest + "groups",
                GroupDetailResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * send request get group join requests
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendGetGroupJoinRequestsRequest(GroupRequestBase req, Receiver receiver, Context appCAE) {
        // The list of pending join requests uses the no-queue helper and parses into
        // JoinRequestsResponse.
        req.setMethod(Methods.GET_GROUP_JOIN_REQUESTS);
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, req, Config.getConfig().serverRest + "groups",
                JoinRequestsResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * send request update group join request status
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void updateGroupJoinRequestStatus(GroupJoinStatusUpdateRequest req, Receiver receiver, Context appCAE) {
        // Join status changes use the queued WithReauth path with queue flag false and a plain
        // ConvoResponseBase reply.
        req.setMethod(Methods.UPDATE_GROUP_JOIN_REQUEST_STATUS);
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest + "groups",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * This function asks the server for template UI elements and data
     *
     * @param req
     * @param receiver
     * @param avoidCAE
     */
    public static void sendNotificationTemplateRequest(NotificationRequestTemplate req, Receiver receiver, Context avoidCAE) {
        // Several notification calls post different request models to this one notifications path.
        // The model and the response class set apart template, get-older, mark-read, mark-all-read
        // and archive.
        sendGenericNetworkCallWithReauth(receiver, avoidCAE, req, Config.getConfig().serverRest + "notifications",
                NotificationResponseTemplate.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Given the earliest notification sent by the server, this function requests older notifications
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendNotificationGetOlderRequest(NotificationRequestGetOlder req, Receiver receiver, Context appCAE) {
        // Parsed as NotificationResponseGetOlder, the class sendNotificationGetRequest also uses
        // for its GET replies.
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest + "notifications",
                NotificationResponseGetOlder.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * This function gets the specified notifications
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendNotificationGetRequest(NotificationRequest req, Receiver receiver, Context appCAE) {
        // GET with URL-map parameters, parsed with the same response class as the get-older POST
        // above.
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest + "notifications",
                NotificationResponseGetOlder.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_MAP_URL, false);
    }

    /**
     * This function lets the server know that a notification has been read
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendNotificationMarkReadSingleRequest(NotificationRequestMarkReadSingle req, Receiver receiver, Context appCAE) {
        // Marks a single notification read by POST to the shared notifications path.
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest + "notifications",
                NotificationResponseMarkReadSingle.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends request to request a new verification code to be sent to user
     *
     * @param appCAE
     * @param postMFA
     */
    public static void resendVerificationCode(Context appCAE, ResendVerificationCode postMFA, Receiver receiver) {
        // Uses the helper with the flagless constructor form and the default manager. In this
        // method's parameter list the Context comes first, unlike its neighbours.
        sendGenericNetworkCallNoReauth(receiver, appCAE, postMFA, Config.getConfig().serverRest + "mfa",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * let's the server know that the user has read all of his notifications up to a certain point
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendNotificationMarkReadAllRequest(NotificationRequestMarkReadAll req, Receiver receiver, Context appCAE) {
        // Mark-all-read goes to the same notifications path and parses into
        // NotificationResponseMarkReadAll.
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest + "notifications",
                NotificationResponseMarkReadAll.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * let's the server know that a notification has been archived
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendNotificationMarkArchivedRequest(NotificationRequestMarkArchived req, Receiver receiver, Context appCAE) {
        // Archiving goes to the same path and parses into NotificationResponseMarkArchived.
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest + "notifications",
                NotificationResponseMarkArchived.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Sets whether or not the user wishes to receive notifications
     *
     * @param nsd
     * @param receiver
     * @param appCAE
     */
    public static void sendSetNotificationSettingsRequest(NotificationSettingsData nsd, Receiver receiver, Context appCAE) {
        // POSTs the settings; sendGetNotificationSettingsRequest reads the same settings path with
        // GET.
        sendGenericNetworkCallWithReauth(receiver, appCAE, nsd, Config.getConfig().serverRest + "settings",
                SetNotificationSettingsResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * This function is used to create a notification request
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendNotificationPingRequest(NotificationRequestPing req, Receiver receiver, Context appCAE) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(appCAE).getServerManager();
        // Create the request
        ServerRequest request = new ServerRequest(receiver, appCAE, req, Config.getConfig().serverRest + "updates?",
                NotificationResponsePing.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_MAP_URL,
                ServerRequestTags.SERVER_TAG_UPDATE, true, false);
        // Save the request to the server
        serverManager.addServerRequest(request);
    }

    /**
     * Request for users presence
     *
     * @param multiParams
     * @param receiver
     * @param appCAE
     */
    public static void sendUsersPresenceRequest(final MultiParams multiParams, Receiver receiver, Context appCAE, ServerManager customManager) {
        // customManager is used directly and must not be null. Parameter kind 9 is the highest value
        // passed anywhere in this class.
        ServerRequest request = new ServerRequest(receiver, appCAE, multiParams, Config.getConfig().serverRest + "presence_info?", UserPresenceData.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_MAP_URL_HASHMAP,
                ServerRequestTags.SERVER_TAG_UPDATE, true, false);
        // Queued through the one-argument addServerRequest form, as the ping request above is.
        customManager.addServerRequest(request);
    }

    /**
     * gets the notification settings established for a certain user
     *
     * @param receiver
     * @param appCAE
     */
    public static void sendGetNotificationSettingsRequest(Receiver receiver, Context appCAE) {
        // A new empty ConvoObject is passed as the request model, so no caller data goes into this
        // GET.
        sendGenericNetworkCallWithReauth(receiver, appCAE, new ConvoObject(), Config.getConfig().serverRest
                        + "settings", GetNotificationSettingsResponse.class, Constants.REQUEST_TYPE_GET,
                Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * gets the user info about a specified user
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendGetUserInfoRequest(GetUserInfoRequest req, Receiver receiver, Context appCAE) {
        // GET on the user path with URL-map parameters from req, the same path
        // SendSetUserInfoRequest POSTs to.
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest
                + "user", GetUserInfoResponse.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_MAP_URL, false);
    }

    /**
     * gets the user profile info about a specified user
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendGetUserProfileInfoRequest(GetUserProfileRequest req, Receiver receiver,
                                                     Context appCAE) {
        // The read method is stamped so the shared user/profiles path returns a profile; parsed
        // into UserPfrofileModel like the profile update.
        req.setMethod(Methods.READ_USERT_PROFILE);
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest
                        + "user/profiles", UserPfrofileModel.class, Constants.REQUEST_TYPE_GET,
                Constants.REQUEST_PARAMS_MAP_URL, false);
    }

    /**
     * shows or hides the user email or phone, depending on the request
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void showhideUserEmailPhone(ShowHideEmailPhoneRequest req, Receiver receiver, Context appCAE) {
        // The show-hide method is stamped and the model is sent with PUT to user/profiles on the
        // queued WithReauth path.
        req.setMethod(Methods.SHOW_HIDE_EMAIL_OR_PHONE);
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest
                        + "user/profiles", ShowHidePhoneEmailResponse.class, Constants.REQUEST_TYPE_PUT,
                Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends a request to the server requesting a new authorization code
     *
     * @param ac
     * @param receiver
     * @param appCAE
     */
    public static void RequestAuthCode(AuthcodeRequest ac, Receiver receiver, Context appCAE) {
        // Requests a new code by POST to signupwhitelist; VerifyAuthCode uses the same path with a
        // different method value.
        ac.setMethod(Methods.AUTH_CODE_REQUEST_METHOD);
        sendGenericNetworkCallWithReauth(receiver, appCAE, ac, Config.getConfig().serverRest
                + "signupwhitelist", RequestAuthencodeResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends a verification to the server asking to verify an authorization code provided by the user
     *
     * @param ac
     * @param receiver
     * @param appCAE
     */
    public static void VerifyAuthCode(VerifyAuthCodeRequest ac, Receiver receiver, Context appCAE) {
        // The verify method is stamped before posting, and the reply is parsed as
        // VerifyAuthCodeResponse.
        ac.setMethod(Methods.AUTH_VERIFY_AUTH_CODE_REQUEST_METHOD);
        sendGenericNetworkCallWithReauth(receiver, appCAE, ac, Config.getConfig().serverRest
                        + "signupwhitelist", VerifyAuthCodeResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * updates user email
     *
     * @param receiver
     * @param appCAE
     */
    public static void updateUserEmail(UpdateUserEmailRequest req, Receiver receiver, Context appCAE) {
        // Email changes are a PUT to user/profiles on the no-queue helper, with a plain
        // ConvoResponseBase reply.
        req.setMethod(Methods.UPDATE_USER_EMAIL);
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, req, Config.getConfig().serverRest
                + "user/profiles", ConvoResponseBase.class, Constants.REQUEST_TYPE_PUT,
                Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * sends a put link request
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendLinkRequest(PutLink req, Receiver receiver, Context appCAE) {
        // Posts the link as JSON to link2 on the queued WithReauth path with the default manager.
        sendGenericNetworkCallWithReauth(receiver, appCAE, req, Config.getConfig().serverRest
                + "link2", LinkResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends a uploadFile request
     *
     * @param file
     * @param receiver
     * @param appCAE
     */
    public static void sendFileConversionRequest(File file, Receiver receiver, Context appCAE) {
        // A zero size is raised to 1 on the caller's File before it is wrapped, so the change
        // stays after the call; negative sizes are left as they are.
        if (file.getSize() == 0) {
            file.setSize(1);
        }

        // The File is wrapped twice, into a FileConversionItem and then a container, and that
        // container is the model posted to files.
        sendGenericNetworkCallWithReauth(receiver, appCAE, new FileConversionItemContainer(new FileConversionItem(file)),
                Config.getConfig().serverRest + "files", FileConversionResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends a file conversion status request
     *
     * @param fileId
     * @param receiver
     * @param appCAE
     */
    public static void sendFileConversionStatusRequest(String fileId, Receiver receiver, Context appCAE) {
        // Wraps a single file id in a status request and sends it to the same files path as the
        // conversion request, but through the no-queue helper with map-style parameters.
        FileConversionStatusRequest fcsReq = new FileConversionStatusRequest();
        fcsReq.setConvertingFileIds(fileId);
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, fcsReq, Config.getConfig().serverRest
                        + "files", FileConversionStatusResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_MAP);
    }

    /**
     * sends a thumbnail request
     *
     * @param thumbnailGenerationRequest
     * @param receiver
     * @param appCAE
     */
    public static void sendThumbnailGenerationRequest(ThumbnailGenerationRequest thumbnailGenerationRequest, Receiver
            receiver, Context appCAE, boolean isProfilePic) {
        // isProfilePic picks the path segment: true posts to profilepic, false to chat. The
        // response class is the same either way.
        sendGenericNetworkCallWithReauth(receiver, appCAE, thumbnailGenerationRequest, Config.getConfig().serverRest + (isProfilePic ? "profilepic" : "chat"), ProfileThumbnailGenerationResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends a image status request
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendProfileImageStatusRequest(ProfileImageStatusRequest req, Receiver receiver, Context appCAE, boolean isProfilePic) {
        // Same profilepic-or-chat choice as the thumbnail request, but through the no-queue
        // helper.
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, req, Config.getConfig().serverRest
                + (isProfilePic ? "profilepic" : "chat"), ProfileImageStatusResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * sends a image associate with user request
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendProfileImageAssociateWithUserRequest(ProfileImageAssociateWithUserRequest req, Receiver receiver, Context appCAE) {
        // Associates an uploaded image with the user by POST to profilepic on the no-queue helper.
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, req, Config.getConfig().serverRest
                        + "profilepic", ProfileImageAssociateWithUserResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * sends a display picture associate with chat request
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendDisplayPictureAssociateWithChatRequest(DisplayPictureAssociateWithChatRequest req, Receiver receiver, Context appCAE) {
        // Chat counterpart of the call above, posting to the chat path.
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, req, Config.getConfig().serverRest
                        + "chat", DisplayPictureAssociateWithChatResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * A request for when the user forgets his/her password. The response handler should decide based on the server
     * response whether to show a login prompt or not.
     *
     * @param req
     * @param receiver
     * @param appCAE
     */
    public static void sendPasswordResetRequest(ResetPasswordRequest req, Receiver receiver, Context appCAE) {
        // One URL serves both branches below; only the helper and the parameter constant change.
        String url = Config.getConfig().serverRest + "passwordreset";
        // TextUtils.isEmpty treats null and "" alike. Without an email, the request takes the
        // re-authenticating, unqueued path with parameter kind 2. With an email, it takes the path without
        // the reauth flag, with parameter kind 1.
        if (TextUtils.isEmpty(req.getUserEmail())) {
            sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, req, url, ResetPasswordResponse.class,
                    Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
        } else {
            sendGenericNetworkCallNoReauthQueue(receiver, appCAE, req, url, ResetPasswordResponse.class,
                    Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP);
        }
    }

    /**
     * Sends a request for putting a note
     *
     * @param feedId
     * @param body
     * @param title
     * @param mappings
     * @param files
     * @param receiver
     * @param appCAE
     */
    public static void SendNoteRequest(String feedId, String body, String title, Mappings mappings, List<FileBase> files,
                                       Receiver receiver, Context appCAE) {
        // Builds the note from the arguments plus fixed flags: clean text on, file conversion off,
        // text-only "1", caid and recordUIA 1, draft 0.
        PutNote note = new PutNote();
        note.setItemId(feedId);
        note.setBody(body);
        note.setCleanText(true);
        note.setConvertFiles(false);
        note.setIsTextOnly("1");
        note.setTitle(title);
        note.setCaid(1);
        note.setRecordUIA(1);
        note.setDraft(0);
        // A null mappings argument leaves the note's mappings unset; otherwise only the inner
        // value from getMappings() is copied over.
        if (mappings != null) {
            note.setMappings(mappings.getMappings());
        }

        // Sent with PUT on the queued WithReauth path with queue flag false, to the same note path
        // sendNoteRequest uses.
        sendGenericNetworkCallWithReauth(receiver, appCAE, note, Config.getConfig().serverRest
                + "note", NoteResponse.class, Constants.REQUEST_TYPE_PUT, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends a request to create a conversation
     *
     * @param feedId
     * @param resourceId
     * @param resourceType
     * @param comment
     * @param receiver
     * @param avoidCAE
     */
    public static void SendConversationRequest(String feedId, String resourceId, int resourceType, String comment, Receiver
            receiver, Context avoidCAE) {
        // Packs the arguments into a new PostFeedComment and posts it as map-style parameters to
        // the conversation path.
        PostFeedComment request = new PostFeedComment();
        request.setFeedId(feedId);
        request.setResourceId(resourceId);
        request.setResourceType(resourceType);
        request.setCommentText(comment);
        sendGenericNetworkCallWithReauth(receiver, avoidCAE, request, Config.getConfig().serverRest + "conversation",
                ConversationResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP, false);
    }

    /**
     * Sends a request to post an inline comment
     *
     * @param postInlineComment
     * @param receiver
     * @param appCAE
     */
    public static void sendConversationRequest(PostInlineComment postInlineComment, Receiver<ConversationResponse> receiver, Context appCAE, ServerManager serverManager) {
        // Inline comments take an optional manager; null falls back to the default one in the
        // shared helper.
        sendGenericNetworkCallWithReauth(receiver, appCAE, postInlineComment, Config.getConfig().serverRest
                + "conversation", ConversationResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false, serverManager);
    }

    /**
     * Sends a request to post comments
     *
     * @param comment comment
     * @param isFirst
     */
    public static void SendConversationRequest(PostComment comment, Receiver receiver, Context appCAE, boolean isFirst,
                                               ServerManager serverManager) {
        // addedFileList collects id-only placeholders and removingFileList the originals they
        // replace; both are kept so the swap can be undone after sending.
        List<File> addedFileList = new ArrayList<>();
        List<File> removingFileList = new ArrayList<>();
        // For email replies, already existing files are sent as id-only placeholders and restored afterwards
        if (comment != null && comment.getFiles() != null && comment.getFiles().size() > 0
                && EmailIntegrationEnum.isEmailReplyEnable(comment.getOrigin())) {
            // Only files flagged as existing are swapped; other files in the list are sent as they
            // are.
            for (File item : comment.getFiles()) {
                if (item.getExistingFile()) {
                    // The placeholder carries just the file id; every other field stays at the
                    // defaults of a new File.
                    File dummyFile = new File();
                    dummyFile.setFileId(item.getFileId());
                    addedFileList.add(dummyFile);

                    removingFileList.add(item);

                }
            }
            // The swap is made in place on the comment's own list: originals are removed first,
            // and placeholders are appended at the end.
            comment.getFiles().removeAll(removingFileList);
            comment.getFiles().addAll(addedFileList);

        }

        // The comment is passed while its list holds the placeholders; a null serverManager falls
        // back to the default.
        sendGenericNetworkCallWithReauth(receiver, appCAE, comment, Config.getConfig().serverRest
                + "comments", PostCommentResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false, serverManager);

        // Same test as before the send; the swap keeps the list size and the origin, so the
        // outcome matches and every earlier swap is undone.
        if (comment != null && comment.getFiles() != null && comment.getFiles().size() > 0
                && EmailIntegrationEnum.isEmailReplyEnable(comment.getOrigin())) {
            // Undo step: drop the placeholders and re-append the originals. The list order can
            // change: [existing A, new B] becomes [B, placeholder of A] and then [B, A], with A
            // now last.
            comment.getFiles().removeAll(addedFileList);
            comment.getFiles().addAll(removingFileList);

        }

    }

    /**
     * Posts a status query for a comment to the comments path and parses
     * PostCommentStatusResponse.
     */
    public static void sendConversationStatusRequest(PostCommentStatus postCommentStatus, Receiver receiver, Context avoidCAE) {
        sendGenericNetworkCallWithReauth(receiver, avoidCAE, postCommentStatus, Config.getConfig().serverRest
                + "comments", PostCommentStatusResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }


    /**
     * Sends a request to create a conversation from a detailed note
     *
     * @param request
     * @param receiver
     * @param avoidCAE
     */
    public static void SendConversationRequest(PostDetailedFeedComment request, Receiver receiver, Context avoidCAE) {
        // Same endpoint, parameter form and response class as the String-based
        // SendConversationRequest, but with a model the caller already built.
        sendGenericNetworkCallWithReauth(receiver, avoidCAE, request, Config.getConfig().serverRest + "conversation",
                ConversationResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_MAP, false);

    }

    /**
     * Sends a request to reteieve detailed view info
     *
     * @param conversationDetail
     * @param receiver
     * @param avoidCAE
     */
    public static void SendDetailedConversationRequest(PostDetailComment conversationDetail, Receiver receiver, Context avoidCAE) {
        // Goes to the feed server rather than serverRest, through the helper with flags false then
        // true and the default manager.
        sendGenericNetworkCallNoReauthQueue(receiver, avoidCAE, conversationDetail, Config.getConfig().serverFeedUrl + "feed/conversations",
                DetailConversationResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * Loads comment pages from the feed server with the same helper and response class as
     * SendDetailedConversationRequest.
     */
    public static void sendLoadConversationsRequest(CommentsRequest request, Receiver receiver, Context avoidCAE) {
        sendGenericNetworkCallNoReauthQueue(receiver, avoidCAE, request, Config.getConfig().serverFeedUrl + "conversations/fetchComments",
                DetailConversationResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * Requests the a note from the server
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void SendDetailedNoteRequest(NoteRequest request, Receiver receiver, Context appCAE) {
        // GET on the note path with URL-map parameters; sendNoteLargeSummaryRequest uses the same
        // path and response class.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "note",
                NoteResponse.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_MAP_URL, false);
    }

    public static LikeResponse postFeedLike() {
        return null;
    }

    public static LikeResponse postCommentLike() {
        return null;
    }

    /**
     * Sends user name or email to the server and requests that we invite the user to this group
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendInviteUserRequest(InviteRequest request, Receiver receiver, Context appCAE) {
        // Sends an invite without stamping a method; sendInviteUsersRequest stamps its method on
        // the same invite path.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "invite",
                InviteResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * invite contacts to group
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendInviteUsersRequest(InviteUsersRequest request, Receiver receiver, Context appCAE) {
        request.setMethod(Methods.INVITE_USERS);
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "invite",
                InviteResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * sends request to remove user from group
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendRemoveUserFromGroup(RemoveUserGroupRequest request, Receiver receiver, Context appCAE) {
        // Sets the method before delegating. sendRemoveRequest sends whatever method the request
        // holds, so this value decides what is asked of the server.
        request.setMethod(Methods.REMOVE_USER_FROM_GROUP);
        sendRemoveRequest(request, receiver, appCAE);
    }

    /**
     * delete group
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendDeleteGroupRequest(RemoveUserGroupRequest request, Receiver receiver, Context appCAE) {
        // Uses the same shared sender as removing a user; only the stamped method value differs.
        request.setMethod(Methods.DELETE_GROUP);
        sendRemoveRequest(request, receiver, appCAE);
    }

    /**
     * generic function for group method requesting to remove something
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    private static void sendRemoveRequest(RemoveUserGroupRequest request, Receiver receiver, Context appCAE) {
        // Shared sender for both removal calls: POST JSON to groups on the queued WithReauth path
        // with queue flag false and a ConvoResponseBase reply.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "groups",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * get groups information
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void getGroupsInfo(GroupsInfoRequest request, Receiver receiver, Context appCAE) {
        // Stamps the groups-info method and uses the no-queue helper, parsing into
        // GroupsInfoResponse.
        request.setMethod(Methods.GET_GROUPS_INFO);
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, request, Config.getConfig().serverRest + "groups",
                GroupsInfoResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * send request to review joining a group
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendRequestToJoinGroupRequest(GroupRequestBase request, Receiver receiver, Context appCAE) {
        // A join request goes to groups on the queued WithReauth path with a plain
        // ConvoResponseBase reply.
        request.setMethod(Methods.REQUEST_TO_JOIN_GROUP);
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "groups",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Sends a request to send information about an action a user has taken in the onboarding stage
     *
     * @param onboardingAction
     * @param receiver
     * @param appCAE
     */
    public static void sendOnboardingActionRequest(OnboardingAction onboardingAction, Receiver receiver, Context appCAE) {
        // Reports the onboarding action through the flagless constructor form on the default
        // manager.
        sendGenericNetworkCallNoReauth(receiver, appCAE, onboardingAction, Config.getConfig().serverRest + "onboarding",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }

    /**
     * Requests search results
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendFetchChatResults(FetchChatRequest request, Receiver receiver, Context appCAE, ServerManager serverManager) {
        // Calls the helper that takes the manager directly, so serverManager must be non-null;
        // this path has no fallback to the default manager.
        sendGenericNetworkCallWithReauth(serverManager, receiver, appCAE, request, Config.getConfig().serverFeedUrl + "chat/fetchChat",
                ChatMatches.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Requests the content of the link
     *
     * @param request  link description
     * @param receiver
     * @param appCAE
     */
    public static void SendDetailedLinkRequest(NoteRequest request, Receiver receiver, Context appCAE) {
        // GET on the link path, not link2, with URL-map parameters, parsed into LinkResponse.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "link",
                LinkResponse.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_MAP_URL, false);
    }

    /**
     * Sends a request to find larger snippets from a note
     *
     * @param noteLargeSummaryRequest
     * @param receiver
     * @param appCAE
     */
    public static void sendNoteLargeSummaryRequest(NoteLargeSummaryRequest noteLargeSummaryRequest,
                                                   Receiver receiver, Context appCAE) {
        // Same note path, GET and URL-map form as SendDetailedNoteRequest, but with the
        // large-summary request model.
        sendGenericNetworkCallWithReauth(receiver, appCAE, noteLargeSummaryRequest, Config.getConfig().serverRest
                        + "note", NoteResponse.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_MAP_URL,
                false);
    }

    /**
     * Entry point for most public calls: it supplies a null manager so the next overload picks the
     * default one.
     */
    private static void sendGenericNetworkCallWithReauth(Receiver receiver, Context appCAE,
                                                         ConvoObject requestObject, String urlAPI, Class<?> responseClass, int methodType, int paramsType, boolean isQueueOff) {
        sendGenericNetworkCallWithReauth(receiver, appCAE, requestObject, urlAPI, responseClass, methodType, paramsType, isQueueOff, null);
    }

    /**
     * Resolves the manager: a caller-supplied one wins, otherwise ConvoInstanceFactory's manager
     * for appCAE is used.
     */
    private static void sendGenericNetworkCallWithReauth(Receiver receiver, Context appCAE,
                                                         ConvoObject requestObject, String urlAPI, Class<?> responseClass, int methodType, int paramsType, boolean isQueueOff, ServerManager customManager) {
        // Get the server manager
        ServerManager serverManager = (customManager == null) ? ConvoInstanceFactory.getInstance(appCAE).getServerManager() : customManager;
        sendGenericNetworkCallWithReauth(serverManager, receiver, appCAE, requestObject, urlAPI, responseClass, methodType, paramsType, isQueueOff);
    }


    /**
     * Last step of the WithReauth path: builds the request with the generic tag and both trailing
     * constructor flags true.
     */
    private static void sendGenericNetworkCallWithReauth(ServerManager serverManager, Receiver receiver, Context appCAE,
                                                         ConvoObject requestObject, String urlAPI, Class<?> responseClass, int methodType, int paramsType, boolean isQueueOff) {
        ServerRequest genericRequest = new ServerRequest(receiver, appCAE, requestObject, urlAPI, responseClass, methodType,
                paramsType, ServerRequestTags.SERVER_TAG_GENERIC, true, true);
        // isQueueOff goes into the third argument, the spot where SendLoginRequest passes its
        // syncTask flag. The second argument is false here, while the login, logout and
        // autocomplete requests pass true.
        serverManager.addServerRequest(genericRequest, false, isQueueOff);
    }


    /**
     * Always uses the default manager; no overload of this helper accepts a custom one.
     */
    private static void sendGenericNetworkCallWithReauthNoQueue(Receiver receiver, Context appCAE,
                                                                ConvoObject requestObject, String urlAPI, Class<?> responseClass, int methodType, int paramsType) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(appCAE).getServerManager();
        // Trailing flags true then false, the same pair used by sendFetchRequest, getUsers,
        // userContacts and fetchRelevancies.
        ServerRequest genericRequest = new ServerRequest(receiver, appCAE, requestObject, urlAPI, responseClass, methodType,
                paramsType, ServerRequestTags.SERVER_TAG_GENERIC, true, false);
        // Queued with the one-argument addServerRequest, so none of the boolean pairs the other
        // call sites pass are given here.
        serverManager.addServerRequest(genericRequest);
    }

    /**
     * Takes the manager directly with no fallback, so callers must pass a non-null one.
     */
    private static void sendGenericNetworkCallNoReauthQueue(ServerManager serverManager, Receiver receiver, Context appCAE,
                                                            ConvoObject requestObject, String urlAPI, Class<?> responseClass, int methodType, int paramsType) {
        // Trailing flags false then true, the reverse of the no-queue helper's pair.
        ServerRequest genericRequest = new ServerRequest(receiver, appCAE, requestObject, urlAPI, responseClass, methodType,
                paramsType, ServerRequestTags.SERVER_TAG_GENERIC, false, true);
        serverManager.addServerRequest(genericRequest);
    }

    /**
     * Uses the constructor form without trailing flags, like sendCreateGroupRequest and the two
     * autocomplete requests.
     */
    private static void sendGenericNetworkCallNoReauth(ServerManager serverManager, Receiver receiver, Context appCAE, ConvoObject requestObject, String urlAPI, Class<?> responseClass, int methodType, int paramsType) {
        ServerRequest genericRequest = new ServerRequest(receiver, appCAE, requestObject, urlAPI, responseClass, methodType,
                paramsType, ServerRequestTags.SERVER_TAG_GENERIC);
        serverManager.addServerRequest(genericRequest);
    }

    /**
     * Default-manager front end for the manager-taking helper with flags false then true.
     */
    private static void sendGenericNetworkCallNoReauthQueue(Receiver receiver, Context appCAE,
                                                            ConvoObject requestObject, String urlAPI, Class<?> responseClass, int methodType, int paramsType) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(appCAE).getServerManager();
        sendGenericNetworkCallNoReauthQueue(serverManager, receiver, appCAE, requestObject, urlAPI, responseClass, methodType, paramsType);
    }

    /**
     * Default-manager front end for the flagless helper; sendPublishSettingsRequest calls the
     * manager-taking form directly instead.
     */
    private static void sendGenericNetworkCallNoReauth(Receiver receiver, Context appCAE,
                                                       ConvoObject requestObject, String urlAPI, Class<?> responseClass, int methodType, int paramsType) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(appCAE).getServerManager();
        sendGenericNetworkCallNoReauth(serverManager, receiver, appCAE, requestObject, urlAPI, responseClass, methodType, paramsType);
    }

    /**
     * Sends a request to retrieve partial view keywords
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendFeedAutoCompleteSuggestionsRequest(SearchAutoCompleteRequest request, Receiver receiver, Context appCAE) {
        // Both autocomplete methods share SERVER_TAG_SEARCH_AUTOCOMPLETE, the flagless constructor
        // and the flags true, false on addServerRequest; only the feed path differs.
        ServerManager serverManager = ConvoInstanceFactory.getInstance(appCAE).getServerManager();
        ServerRequest req = new ServerRequest(receiver, appCAE, request, Config.getConfig().serverFeedUrl
                + "feed/fetchMoreLikeThis", SearchAutoCompleteResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, ServerRequestTags.SERVER_TAG_SEARCH_AUTOCOMPLETE);
        // The true first flag matches the login and logout requests; the queue argument stays
        // false.
        serverManager.addServerRequest(req, true, false);
    }

    /**
     * Sends a request to retrieve autocomplete results
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendSearchAutoCompleteSuggestionsRequest(SearchAutoCompleteRequest request, Receiver
            receiver, Context appCAE) {
        // Get the server manager
        ServerManager serverManager = ConvoInstanceFactory.getInstance(appCAE).getServerManager();
        // Same construction as the feed autocomplete request above, aimed at the suggestions path.
        ServerRequest req = new ServerRequest(receiver, appCAE, request, Config.getConfig().serverFeedUrl
                + "feed/fetchSuggestions", SearchAutoCompleteResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, ServerRequestTags.SERVER_TAG_SEARCH_AUTOCOMPLETE);
        // Queued exactly like the other autocomplete request, with flags true then false.
        serverManager.addServerRequest(req, true, false);
    }

    public static void sendTagsRequest(TagRequest request, Receiver receiver, Context appCAE) {
        // Goes to the feed server on the path without reauth flags, with parameter kind 4.
        sendGenericNetworkCallNoReauth(receiver, appCAE, request, Config.getConfig().serverFeedUrl
                + "tags/get", TagResponseObject.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON_ARRAY);
    }

    /**
     * Sends a request to retrieve trend keywords
     *
     * @param request
     * @param receiver
     * @param appCAE
     */
    public static void sendTrendsRequest(TrendRequest request, Receiver receiver, Context appCAE) {
        // Same path and parameter kind as sendTagsRequest, on the hashtags endpoint.
        sendGenericNetworkCallNoReauth(receiver, appCAE, request,
                Config.getConfig().serverFeedUrl + "hashtags/get", TrendResponseObject.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON_ARRAY);
    }

    /**
     * Sends a batch of Mixpanel events to the server
     *
     * @param task
     * @param receiver
     * @param appCAE
     */
    public static void SendPostMixpanelEventsRequest(PostMixPanelBatchTask task, Receiver receiver, Context appCAE) {
        // Posts the event batch as map-style parameters to the mixpanel path and parses the reply
        // as RegisterResponse, the same class device registration uses.
        sendGenericNetworkCallWithReauth(receiver, appCAE, task, Config.getConfig().serverRest
                + "mixpanel", RegisterResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_MAP, false);
    }

    /**
     * The manager is used as given, with no fallback, so customServerManager must be non-null.
     */
    public static void sendPublishSettingsRequest(Receiver receiver, Context appCAE, ServerManager customServerManager) {
        sendGenericNetworkCallNoReauth(customServerManager, receiver, appCAE,
                new ConvoObject() {
                    @Override
                    public Map<String, String> getHashMap() {
                        return new HashMap<>();
                    }
                }, Config.getConfig().serverRest + "publish/settings",
                DefaultPublishToItem.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_MAP_ARRAY);
    }

    /**
     * Performs network requests synchronously.
     *
     * @param method
     * @param url
     * @param request
     * @param context
     * @return
     * @throws Exception
     */
    public static String getDataFromServer(int method, String url, JSONObject request,
                                           Context context) throws Exception {
        // Each call creates its own RequestQueue and stops it in the finally block, so no queue
        // outlives the call.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        RequestQueue queue = Volley.newRequestQueue(context);
        // The method code is translated by getRESTMethod. The future is both the response listener
        // and the error listener, so failures also come back out of get().
        JsonObjectRequest jor = new JsonObjectRequest(getRESTMethod(method), url, request, future, future);
        // Volley's DefaultRetryPolicy: initial timeout 2500 ms, one retry, backoff multiplier 1.0.
        // The retry's timeout grows by 2500 × 1.0 to 5000 ms, so one call can spend about 7.5
        // seconds of socket time before failing.
        jor.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
        queue.add(jor);
        try {
            // get() has no timeout and blocks the calling thread until Volley delivers. Volley
            // posts results to the main thread by default, so this must be called off the main
            // thread.
            JSONObject response = future.get();
            return response.toString();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // stop() runs on success and on failure alike, shutting down the private queue's
            // dispatcher threads.
            queue.stop();
        }
    }

    /**
     * Blocking string variant with the same create-wait-stop pattern, but with the single-attempt
     * 60-second policy and caching off. Nothing is caught here, so a failure surfaces as the
     * ExecutionException from get().
     */
    public static String getBlockingDataFromServer(String url, Map<String, String> params,
                                                   Context context, int method) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        RequestQueue queue = Volley.newRequestQueue(context);
        // ConvoStringRequest receives the params map next to the future, which serves as both
        // listeners.
        ConvoStringRequest sr = new ConvoStringRequest(getRESTMethod(method), url, future, future, params);
        sr.setRetryPolicy(getRetryPolicy());
        // Caching is turned off, so each call goes to the network instead of being answered from
        // Volley's response cache.
        sr.setShouldCache(false);
        queue.add(sr);
        try {
            return future.get();
        } finally {
            // Cleanup in finally: cancel the future without interrupting, cancel every request
            // still in the queue (the filter accepts all), then stop the queue, so nothing is
            // delivered after the method returns.
            future.cancel(false);
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
    }

    /**
     * Returns a fresh policy on each call because DefaultRetryPolicy tracks its retry count and
     * current timeout per request. With 60000 ms and 0 retries, a request gets exactly one attempt
     * of up to 60 seconds.
     */
    public static DefaultRetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(60000, 0, 1.0f);
    }

    /**
     * JSONArray variant: same policy, caching and cleanup as the string variant, and the array is
     * returned as its JSON text.
     */
    public static String getBlockingDataFromServer(String url, JSONObject request,
                                                   Context context, int method, boolean itsArrayResponse) throws Exception {
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        // The request is built before the queue here, the reverse of the string variant; the order
        // has no effect because the request is only added afterwards.
        ConvoJsonArrayRequest sr = new ConvoJsonArrayRequest(getRESTMethod(method), url, request, future, future);
        sr.setRetryPolicy(getRetryPolicy());
        sr.setShouldCache(false);

        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(sr);
        try {
            JSONArray response = future.get();
            return response.toString();
        } finally {
            future.cancel(false);
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
    }

    /**
     * JSONObject variant with the 60-second policy. Unlike getDataFromServer it neither logs nor
     * rethrows by hand, and it cancels outstanding requests before stopping the queue.
     */
    public static String getBlockingDataFromServer(String url, JSONObject request,
                                                   Context context, int method) throws Exception {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ConvoJsonObjectRequest sr = new ConvoJsonObjectRequest(getRESTMethod(method), url, request, future, future);
        sr.setRetryPolicy(getRetryPolicy());
        sr.setShouldCache(false);
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(sr);
        try {
            JSONObject response = future.get();
            return response.toString();
        } finally {
            future.cancel(false);
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
    }

    /**
     * Maps the app's method codes onto Volley method constants: 0 gives GET, 2 gives PUT, 3 gives
     * DELETE, and any other code, including 1 or an unknown 7, falls through to POST.
     */
    private static int getRESTMethod(int method) {
        switch (method) {
            case 0:
                return ConvoStringRequest.Method.GET;
            case 3:
                return ConvoStringRequest.Method.DELETE;
            case 2:
                return ConvoStringRequest.Method.PUT;
            default:
                return ConvoStringRequest.Method.POST;
        }
    }

    /**
     * Appends the map as an encoded query string, adding a "?" first unless the URL already ends
     * with one. Example: "notes" with id=7 and q=a b gives "notes?id=7&q=a+b", with pairs in the
     * map's iteration order.
     */
    public static String addMapToUrl(String url, Map<String, String> mappings) {
        // An empty map still gains the "?", so "notes" becomes "notes?".
        if (!url.endsWith("?")) {
            url += "?";
        }

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        for (Map.Entry<String, String> entry: mappings.entrySet()) {
            // Values must be non-null, since toString() on a null value throws
            // NullPointerException; BasicNameValuePair also rejects a null key with
            // IllegalArgumentException.
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }
        // URLEncodedUtils.format joins the pairs with "&" and form-encodes names and values in
        // UTF-8.
        url += URLEncodedUtils.format(params, "utf-8");

        return url;
    }

    /**
     * Maps a Volley failure to one integer code. The values 401, 302 and 500 (or a server error's
     * own status) are used where the failure matches that HTTP status. The values 1001, 1002 and 1003 are local codes outside the
     * HTTP range. A null argument matches no instanceof test and yields 1001.
     */
    public static int getErrorCodeFromException(Exception e) {
        int errorCode;
        // AuthFailureError is tested first; it is not a subtype of any class tested later, so this
        // order hides no other case.
        if (e instanceof AuthFailureError) {
            errorCode = 401;
        } else if (e instanceof NoConnectionError) {
            // The message is matched as a substring, so a no-connection error whose text contains
            // this phrase maps to 401 instead of 1002.
            if (e.getMessage() != null && e.getMessage().contains("No authentication challenges found")) {
                errorCode = 401;
            } else if (e.getMessage() != null && e.getMessage().contains("Unexpected response code for CONNECT: 302")) {
                // A CONNECT through a proxy answered with status 302 maps to 302.
                errorCode = 302;
            } else {
                // Any other no-connection error, including one whose message is null, becomes
                // 1002.
                errorCode = 1002;
            }
        } else if (e instanceof ServerError) {
            // A refusal (ClientError, a ServerError) keeps its own status, so a 400 is not retried as a 500.
            errorCode = ((ServerError) e).networkResponse != null ? ((ServerError) e).networkResponse.statusCode : 500;
        } else if (e instanceof TimeoutError) {
            // TimeoutError maps to 1003.
            errorCode = 1003;
        } else {
            // Everything not matched above becomes 1001, for example a plain VolleyError, a
            // ParseError or an ExecutionException thrown by the blocking helpers.
            errorCode = 1001;
        }
        return errorCode;
    }

    /**
     * Keyword chat search on the feed server. The manager is used directly and must be non-null;
     * it shares SERVER_TAG_FILTER_CHATS and the flags true, false with sendChatParticipantsDetail.
     */
    public static void fetchFilteredChats(FilteredChatsRequest filteredChatsRequest, final Receiver<FilteredChatsResponse> receiver, Context appCAE, ServerManager serverManager) {
        ServerRequest serverRequest = new ServerRequest(receiver, appCAE, filteredChatsRequest,
                Config.getConfig().serverFeedUrl + "chat/fetchChatByKeyword", FilteredChatsResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON,
                ServerRequestTags.SERVER_TAG_FILTER_CHATS, true, true);
        serverManager.addServerRequest(serverRequest, true, false);
    }

    /**
     * Parameter kind 6, with an empty SimpleConvoObject as the request and the given manager used as is.
     */
    public static void getUsers(final Receiver<Map<String, User>> receiver, Context appCAE, ServerManager serverManager) {
        // Tagged SERVER_TAG_USERS; the receiver is typed for a map keyed by string, while User is
        // the class passed for parsing.
        ServerRequest serverRequest = new ServerRequest(receiver, appCAE, new SimpleConvoObject(), Config.getConfig().serverRest + "users",
                User.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON_HASHMAP,
                ServerRequestTags.SERVER_TAG_USERS, true, false);
        // Queued with both addServerRequest flags false, like the contact, group and analytics
        // requests.
        serverManager.addServerRequest(serverRequest, false, false);
    }

    /**
     * Reads contacts using the request from AccountUserContactRequest.createDefaultInstance().
     * serverManager may be null here, in which case userContacts falls back to the default
     * manager.
     */
    public static void getAccountUserContacts(final Receiver<AccountUserContactsResponse> receiver,
                                              Context appCAE, ServerManager serverManager) {
        userContacts(ServerRequestTags.SERVER_TAG_USER_CONTACTS, AccountUserContactsResponse.class,
                AccountUserContactRequest.createDefaultInstance(), receiver, appCAE, serverManager);
    }

    /**
     * Sync variant: the caller's request, the sync tag and a ConvoResponseBase reply, always on
     * the default manager because it passes null.
     */
    public static void syncAccountUserContacts(final AccountUserContactRequest request,
                                               final Receiver<ConvoResponseBase> receiver,
                                               final Context appCAE) {
        userContacts(ServerRequestTags.SERVER_TAG_USER_CONTACTS_SYNC, ConvoResponseBase.class,
                request, receiver, appCAE, null);
    }

    /**
     * Shared sender for both contact calls: the tag and parse class come from the caller, while
     * the usercontacts URL, POST, JSON and flags are fixed.
     */
    private static void userContacts(int tag, Class classOfT, AccountUserContactRequest request,
                                     final Receiver<? extends ConvoResponseBase> receiver,
                                     Context appCAE, ServerManager serverManager) {
        // Get the server manager
        serverManager = (serverManager == null) ? getServerManager(appCAE) : serverManager;

        // Trailing constructor flags true then false, the pair the no-queue helper also uses.
        ServerRequest serverRequest = new ServerRequest(receiver, appCAE, request,
                Config.getConfig().serverRest + "usercontacts",
                classOfT, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON,
                tag, true, false);
        serverManager.addServerRequest(serverRequest, false, false);
    }

    /**
     * Default-manager lookup used by the contact, group and analytics calls.
     */
    private static ServerManager getServerManager(Context context) {
        return ConvoInstanceFactory.getInstance(context).getServerManager();
    }

    /**
     * Lists groups with a GET on the groups path and always uses the default manager.
     */
    public static void getGroups(final Receiver receiver, Context appCAE) {
        ServerManager serverManager = getServerManager(appCAE);

        // An anonymous ConvoObject whose getHashMap returns a new empty map, so no caller data
        // goes into this request.
        ConvoObject requestObj = new ConvoObject() {
            @Override
            public Map<String, String> getHashMap() {
                return new HashMap<String, String>();
            }
        };

        // Parameter kind 4, with the last flag false, on the groups endpoint that the group methods
        // above reach through the generic helpers.
        ServerRequest serverRequest = new ServerRequest(receiver, appCAE, requestObj, Config.getConfig().serverRest
                + "groups", Group.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON_ARRAY,
                ServerRequestTags.SERVER_TAG_GROUPS, true, false);
        serverManager.addServerRequest(serverRequest, false, false);
    }

    /**
     * sends request to get sign up networks
     */

    public static void getSignupNetworks(SignUpLinkRequest request, Receiver receiver, Context appCAE) {
        // Built from the domain with an explicit api prefix rather than serverRest, with the
        // method name in the query; the request model is still passed as JSON.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().domain + "/api/v1/accountkey?method=" + Methods.SIGN_UP_METHOD,
                Signupurlmodel.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * Sends a request to retrieve analytics data
     *
     * @param query
     * @param receiver
     * @param appCAE
     */
    public static void fetchRelevancies(String query, final Receiver<AnalyticResponse> receiver, Context appCAE) {
        // Wraps the raw query string in an AnalyticRequest and posts it to the feed server's
        // relevancies path with the default manager.
        ServerManager serverManager = getServerManager(appCAE);
        AnalyticRequest analyticRequest = new AnalyticRequest(query);
        ServerRequest serverRequest = new ServerRequest(receiver, appCAE, analyticRequest,
                Config.getConfig().serverFeedUrl + "analytics/relevancies", AnalyticResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, ServerRequestTags.SERVER_TAG_RELEVANCIES, true, false);

        serverManager.addServerRequest(serverRequest, false, false);
    }

    /**
     * Reaches the usercontacts path through the generic WithReauth helper, unlike
     * getAccountUserContacts, which builds its request by hand with a contacts tag.
     */
    public static void loadInvitedContacts(PostInvitedContactRequest request, Receiver receiver, Context appCAE) {
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest + "usercontacts",
                InvitedContactResponse.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);
    }

    /**
     * The only call here aimed at a fixed external host instead of a Config base URL; the caller
     * picks the parse class.
     */
    public static void loadGiphy(GiphyRequest request, Receiver receiver, Context appCAE, Class classOfT) {
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, "https://api.giphy.com/v1/gifs/search",
                classOfT, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_MAP_URL, false);
    }

    public static void fetchDailyCoRoomName(Receiver<AppearInRoom> receiver, Context appCAE, ServerManager serverManager, String subject) {
        VideoCallRequest req = new VideoCallRequest();
        // The room name is the decimal text of a Math.random() double in [0, 1), such as
        // "0.7316...".
        req.setName(Math.random() + "");

        // GET with the createRoom method already in the URL, built with the video-call tag and
        // both trailing constructor flags false.
        ServerRequest serverRequest = new ServerRequest(receiver, appCAE, req,
                Config.getConfig().serverRest + "meeting/room?method=createRoom",
                AppearInRoom.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON, ServerRequestTags.SERVER_TAG_VIDEO_CALL_APPEAR_IN,
                false, false);
        // The manager is used as given, so it must be non-null.
        serverManager.addServerRequest(serverRequest, false, false);
    }

    public static void fetchNextLinkId(Receiver<NextLinkIdResponse> receiver, Context appCAE, ServerManager customServerManager) {
        // A SimpleRequest carrying the operation name "getNextLinkId" is posted to link2; a null
        // customServerManager falls back to the default.
        sendGenericNetworkCallWithReauth(receiver, appCAE, new SimpleRequest("getNextLinkId"),
                Config.getConfig().serverRest + "link2", NextLinkIdResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, false, customServerManager);
    }

    /**
     * Sends an announcement request.
     *
     * @param request
     * @param markRead
     * @param receiver
     * @param appCAE
     * @param responseClass
     */
    public static void sendAnnouncementRequest(AnnouncementRequest request, boolean markRead,
                                               Receiver receiver, Context appCAE, Class responseClass) {
        // markRead true sends GET, false sends POST, both to the same announcements path; the
        // caller chooses the response class.
        sendGenericNetworkCallWithReauth(receiver, appCAE, request, Config.getConfig().serverRest
                        + "announcements", responseClass,
                markRead ? Constants.REQUEST_TYPE_GET : Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON, false);

    }

    /**
     * fetch blocked words
     *
     * @param receiver
     * @param appCAE
     */
    public static void fetchBlockWords(Receiver receiver, Context appCAE) {
        // A fresh BlackWordsModel serves as the request, and its class as the parse type; the
        // method name travels in the query.
        sendGenericNetworkCallWithReauthNoQueue(receiver, appCAE, new BlackWordsModel(), Config.getConfig().serverRest
                        + "accounts/black-list-words" + "?method=" + Methods.BLOCK_WORDS, BlackWordsModel.class, Constants.REQUEST_TYPE_GET,
                Constants.REQUEST_PARAMS_JSON);
    }


    /**
     * Fetch all EZ Flow Form Tag List
     *
     * @param workFlowRequest
     * @param receiver
     */
    public static void fetchWorkFlowTagList(final WorkFlowRequest workFlowRequest, final Receiver receiver, Context applicationContext) {
        // Workflow calls build on domain plus a fixed workflow path rather than serverRest; all
        // three use the no-queue helper with POST and JSON.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, workFlowRequest,
                Config.getConfig().domain + "/convo/ezflow/formlist",
                WorkFlowFormListResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON);
    }

    public static void fetchWorkStartingForm(StartingFormRequest startingFormRequest, final Receiver receiver, Context applicationContext) {

        String actionPerformed;
        // A non-null, non-empty process instance id selects "/fetchform"; null or "" selects
        // "/fetchstartform". An id of "p-9", for example, goes to fetchform.
        if (startingFormRequest.getProcessInstanceId() != null
                && !startingFormRequest.getProcessInstanceId().isEmpty())
            actionPerformed = "/fetchform";
        else
            actionPerformed = "/fetchstartform";

        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext,
                startingFormRequest, Config.getConfig().domain
                        + "/convo/ezflow" + actionPerformed,
                WorkFlowFormResponse.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON);
    }

    public static void submitWorkStartingForm(final FormSubmitRequest formSubmitRequest, final Receiver
            receiver, Context applicationContext) {
        // Submits the form to the submitform path, parsing the reply into the same
        // WorkFlowFormResponse as the fetch calls.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, formSubmitRequest,
                Config.getConfig().domain + "/convo/ezflow/submitform",
                WorkFlowFormResponse.class,
                Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }


    public static void fetchDependentValues(String action, String params, Receiver receiver, Context applicationContext) {

        // action and params are appended raw as domain + action + "?" + params, so action should
        // begin with "/" like the other domain-based paths here, and params should already be an
        // encoded query such as "a=1&b=2". No request model is sent.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, null,
                Config.getConfig().domain + action + "?" + params,
                WorkFlowFormResponse.class, Constants.REQUEST_TYPE_GET,
                Constants.REQUEST_PARAMS_JSON);
    }

    public static void sendEmailIntegrationDetailRequest(EmailIntegrationRequestObj request, final Receiver<EmailIntegrationBaseModel> receiver, Context applicationContext) {
        // The resource id is concatenated into the query without encoding, and the request model
        // is passed along as well.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, request,
                Config.getConfig().serverRest + "webhooks?op=get_integration_details_by_resource_id&resource_id=" + request.getResource_id(),
                EmailIntegrationBaseModel.class, Constants.REQUEST_TYPE_GET,
                Constants.REQUEST_PARAMS_JSON);
    }


    public static void sendSelectedOptionEmailRequest(final EmailOptionsRequestModel requestModel, String action, final Receiver<ConvoResponseBase> receiver, Context applicationContext) {
        // The caller's action string becomes the method field, overwriting any earlier value on
        // the model.
        requestModel.setMethod(action);
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, requestModel,
                Config.getConfig().serverRest + "integrations/actions",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_PUT, Constants.REQUEST_PARAMS_JSON);

    }

    public static void resendEmailRequest(final ResendEmailRequestModel requestModel, String action, final Receiver<ConvoResponseBase> receiver, Context applicationContext) {
        // Same endpoint, PUT and response class as sendSelectedOptionEmailRequest, with the resend
        // model and the caller's action as its method.
        requestModel.setMethod(action);
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, requestModel,
                Config.getConfig().serverRest + "integrations/actions",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_PUT, Constants.REQUEST_PARAMS_JSON);

    }

    public static void sendEmailGetContactsRequest(String webHooKID, final Receiver<ParentGetContactsModel> receiver, Context applicationContext) {
        // The webhook id goes into the query unencoded, and the method is fixed to
        // getSyncedContacts; no request model is sent.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, null,
                Config.getConfig().serverRest + "integrations/actions" + "?" + "webhook_id=" + webHooKID + "&" + "method=getSyncedContacts",
                ParentGetContactsModel.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON);

    }

    public static void getReminderTime(final Receiver receiver, Context applicationContext) {
        // GET with no request model; the method name travels only in the query.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, null,
                Config.getConfig().serverRest + "admin/acknowledge" + "?method=" + Methods.GET_REMINDER_TIME_METHOD,
                GetReminderTimeModel.class, Constants.REQUEST_TYPE_GET,
                Constants.REQUEST_PARAMS_JSON);

    }


    public static void getEmailIntegrations(final Receiver<IntegrationResponseModel> receiver, Context applicationContext) {
        // Uses the domain plus an explicit api path rather than serverRest, with is_mock fixed to
        // 0.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, null,
                Config.getConfig().domain + "/api/v1/integrations/actions" + "?method=" + Methods.GET_USER_INTEGRATIONS + "&is_mock=0",
                IntegrationResponseModel.class, Constants.REQUEST_TYPE_GET,
                Constants.REQUEST_PARAMS_JSON);
    }

    public static void markActivatedPostViewed(Context context, String post_id, Receiver<ConvoObject> receiver) {
        // The model is built from a literal method name and the caller's post id.
        MarkActivatedPostViewed markPostViewed = new MarkActivatedPostViewed("markActivatedPostViewed", post_id);
        // The manager comes from ConvoInstanceFactory.getInstance() without a context, so the
        // helper's default lookup is never used, and the passed context only reaches the
        // ServerRequest.
        sendGenericNetworkCallWithReauth(receiver, context, markPostViewed,
                Config.getConfig().serverRest + "admin/monitor-content/general", ConvoObject.class, Constants.REQUEST_TYPE_POST,
                Constants.REQUEST_PARAMS_JSON, false, ConvoInstanceFactory.getInstance().getServerManager());
    }

    public static void getAccountRewards(Receiver<AccountReward> receiver, Context applicationContext) {
        // Account rewards are a GET with no request model; the method name is in the query.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, null,
                Config.getConfig().serverRest + "awards" + "?method=" + Methods.GET_ACCOUNT_REWARDS_METHOD,
                AccountReward.class, Constants.REQUEST_TYPE_GET,
                Constants.REQUEST_PARAMS_JSON);
    }

    public static void getUserRewards(String userId, Receiver<UserRewards> receiver, Context applicationContext) {
        // The user id is appended to the query without encoding.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, null,
                Config.getConfig().serverRest + "awards" + "?method=" + Methods.GET_USER_REWARDS_METHOD
                        + "&user_id=" + userId,
                UserRewards.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON);
    }

    public static void getDefaultViewOptions(final Receiver<DefaultViewListModel> receiver, Context applicationContext) {
        // Default view options are a GET with the method in the query and no request model.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, null,
                Config.getConfig().serverRest
                        + "defaultview" + "?method=" + Methods.GET_DEFAULT_VIEW_OPTIONS,
                DefaultViewListModel.class, Constants.REQUEST_TYPE_GET, Constants.REQUEST_PARAMS_JSON);
    }

    public static void sendDefaultView(final DefaultViewRequestModel requestModel, final Receiver<ConvoResponseBase> receiver, Context applicationContext) {

        // Posts the chosen default view as JSON on the no-queue helper, with a plain
        // ConvoResponseBase reply.
        sendGenericNetworkCallWithReauthNoQueue(receiver, applicationContext, requestModel,
                Config.getConfig().serverRest + "defaultview",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);

    }

    public static void sendChatParticipantsDetail(final ChatInfoRequest request, Receiver receiver, Context appCAE, ServerManager serverManager) {
        // Participant details come from the feed server under the filter-chats tag, built and
        // queued exactly like fetchFilteredChats. The manager is used directly and must be
        // non-null.
        ServerRequest serverRequest = new ServerRequest(receiver, appCAE, request,
                Config.getConfig().serverFeedUrl + "chat/fetchForParticipants", ChatInfoResponse.class,
                Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON,
                ServerRequestTags.SERVER_TAG_FILTER_CHATS, true, true);
        serverManager.addServerRequest(serverRequest, true, false);
    }

    /**
     * Sends a request to save user location
     * @param request The location request
     * @param receiver
     * @param context
     */
    public static void saveUserLocation(final SaveUserLocationRequest request, Receiver receiver,
                                        Context context) {
        // The URL joins the domain, a fixed prefix, whatever UrlUtils.getUrlFirstPart(context)
        // returns (unencoded) and a fixed suffix, then goes through the no-queue helper.
        sendGenericNetworkCallWithReauthNoQueue(receiver, context, request,
                Config.getConfig().domain + "/location_services_" + UrlUtils.getUrlFirstPart(context) +
                        "/api/location",
                ConvoResponseBase.class, Constants.REQUEST_TYPE_POST, Constants.REQUEST_PARAMS_JSON);
    }
}
