/*
 * Keeps one Smack XMPP TCP connection for call signalling, sending call messages and handing
 * received chat messages to a listener. The constructor builds the connection, registers extension
 * providers and stanza listeners on it, starts a background connect, and then creates the ping
 * manager. Outgoing call data is wrapped in a ChatMessage, turned into a stanza by
 * buildSimpleMessage, and sent as chat or groupchat depending on whether the chat is P2P. Incoming
 * chat and groupchat messages that are not echoes become a ChatMessage and a Chat and go to the
 * MessagePacketListener set through addConnectionListener. IQ results go to CallPingManager by
 * stanza id, and login must come after the asynchronous connect has finished.
 */
package com.synodor.android.native_call;

import android.content.Context;
import android.os.Handler;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.managers.MessagePacketListener;
import com.synodor.android.util.Log;
import com.synodor.rtc.smackextension.PubsubMessageItemDeletedProvider;
import com.synodor.rtc.smackextension.PubsubMessageItemProvider;
import com.synodor.xmpp.SmackSSLSocketFactory;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.TimestampManager;
import com.synodor.xmpp.chat.manager.messages.MessagesDiskManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.smack.MessageStanzaBuilder;
import com.synodor.xmpp.smack.extension.ChatVoiceMessageACKExtensionProvider;
import com.synodor.xmpp.smack.extension.ConvoFileExtension;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.synodor.xmpp.smack.extension.GroupChatBatchedACKExtensionProvider;
import com.synodor.xmpp.smack.packet.ConvoBatchElement;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.synodor.xmpp.smack.packet.ConvoCallParticipants;
import com.synodor.xmpp.smack.packet.Ping;
import com.synodor.xmpp.smack.provider.ConvoCallInfoProvider;
import com.synodor.xmpp.smack.provider.ConvoCallParticipantsProvider;
import com.synodor.xmpp.smack.provider.ConvoFileExtensionProvider;
import com.synodor.xmpp.smack.provider.ConvoMessageExtensionProvider;
import com.synodor.xmpp.smack.provider.EchoExtensionProvider;
import com.synodor.xmpp.smack.provider.InviteessExtensionProvider;
import com.synodor.xmpp.smack.provider.ParticipantsExtensionProvider;
import com.synodor.xmpp.smack.provider.PresenceItemExtensionProvider;
import com.synodor.xmpp.utils.XMPPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ErrorIQ;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;
import org.jivesoftware.smack.parsing.UnparsablePacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.CnvXMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class CallXMPPConnection{

    /**
     * Created once in the constructor and never replaced; every method except
     * addConnectionListener dereferences it without a null check.
     */
    private AbstractXMPPConnection mConnection = null;
    private String TAG = CallXMPPConnection.class.getName();

    private Context context;

    private UserManager userManager;
    private XMPPLocalStore xmppLocalStore;
    private TimestampManager timestampManager;
    private MessagesDiskManager messagesDiskManager;
    /**
     * Stays null until addConnectionListener is called, and xmppMessageReceived drops any message
     * that arrives while it is null.
     */
    private MessagePacketListener mPacketListener;
    private CallPingManager callPingManager;

    /**
     * Returns before the connection is up, because initConnection only starts the connect on a
     * background thread; login is a separate step.
     */
    public CallXMPPConnection(Context context) {
        this.context = context;
        xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(this.context);
        userManager = ConvoInstanceFactory.getInstance(this.context).getUserManager();
        timestampManager = ConvoInstanceFactory.getInstance(this.context).getTimestampManager();
        messagesDiskManager = new MessagesDiskManager(context);
        initConnection();
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // that thread needs a Looper.
        callPingManager = new CallPingManager( new Handler(),this, this.context);
    }

    private AbstractXMPPConnection createNewTCPConnection() {
        // Host and service name both come from the stored domain, and presence is not sent on
        // login. STARTTLS is disabled while a custom socket factory is supplied instead. The
        // connect timeout of 30000 ms is 30 seconds.
        XMPPTCPConnectionConfiguration configuration = XMPPTCPConnectionConfiguration.builder()
                .setHost(xmppLocalStore.getDomain())
                .setServiceName(xmppLocalStore.getDomain())
                .setPort(xmppLocalStore.getServerPort())
                .setSendPresence(false)

                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)

                .setSocketFactory(new SmackSSLSocketFactory())
                .setConnectTimeout(30000)
                .build();

        ConvoBatchElement convoBatchElement = new ConvoBatchElement();
        return new CnvXMPPTCPConnection(configuration, convoBatchElement);
    }

    /**
     * Providers and listeners are registered before connect() so that stanzas arriving right after
     * the connection opens are already parsed into typed extensions and delivered.
     */
    private void initConnection() {
        mConnection = createNewTCPConnection();
        initConvoMessage(mConnection);
        initIQPing(mConnection);
        connect();

        // Sets the process-wide default callback, so a stanza that fails to parse is logged with
        // its exception and raw content rather than thrown.
        SmackConfiguration.setDefaultParsingExceptionCallback(new ParsingExceptionCallback() {
            @Override
            public void handleUnparsablePacket(UnparsablePacket unparsablePacket) throws Exception {
                Log.e("XMPPConnectionManager", "Handling unparsable Packet", unparsablePacket.getParsingException());
                Log.e("Handling unparsable Packet", unparsablePacket.getContent().toString());
            }
        });
    }

    /**
     * Does not block: the connect runs on a new thread and any failure is only printed, so the
     * caller never learns of it. No login follows, so loginInternal or restartConnection must be
     * called once connected.
     */
    public void connect() {
        if (!mConnection.isConnected()) {
            new Thread(() -> {
                try {
                    mConnection.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Runs on the caller's thread and blocks until login finishes or fails. It uses the stored
     * user name, password and updated resource, and a failure is only printed.
     */
    public void loginInternal() {
        try {
            mConnection.login(xmppLocalStore.getXmppUserName(), xmppLocalStore.getPassword(),xmppLocalStore.getUpdatedResource());

        } catch (XMPPException | SmackException | IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isConnectedAndAuthenticated() {
        return (mConnection.isConnected() && mConnection.isAuthenticated());
    }

    /**
     * Covers three states. If not connected, it starts a background connect with no login
     * afterwards. If connected but not authenticated, it logs in on the caller's thread. If
     * already connected and authenticated, it does nothing.
     */
    public void restartConnection() {
        if (!mConnection.isConnected())
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnection.connect();
                    } catch (SmackException | XMPPException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        else if (isConnectedAndNotAuthenticated()) {
            // only need to login
            loginInternal();
        }
    }

    /**
     * Builds a message with a fresh UUID, the current user's id, the given text, a UTC timestamp
     * and sequence number 0, with callInfo attached. The message is sent only if the socket is
     * connected at that moment.
     */
    public void sendCallPacket(String chatId, ConvoCallInfo callInfo, String type, String message)
    {
        ChatMessage chatMessage =new ChatMessage(XMPPUtils.getUUID(), userManager.getThisUser().getUserId(),
                message, ChatMessage.MessageType.KMessageTypeMessage,
                timestampManager.UTCTimestamp(), 0,  type);
        chatMessage.setRetrying(true);
        chatMessage.setFileInfo(null);
        chatMessage.setCallInfo(callInfo);
        // Defaults to groupchat and switches to chat only when the chat manager knows chatId and
        // that chat is P2P; an unknown chat stays groupchat.
        Message.Type jmessageType = Message.Type.groupchat;

        if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getChatManager() != null) {
            Chat chat = ConvoInstanceFactory.getInstance().getChatManager().getChat(chatId);

            if ((chat != null) && (chat.isP2PChat()))
                jmessageType = Message.Type.chat;   // change type from group to chat since this is a p2p chat
        }

        MessageStanzaBuilder builder = buildSimpleMessage(chatMessage, chatId, jmessageType);
        Message xmppMessage = builder.build();
        try {
            if (mConnection.isConnected()) {
                mConnection.sendStanza(xmppMessage);
                android.util.Log.d(TAG, "sendCallPacket: " + xmppMessage.toXML().toString());
            }else{
                // When disconnected, the stanza is not sent or queued. connect() opens the
                // connection on a background thread, so the caller's thread is not blocked.
                connect();
                android.util.Log.w(TAG, "sendCallPacket: not connected, packet not sent");
            }
        } catch (SmackException e) {
            e.printStackTrace();
            android.util.Log.d(TAG, "sendCallPacket: not connected" + e.toString());
        }
    }

    /**
     * Expects callIdArray to hold at least three entries: element 0 becomes the message body and
     * element 2 the room id, and fewer entries throw IndexOutOfBoundsException. Unlike
     * sendCallPacket, it neither checks the connection nor starts a reconnect.
     */
    public void sendCallStartPacket(String chatId, List<String> toUserIds, ArrayList<String> callIdArray, String type)
    {
        ChatMessage message =new ChatMessage(XMPPUtils.getUUID(), userManager.getThisUser().getUserId(),
                callIdArray.get(0), ChatMessage.MessageType.KMessageTypeMessage,
                timestampManager.UTCTimestamp(), 0,  type);
        message.setRetrying(true);
        message.setFileInfo(null);
        ConvoCallInfo callInfo = new ConvoCallInfo();
        ConvoCallParticipants participants = new ConvoCallParticipants();
        // Each recipient is paired with the same chatId. For example, toUserIds ["a","b"] yields
        // two participants, (a, chatId) and (b, chatId).
        for (String id : toUserIds){
            participants.addParticipant(id, chatId);
        }
        callInfo.setRoomId(callIdArray.get(2));
        callInfo.setCallParticipants(participants);
        message.setCallInfo(callInfo);
        Message.Type jmessageType = Message.Type.groupchat;

        if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getChatManager() != null) {
            Chat chat = ConvoInstanceFactory.getInstance().getChatManager().getChat(chatId);

            if ((chat != null) && (chat.isP2PChat()))
                jmessageType = Message.Type.chat;   // change type from group to chat since this is a p2p chat
        }

        MessageStanzaBuilder builder = buildSimpleMessage(message, chatId, jmessageType);
        Message xmppMessage = builder.build();
        try {
            // When disconnected, the NotConnectedException is caught and printed, so the packet is
            // lost without notice to the caller.
            mConnection.sendStanza(xmppMessage);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a ChatMessage into a stanza builder addressed to the chat service JID on the stored
     * domain, not to a user. The target chat travels as chatId, and call info is carried
     * alongside.
     */
    private MessageStanzaBuilder buildSimpleMessage(ChatMessage message,String chatId, Message.Type messageType) {
        XMPPLocalStore xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(context);
        User thisUser = userManager.getThisUser();

        String messageText;
        // The body is chosen in order: a video call URL if present, else the chat icon number when
        // above zero (icon 3 gives "3"), else the message text.
        if (message.getVideoCallUrl() != null)
            messageText = message.getVideoCallUrl();
        else if (message.getChatIcon() > 0)
            messageText = Integer.toString(message.getChatIcon());
        else
            messageText = message.getMessageText();
        MessageStanzaBuilder builder = new MessageStanzaBuilder(context)
                .setBody(messageText)
                .setStanzaId(message.getMessageId())
                .setType(messageType)
                .setTo(XMPPUtils.makeConvoChatJid(xmppLocalStore.getDomain()))
                .setFrom(XMPPUtils.makeJidWithUserName(xmppLocalStore.getXmppUserName(), xmppLocalStore.getDomain(), xmppLocalStore.getResource()))
                .setFromName(thisUser.getName())
                .setTimestamp(message.getTimestamp())
                .setFileInfo(message.getFileInfo())
                .setChatId(chatId)
                .setSystemMessage(message.getSystemMessage())
                .setChatIcon(message.getChatIcon())
                .setCallInfo(message.getCallInfo());

        // Looks the chat up again to name the other participant. This relies on the caller having
        // chosen chat only after finding a P2P chat for this chatId, so the lookup returns a chat
        // here.
        if(messageType == Message.Type.chat)
        {// this is a P2P chat
            Chat chat = ConvoInstanceFactory.getInstance().getChatManager()
                    .getChat(chatId);
            ChatParticipant recipient = chat.getOtherParticipant(thisUser.getUserId());
            builder.setForUser(recipient.getUserId());
            builder.setForName(recipient.getName());
        }

        // The message's own type is converted through its string form into the extension's enum.
        if (message.getMessageType() != null)
            builder.setMessageType(ConvoMessageExtension.MessageType.fromString(message.getMessageType().toString()));
        return builder;
    }

    /**
     * A second call replaces the packet listener but adds another connection listener beside the
     * first.
     */
    public void addConnectionListener(ConnectionListener connectionListener, MessagePacketListener messagePacketListener) {
        mPacketListener = messagePacketListener;
        if (mConnection != null)
            mConnection.addConnectionListener(connectionListener);
    }

    public boolean isConnectedAndNotAuthenticated() {
        return (mConnection.isConnected() && !mConnection.isAuthenticated());
    }

    /**
     * These registrations map element name and namespace to providers. The casts in the listener
     * below rely on them, because without a provider the convo-message, convo-file and
     * convo-call-info elements would not parse into those classes.
     */
    private void initConvoMessage(XMPPConnection connection) {
        ProviderManager.addExtensionProvider("chats", "convo:chat:ack:batched", new GroupChatBatchedACKExtensionProvider());
        ProviderManager.addExtensionProvider("chats", "convo:chat:ack:voice", new ChatVoiceMessageACKExtensionProvider());
        ProviderManager.addExtensionProvider("convo-message", "http://synodor.com/xmpp/chat/message", new ConvoMessageExtensionProvider());
        ProviderManager.addExtensionProvider("participants","http://synodor.com/xmpp/chat/message/participants",new ParticipantsExtensionProvider());
        ProviderManager.addExtensionProvider("invitees","http://synodor.com/xmpp/chat/message/invitees",new InviteessExtensionProvider());
        ProviderManager.addExtensionProvider("echo", "convo:echo", new EchoExtensionProvider());
        ProviderManager.addExtensionProvider("presences", "convo:presence:batched", new PresenceItemExtensionProvider());
        ProviderManager.addExtensionProvider("convo-file", "http://synodor.com/xmpp/chat/file", new ConvoFileExtensionProvider());
        // Both pubsub providers share the element name convo-pubsub and are told apart only by
        // namespace.
        ProviderManager.addExtensionProvider("convo-pubsub", "convo:pubsub:item:publish", new PubsubMessageItemProvider());
        ProviderManager.addExtensionProvider("convo-pubsub", "convo:pubsub:item:delete", new PubsubMessageItemDeletedProvider());
        ProviderManager.addExtensionProvider("convo-call-info", "http://synodor.com/xmpp/chat/call", new ConvoCallInfoProvider());
        ProviderManager.addExtensionProvider("call-participants", "http://synodor.com/xmpp/chat/call/participants", new ConvoCallParticipantsProvider());
        
        StanzaTypeFilter packetFilter = new StanzaTypeFilter(Message.class);
        StanzaTypeFilter errorFilter = new StanzaTypeFilter(ErrorIQ.class);
        // Async listeners run on Smack's executor threads, so onMessageReceived is not called on
        // the main thread.
        StanzaListener packetListener = (stanza) -> {
            final Message message = (Message) stanza;

            // Normal, headline and error messages pass the type filter but are ignored here.
            if (message.getType() == Message.Type.chat || message.getType() == Message.Type.groupchat) {
                ExtensionElement echo = message.getExtension("echo", "convo:echo");

                // Stanzas that carry an echo extension are dropped before any further processing.
                if (echo != null) { // this is an echo, ignore it
                    return;
                }
                ConvoMessageExtension convoMessageExtension = (ConvoMessageExtension) message.getExtension("convo-message", "http://synodor.com/xmpp/chat/message");
                ExtensionElement convoFileExtension = message.getExtension("convo-file", "http://synodor.com/xmpp/chat/file");
                ConvoCallInfo callInfo = (ConvoCallInfo) message.getExtension("convo-call-info", "http://synodor.com/xmpp/chat/call");

                ConvoFileExtension  fileExtension;
                if(convoFileExtension != null){
                    fileExtension = (ConvoFileExtension) convoFileExtension;
                } else {
                    fileExtension = null;
                }
                xmppMessageReceived(message, convoMessageExtension, fileExtension,callInfo);
            }
        };

        // Matches only stanzas parsed as ErrorIQ and simply logs their XML.
        StanzaListener errorListener = new StanzaListener() {

            @Override
            public void processPacket(Stanza stanza) {
                android.util.Log.e(TAG, "StanzaErrorListener:" + stanza.toXML());
            }
        };

        connection.addAsyncStanzaListener(packetListener, packetFilter);
        connection.addAsyncStanzaListener(errorListener, errorFilter);
    }

    /**
     * Resolves sender and recipient, finds or builds the chat, and builds or refreshes the message
     * before passing both to the packet listener.
     */
    private void xmppMessageReceived(Message message, ConvoMessageExtension convoMessageExtension, ConvoFileExtension convoFileExtension, ConvoCallInfo callInfo) {

        // The sender id comes from the bare JID of the from address. Local user records supply
        // names first, and the names in the extension are used only when no user or name is found.
        String fromJid = XMPPUtils.makeBareJidFromJid(message.getFrom());
        String chatId = convoMessageExtension.getChatId();
        String recipientId  = convoMessageExtension.getForUser();

        String fromId = XMPPUtils.makeUserIdFromJid(fromJid);

        User fromUser = userManager.getUserFromId(fromId);
        String	fromName;

        if (fromUser != null && fromUser.getName() != null)
            fromName = fromUser.getName();
        else
            fromName = convoMessageExtension.getFromName(); // get it from the extension

        User recipientUser = userManager.getUserFromId(recipientId);
        String	recipientName;

        if (recipientUser != null && recipientUser.getName() != null)
            recipientName = recipientUser.getName();
        else
            recipientName = convoMessageExtension.getForName(); // get it from the extension

        long	timestamp = convoMessageExtension.getTimestamp();
        long	sequenceNumber = convoMessageExtension.getSequenceNumber();

        String	messageId = message.getStanzaId();

        Chat chat = null;

        // If the factory instance is null, chat stays null and a new chat is built from this
        // message.
        if (ConvoInstanceFactory.getInstance()!= null)
            chat = ConvoInstanceFactory.getInstance().getChatManager().getChat(chatId);
        if(chat == null)
        {// does not exists. create a chat based on this
            // An unknown chatId becomes a P2P chat holding the recipient, with sequence number 0,
            // and the sender, with this message's sequence number. Both are marked as joined at
            // the message timestamp.
            chat = new Chat(chatId, null, null, Chat.ChatType.KChatTypeP2P, 0,
                    timestamp, sequenceNumber, false, userManager.getThisUser());
            chat.setChatIcon(convoMessageExtension.getChatIcon());

            // add recipient as participant
            ChatParticipant participant = new ChatParticipant(recipientId, recipientName, ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestamp);
            chat.addParticipant(participant);

            // add sender to participant
            participant = new ChatParticipant(fromId, fromName, ChatParticipant.ParticipantStatus.KParticipantStatusJoin, sequenceNumber, timestamp);
            chat.addParticipant(participant);
        }

        // A message already in the chat with the same stanza id is taken through the copy
        // constructor. The copy then gets this stanza's sequence number, timestamp and body.
        ChatMessage chatMessage = chat.messageForId(messageId);
        if (chatMessage != null) // duplicate
        {
            chatMessage = new ChatMessage(chatMessage); // copy the message
        }

        if (chatMessage == null){ // could not find the message in the chat
            chatMessage = new ChatMessage(messageId,
                    fromId,
                    message.getBody(),
                    ChatMessage.MessageType.KMessageTypeMessage,
                    timestamp, sequenceNumber,convoMessageExtension.getSystem());

            // File info is attached only to newly built messages, and the extension is first given
            // the chatId.
            if (convoFileExtension != null) {
                convoFileExtension.setChatId(chatId);
                chatMessage.setFileInfo(convoFileExtension.getFileInfo());
            }
        }else {
            chatMessage.setSequenceNumber(sequenceNumber);
            chatMessage.setTimestamp(timestamp);
            chatMessage.setMessageText(message.getBody());
        }

        // Call info from the stanza overrides any call info the message already had.
        if(callInfo != null) {
            chatMessage.setCallInfo(callInfo);
        }

        if (mPacketListener != null) {
            mPacketListener.onMessageReceived(chatMessage, chat);
        }
    }

    /**
     * Pinging is not stopped here; stopPing is a separate call.
     */
    public void disconnect() {
        mConnection.disconnect();
    }

    public void startPing() {
        callPingManager.startPing();
    }

    public void stopPing() {
        callPingManager.stopPing();
    }

    /**
     * Every IQ of type result is forwarded by stanza id, whether or not it answers a ping.
     */
    private void initIQPing(XMPPConnection connection) {
        StanzaFilter resultFilter = new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                if (stanza instanceof IQ
                        && ((IQ) stanza).getType() == IQ.Type.result) {
                    return true;
                }
                return false;
            }
        };
        StanzaListener pongListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                // Reads callPingManager when the stanza arrives, not when the listener is created.
                callPingManager.iqResultReceived(stanza.getStanzaId());
            }
        };
        connection.addAsyncStanzaListener(pongListener, resultFilter);
    }

    /**
     * Only the ping is used, while the string and boolean arguments play no part. When
     * disconnected, nothing is sent and no error is reported.
     */
    public void sendIq(Ping ping, String s, boolean b) {
        try {
            if (mConnection.isConnected()) {
                mConnection.sendStanza(ping);
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }
}
