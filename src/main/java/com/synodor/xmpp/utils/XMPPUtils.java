/*
 * Static helpers for the XMPP chat layer, most of them building or splitting JIDs of the form
 * "account;userId@domain/resource" with plain string splits and no validation. Other helpers
 * derive a stable 1:1 chat id from a SHA-1 hash, order chats and messages, and turn participant
 * lists and invitation messages into display text. getMessageSeenParticipantsForUi walks the chat
 * history forward from one message to find which participants have seen it. Several helpers read
 * the shared XMPPLocalStore for the domain, user name, resource and client id.
 */
package com.synodor.xmpp.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.Log;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.XMPPService;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.util.Objects;

public class XMPPUtils {

    public static class Constants {
        public static final String NODE_SEPERATOR = ";";
    }

    public static String DELETE_FOR_ME = "deleteforme";
    public static String DELETE_FOR_EVERYONE = "deleteforeveryone";
        
    /**
     * Takes the part between the first ';' and the '@', so "acc;user@host/res" gives "user"; null
     * or empty input gives null, and the local part must contain a ';' or indexing [1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String makeUserIdFromJid(String jid) {
        String result = null;
        
        if (!TextUtils.isEmpty(jid)) {
            result = jid.split("@")[0].split(";")[1];
        }

        return result;
    }

    /**
     * Unlike makeUserIdFromJid this returns null instead of throwing when there is no ';';
     * "acc;user" gives "user", and any further ';' segments are ignored.
     */
    public static String makeUserIdFromXMPPUserName(String xmppUserName) {
        String result = null;

        if (xmppUserName != null && xmppUserName.length() != 0) {
            String[] tokens = xmppUserName.split(";");
            if (tokens.length > 1) {
                result = tokens[1];
            }
        }

        return result;
    }

    /**
     * Strips only the last "/resource", so "a;b@host/res" gives "a;b@host"; a slash at index 0, no
     * slash, null or empty input all return the input unchanged.
     */
    public static String makeBareJidFromJid(String jid) {
        if (jid == null || jid.length() == 0 || jid.lastIndexOf('/') <= 0) {
            return jid;
        }

        return jid.substring(0, jid.lastIndexOf('/'));
    }

    /**
     * "acc;user@host" gives "acc"; if the local part has no ';' the whole local part is returned.
     */
    public static String makeAccountFromJid(String jid) {
        String result = null;
        
        if (jid != null && jid.length() != 0) {
            result = jid.split("@")[0].split(";")[0];
        }

        return result;
    }

    public static String makeAccountFromXMPPUserName(String xmppUserName) {
        String result = null;

        if (xmppUserName != null && xmppUserName.length() != 0) {
            result = xmppUserName.split(";")[0];
        }

        return result;
    }

    /**
     * Note the argument order: accountId is written before userId, so makeJid("user", "acc",
     * "host", "res") gives "acc;user@host/res"; a null resource leaves off the "/" part.
     */
    public static String makeJid(String userId, String accountId, String xmppDomain, String resource) {
        StringBuilder xmppUserJid = new StringBuilder();
        xmppUserJid.append(accountId).append(";").append(userId).append("@").append(xmppDomain);
        if (resource != null) {
            xmppUserJid.append("/").append(resource);
        }

        return xmppUserJid.toString();
    }

    public static String makeJid(String userId, String accountId, String xmppDomain) {
        return makeJid(userId, accountId, xmppDomain, null);
    }

    /**
     * The domain comes from the local store fetched with a null context.
     */
    public static String getPubsubJid() {
        return "convopubsub@" + XMPPLocalStore.getXMPPLocalStore(null).getDomain();
    }

    /**
     * Returns null when no local store is available; otherwise the full JID including the stored
     * resource, and the stored user name must contain ';' or makeJidWithUserName throws.
     */
    public static String getActiveUserJid(android.content.Context context) {
        String result = null; 
        
        XMPPLocalStore localStore = XMPPLocalStore.getXMPPLocalStore(context);
        if (localStore != null) {
            result = makeJidWithUserName(localStore.getXmppUserName(), localStore.getDomain(), localStore.getResource());
        }
        
        return result;
    }

    public static String makeJidWithUserName(String userName, String xmppDomain) {
        return makeJidWithUserName(userName, xmppDomain, null);
    }

