/*
 * Sends invite-users requests to the server for a list of emails, optionally tied to a group or
 * chat, and turns the reply into User objects. inviteUsersInChat narrows a chat's participants to
 * imported users with an email and passes them to the five-argument inviteUsersWithEmails, which
 * builds the InviteRequest and sends it through ServerCommunicator. On success the invitees parsed
 * by getUsersFromInviteResponse go through UserManager before reaching the success callback. Once
 * destroy sets the destroyed flag, every entry point and every pending server reply returns
 * without acting.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.text.TextUtils;

import com.synodor.android.Callback;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.invite.InviteRequest;
import com.synodor.android.model.invite.InviteResponse;
import com.synodor.android.model.invite.InviteResponseData;
import com.synodor.android.model.invite.InviteeUser;
import com.synodor.android.model.share.user.User;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.xmpp.chat.model.Chat;

import java.util.ArrayList;
import java.util.List;

public class InviteService
{
    private Context context;

    private UserManager userManager;

    /**
     * Set once by destroy and never cleared; it is checked before each request and inside each
     * server reply, because destroy also nulls userManager.
     */
    private boolean destroyed;

    public InviteService(Context context, UserManager userManager)
    {
        this.context = context;
        this.userManager = userManager;
    }

    public void inviteUsersInChat(Chat chat, final Callback<List<User>> successCallback, final Callback<String> failureCallback)
    {
        if (destroyed)
        {
            return;
        }

        // Only participants known to UserManager whose status is "IMPORTED" and who have a
        // non-empty email are invited; three participants with one such user give a one-item list.
        List<String> participantEmails = new ArrayList<String>();

        for (String userId : chat.getParticipants().keySet())
        {
            User user = userManager.getUserFromId(userId);
            if (user != null && "IMPORTED".equals(user.getStatus()) && !TextUtils.isEmpty(user.getEmail()))
            {
                participantEmails.add(user.getEmail());
            }
        }

        // Peer-to-peer chats are sent with the fixed id "P2PCHAT" instead of their own chat id.
        String chatId = chat.getChatType() == Chat.ChatType.KChatTypeP2P ? "P2PCHAT" : chat.getChatId();

        // When there is no chat id or no one to invite, nothing is sent and neither callback runs.
        if (!TextUtils.isEmpty(chatId) && !participantEmails.isEmpty())
        {
            inviteUsersWithEmails(participantEmails, null, chatId, successCallback, failureCallback);
        }

    }

    /**
     * Neither a group id, a chat id nor the sendInvitationEmail flag is set on the request.
     */
    public void inviteUsersWithEmails(List<String> emails, final Callback<List<User>> successCallback, final Callback<String> failureCallback)
    {
        inviteUsersWithEmails(emails,null,null,successCallback,failureCallback);
    }

    public void inviteUsersWithEmails(List<String> emails, String groupId, String chatId, final Callback<List<User>> successCallback, final Callback<String> failureCallback)
    {
        if (destroyed)
        {
            return;
        }

        InviteRequest inviteRequest = new InviteRequest();
        inviteRequest.setEmails(emails);

        if (!TextUtils.isEmpty(groupId))
        {
            inviteRequest.setGroupId(groupId);
        }

        inviteRequest.setMethod(Methods.INVITE_USERS);

        // A chat invite sets sendInvitationEmail to "0" along with the chat id; invites without a
        // chat leave that flag unset.
        if (!TextUtils.isEmpty(chatId))
        {
            inviteRequest.setChatId(chatId);
            inviteRequest.setSendInvitationEmail("0");
        }

        ServerCommunicator.sendInviteUserRequest(inviteRequest, new ServerResponseReceiver.ReceiverAdapter<InviteResponse>()
        {
            @Override
            public void onReceiveResultSuccess(InviteResponse response, ConvoObject responseData)
            {
                if (destroyed)
                {
                    return;
                }

                List<User> invitedUsers = InviteService.getUsersFromInviteResponse(response);

                // The success callback gets the list returned by UserManager rather than the raw
                // parsed invitees, with 0 as its second argument.
                List<User> addedUsers = userManager.addInvitedUsersWithInfo(invitedUsers);

                if (successCallback != null)
                {
                    successCallback.call(addedUsers, 0);
                }
            }

            @Override
            public void onReceiveResultFailure(String error,String failureCode, ConvoObject data, int operation)
            {
                if (destroyed)
                {
                    return;
                }
                if (failureCallback != null)
                {
                    failureCallback.call(error, operation);
                }
            }
        }, context);

    }

    /**
     * Returns null for a null response, an empty list when the response has no data, and otherwise
     * one User per invitee: its global profile, updated in place with the type and status from the
     * account and marked accessible.
     */
    public static List<User> getUsersFromInviteResponse(InviteResponse inviteResponse)
    {
        if (inviteResponse != null)
        {
            InviteResponseData respData = inviteResponse.getData();
            List<User> userList = new ArrayList<User>();
            if (respData != null)
            {
                InviteeUser[] invitees = respData.getUserInvited();
                for (InviteeUser user : invitees)
                {
                    User profile = user.getInviteeGlobalProfile();

                    profile.setUserType(user.getInviteeTypeInAccount());
                    profile.setStatus(user.getInviteeStatusInAccount());
                    profile.setAccessible(true);

                    userList.add(profile);
                }
            }
            return userList;
        }
        else
        {
            return null;
        }
    }

    /**
     * After this call new invites return at once and replies still in flight are dropped.
     */
    public void destroy(boolean clear)
    {

        userManager = null;
        destroyed = true;
    }
}