    /**
     * userName must be non-null and in "account;userId" form; "acc;user" with domain "host"
     * becomes makeJid("user", "acc", "host", resource), i.e. "acc;user@host/...".
     */
    public static String makeJidWithUserName(String userName, String xmppDomain, String resource) {
        String result = null;
        if (!userName.contains(";")) {
            throw new IllegalArgumentException("Invalid username " + userName);
        }

        String[] splitUsername = userName.split(";");
        result = makeJid(splitUsername[1], splitUsername[0], xmppDomain, resource);

        return result;
    }
    
    /**
     * A fresh random UUID on every call, so callers cannot rely on getting the same value twice.
     */
    public static String getUUID() {
    	return UUID.randomUUID().toString().toLowerCase();
    }

    /**
     * Generates 1:1 chatId based on two chat participants
     * 
     * @param ownerUserId owner user Id
     * @param otherUserId other user Id
     * @return chatId
     */
    public static String generateChatId(String chatId, String ownerUserId, String otherUserId) {
        // The two user ids are appended in lexical order so both participants derive the same id:
        // with chatId "x" and users "b" and "a", either call hashes "xab".
        StringBuilder builder = new StringBuilder();
        builder.append(chatId);

        if (ownerUserId.compareTo(otherUserId) < 0) {
            builder.append(ownerUserId).append(otherUserId);
        } else {
            builder.append(otherUserId).append(ownerUserId);
        }

        // Yields 40 lowercase hex characters, or null only when SHA-1 is unavailable.
        String identifier = getSHA1(builder.toString());

        return (identifier == null) ? null : identifier.toLowerCase();
    }

    public static String getSHA1(String stringToHash) {
        final String SHA1 = "SHA-1";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(SHA1);
            byte[] sha1hash;
            // getBytes() uses the platform default charset, so ids built from non-ASCII text
            // depend on that charset.
            sha1hash = messageDigest.digest(stringToHash.getBytes());
            return byteArrayToHexString(sha1hash);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String byteArrayToHexString(byte[] b) {
        StringBuilder result = new StringBuilder();
        for (byte aB : b) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading '1', keeping
            // a two-digit pad: byte -1 becomes 255 + 256 = 511 = "1ff", giving "ff"; byte 5
            // becomes 261 = "105", giving "05".
            result.append(Integer.toString((aB & 0xff) + 0x100, 16).substring(1));
        }
        return result.toString();
    }

    /**
     * Sends commands to XMPPService using Intents
     * 
     * @param context context used to start the service
     * @param intent Intent to send
     */
    public static void sendToServiceHandler(Context context, Intent intent) {

        try {
            // Both context and intent are needed; the intent is redirected to XMPPService whatever
            // component it named before.
            if (context != null && intent != null) {
                intent.setClass(context, XMPPService.class);
                context.startService(intent);
            } else {
                Log.w("XMPPUtil",
                        "sendToServiceHandler called when mMainService was null with intent action:"
                                + (intent != null ? intent.getAction() : null));
            }
        } catch (Exception e) {
            // startService may be refused, e.g. while the app is in the background
            Log.w("XMPPUtil",
                    "sendToServiceHandler called when mMainService was null with intent action:"
                            + (intent != null ? intent.getAction() : null));
        }
    }

    public static String makeConvoChatJid(String xmppDomain) {
        String result = null;
        // Fails fast on a null domain rather than building a JID ending in "null".
        Objects.requireNonNull(xmppDomain, "Domain can not be null");

        result = "convochat@" + xmppDomain;
        return result;
    }

    public static void sortChats(List<Chat> chats) {
        // Delegates to Chat's own compareTo, so ordering is exactly the chats' natural order.
        Collections.sort(chats, new Comparator<Chat>() {
            public int compare(Chat chat1, Chat chat2) {
                return chat1.compareTo(chat2);
            }
        });
    }

    public static String makeResourceFromJid(String jid) {
        String result = null;
        
        // Only the segment between the first and second '/' is returned: "a;b@host/r1/r2" gives
        // "r1"; no slash or null gives null.
        if (jid != null && jid.indexOf("/") > -1) {
            result = jid.split("/")[1];
        }

        return result;
    }

    /**
     * Inverse of makeAccountFromXMPPUserName and makeUserIdFromXMPPUserName: ("acc", "user") gives
     * "acc;user".
     */
    public static String makeUserName(String account, String userId) {
        return account + Constants.NODE_SEPERATOR + userId;
    }

    /**
     * Creates a string with user names where full list of names is separated by commas. Uses 'and' to separate the last
     * two users in the list
     * 
     * @param participants list of users
     * @param numberShown number of users to show
     * @return name list string like "John, Jane and 3 others"
     */
    public static String shortenUserNames(List<User> participants, int numberShown) {
        String namesInList;

        int numberOfUsers = participants.size();
        // A single participant uses the display name; every other case below uses first names
        // only.
        if (numberOfUsers == 1) {
            namesInList = participants.get(0).getDisplayName();
        } else if (numberOfUsers == 2 && numberShown > 1) {
            namesInList = participants.get(0).getFirstName() + " and " + participants.get(1).getFirstName();
        } else {
            StringBuilder nameStringBuilder = new StringBuilder();
            int currentCount = 0;
            // Stops at whichever runs out first, the list or numberShown; an empty list skips the
            // loop and, with numberShown above zero, yields "".
            while (currentCount < numberOfUsers && currentCount < numberShown) {
                User participant = participants.get(currentCount);

                // add the commas and "and" in the string
                if (++currentCount == numberOfUsers) {
                    nameStringBuilder.append(" and ");
                } else if (nameStringBuilder.length() != 0) {
                    nameStringBuilder.append(", ");
                }

                // add the first name to the list
                nameStringBuilder.append(participant.getFirstName());
            }
            // if number of items in the list displayed is less than number of participants in the chat then add
            // remaining users as number. No names for other users
            if (currentCount == numberShown && currentCount < numberOfUsers) {
                int count = numberOfUsers - currentCount;
                String others = count == 1 ? " other" : " others";
                nameStringBuilder.append(" and ").append(count).append(others);
            }
            namesInList = nameStringBuilder.toString();
        }

        return namesInList;
    }

    public static String generateAndroidResource() {
        return "Android-" + getUUID();
    }
    
    /**
     * Pairs with parseClientIdFromJid: "jid" becomes "jid;client-<id>" using the client id from
     * the local store.
     */
    public static String appendClientId(Context context, String jid) {
        return jid + ";client-" + getClientId(context);
    }

    public static String getClientId(Context context) {
        return XMPPLocalStore.getXMPPLocalStore(context).getClientId();
    }
    
    public static String parseClientIdFromJid(String jid) {
        String result = null;
        // Returns the text between the first ";client-" and any later occurrence, or null when the
        // marker is absent or the JID is empty.
        if (!TextUtils.isEmpty(jid) && jid.contains(";client-")) {
            result = jid.split(";client-")[1];
        }
        
        return result;
    }

    public static void sortMessages(List<ChatMessage> messages) {
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage message, ChatMessage otherMessage) {
                // Orders by client timestamp, then by sequence number; messages equal in both
                // compare as 0, and Collections.sort is stable, so they keep their incoming order.
                if (message.getClientTimestamp() < otherMessage.getClientTimestamp()) {
                    return -1;
                }
                if (message.getClientTimestamp() > otherMessage.getClientTimestamp()) {
                    return 1;
                }
                if (message.getSequenceNumber() < otherMessage.getSequenceNumber()) {
                    return -1;
                }
                if (message.getSequenceNumber() > otherMessage.getSequenceNumber()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    public static void parseMessageAttributesForUi(ChatMessage message) {
        // Null entries are skipped so a list with gaps can be passed to the batch version; each
        // message is parsed in place.
        if(message != null) {
            message.htmlParseMessageText();
            message.parseTimestamp();
            message.parseTimeStampForMessageDayWiseTime();
            message.updateEmojiOnlyMessage();
        }
    }    
    
    public static void parseMessagesAttributesForUi(List<ChatMessage> messages) {
        for(ChatMessage message: messages) {
            parseMessageAttributesForUi(message);
        }
    }

    public static String getInvitationStringForUi(Chat chat, ChatMessage message, UserManager userManager){
        // The text is cached on the message and the stored value returned.
        String result = makeInvitationStringForUi(chat, message, userManager);
        message.setInvitationString(result);
        return message.getInvitationString();
    }

    private static String makeInvitationStringForUi(Chat chat, ChatMessage message, UserManager userManager){
        // The message text is treated as a comma-separated list of invited user ids.
        List<String> invitedUserIds = new ArrayList<String>(Arrays.asList(message.getMessageText().split(",")));
        String senderId = message.getSenderId();
        User sender;
        StringBuilder string = new StringBuilder();

        // The sender is matched by id against the chat's own user, so that case reuses the chat's
        // User object and the identity check below can pick "You have invited "; an unknown sender
        // adds no prefix at all.
        if (senderId.equals(chat.getThisUser().getUserId()))
            sender = chat.getThisUser();
        else
            sender = userManager.getUserFromId(senderId);
        if (sender != null) {
            if (sender != chat.getThisUser())
                string.append(sender.getDisplayName()).append(" has invited ");
            else
                string.append("You have invited ");
        }
        if (invitedUserIds.size() > 0) {
            // One or two invitees are named individually; invitees that cannot be resolved are
            // left out, and ", " is added only when the next id also resolves, e.g. "Ann, You".
            if (invitedUserIds.size() <= 2) {
                for (int i = 0; i < invitedUserIds.size(); i++) {
                    User invitedUser = userManager.getUserFromId(invitedUserIds.get(i));
                    if (invitedUser != null) {
                        if(!userManager.getThisUser().getUserId().equals(invitedUser.getUserId())){
                            string.append(invitedUser.getDisplayName());
                        }else {
                            //User has been invited, instead of showing his name in chat show as You
                            string.append("You");
                        }

                        if (i + 1 != invitedUserIds.size() && userManager.getUserFromId(invitedUserIds.get(i + 1)) != null)
                            string.append(", ");
                    }
                }
            } else if (invitedUserIds.size() > 2) {
                // With three or more invitees only the first id is named, followed by the
                // remaining count: ids "a,b,c" give "Ann and 2 others " with a trailing space; if
                // the first id does not resolve, nothing follows the prefix.
                for (int i = 0; i < 1; i++) {
                    User invitedUser = userManager.getUserFromId(invitedUserIds.get(i));
                    if (invitedUser != null) {
                        if(!invitedUser.equals(chat.getThisUser())){
                            string.append(invitedUser.getDisplayName());
                        }else {
                            //User has been invited, instead of showing his name in chat show as You
                            string.append("You");
                        }
                        string.append(" and ").append(invitedUserIds.size() - 1).append(" others ");
                    }
                }
            }
        }
        return string.toString();
    }

    public static List<ChatParticipant> getMessageSeenParticipantsForUi(Chat chat, ChatMessage chatMessage, int index) {
        // Stays null when the message is not eligible, so callers must tell null (no checkmarks)
        // from an empty list (nobody has seen it yet).
        List<ChatParticipant> chatParticipants = null;
        // If current message does not have a sequence number then skip over
        // Message must be of type normal, as we do not show deliver checkmarks for other messages
        if (chatMessage.getSequenceNumber() > 0 && chatMessage.getMessageType().equals(ChatMessage.MessageType.KMessageTypeMessage)) {
            // index is expected to be this message's position in chat.getMessages(); the scan
            // below starts right after it.
            final int size = chat.getMessages().size();

            chatParticipants = new ArrayList<>();

            // All chat participants, from which those who have seen the message are collected
            List<ChatParticipant> messageSeenParticipants = new ArrayList<ChatParticipant>(chat.getParticipants().values());
            // Collect participants who have seen the current message
            updateSeenParticipantsFromAll(chat, chatMessage, chatParticipants, messageSeenParticipants);


            // Iterate from current message index to end of chat history
            if (index < size - 1) {
                for (int j = index + 1; j < size; j++) {
                    ChatMessage subsequentMessage = chat.getMessages().get(j);

                    // Only non-normal messages after this one are scanned; a participant whose
                    // last-seen sequence number matches one of them is also counted as having seen
                    // the current message, and the scan stops at the next normal message.
                    if (!subsequentMessage.getMessageType().equals(ChatMessage.MessageType.KMessageTypeMessage)) {
                        // Here is where we update the sets with the subsequent message
                        messageSeenParticipants.removeAll(chatParticipants);


                        updateSeenParticipantsFromAll(chat, subsequentMessage, chatParticipants, messageSeenParticipants);
                    } else {
                        // Return sets when we reach another sent message
                        break;

                    }
                }

            }
        }
        
        return chatParticipants;
    }


    /**
     * Adds to the first list every candidate from the second whose last seen sequence number
     * equals this message's, excluding the chat's own user; the candidate list itself is not
     * changed here.
     */
    private static void updateSeenParticipantsFromAll(Chat chat, ChatMessage currentChatMessage, List<ChatParticipant> messageSeenParticipants, List<ChatParticipant> fromAllParticipants) {
        List<ChatParticipant> toRemove = new ArrayList<>();
        for (ChatParticipant participant : fromAllParticipants) {
            if (participant.getLastSeenMessageSequenceNumber() == currentChatMessage.getSequenceNumber() && !chat.getThisUser().getUserId().equals(participant.getUserId())) {
                toRemove.add(participant);
            }
        }
        if (toRemove.size() > 0)
            messageSeenParticipants.addAll(toRemove);
    }

}
