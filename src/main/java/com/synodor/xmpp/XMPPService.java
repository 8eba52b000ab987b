/*
 * Runs XMPP chat requests on one background thread: onStartCommand and sendToServiceHandler wrap
 * each incoming Intent in a Message, and ServiceHandler dispatches it either to the
 * connect/disconnect logic or to the message and chat loaders obtained from ConvoInstanceFactory.
 * The connection manager and a receiver for connection-change broadcasts are set up lazily on that
 * thread when the first intent arrives, and the receiver feeds each change back into the same
 * queue. After each handled intent the service tries to stop itself if disconnected, unless a
 * newer start request is still pending. Clients in the same process can bind through LocalBinder.
 */
package com.synodor.xmpp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;


import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.manager.messages.MessagesLoader;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.smack.SmackChatsLoader;
import com.synodor.xmpp.smack.SmackMessagesLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class XMPPService
    extends Service
{
    private final static String TAG = "XMPPService";

    /**
     * Handed out by onBind; gives in-process clients a direct reference to this instance, with no
     * IPC involved.
     */
    private final IBinder mBinder = new LocalBinder();

    // this object roughly follows singleton pattern - it will be null when service
    // is not created and
    // thus this is a reference valid until set to null on onDestroy()
    private static XMPPService sIntance = null;

    /** the XMPP connection controller used by this service */
    private XMPPConnectionManager sXmppCon;

    /** broadcast receiver to get changes in XMPP connection */
    private BroadcastReceiver sXmppConChangedReceiver = null;

    /**
     * Id of the HandlerThread created in onCreate; onHandleIntentTransportConnection compares the
     * current thread against it to reject calls made off the service thread.
     */
    private long mHandlerThreadId;

    public static final String SERVICE_THREAD_NAME = "ConvoAndroidChat.Service";

    /**
     * Written in onCreate on the main thread and read in onDestroy; volatile so the assigned
     * reference is visible across threads, as with the handler below.
     */
    private volatile Looper sServiceLooper;

    private volatile ServiceHandler sServiceHandler;

    /**
     * Set to true in onCreate; a static flag other code can read without binding to the service.
     */
    public static boolean IsRunning = false;

    public XMPPService() {}


    /**
     * Handles each queued Message on the service thread, so all connect/disconnect and loader
     * calls made from here run one at a time in arrival order.
     */
    private final class ServiceHandler
        extends Handler
    {
        public ServiceHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void
                handleMessage(Message msg) {
            // Messages posted as Runnables carry a callback and no obj; after running the callback
            // they return at the check below, skipping intent handling and the stop check.
            if (msg.getCallback() != null) {
                msg.getCallback().run();
            }
            if (msg.obj == null) {
                return;
            }
            // Lazy setup on the first intent, and again after disconnectTransport has dropped the
            // manager.
            if (sXmppCon == null) {
                setupXmppConnectionManager();
            }

            // accept intent from startService()
            Intent intent = (Intent) msg.obj;
            String action = intent.getAction();
            // arg1 holds the startId that onStartCommand passed as sendToServiceHandler's first
            // parameter; stopSelfResult below needs it.
            final int startId = msg.arg1;

            if (action != null && (action.equals("com.synodor.android.action.CONNECT")
                || action.equals("com.synodor.android.action.RECONNECT")
                || action.equals("com.synodor.android.action.DISCONNECT")
                || action.equals("com.synodor.android.action.TOGGLE"))) {
                onHandleIntentTransportConnection(intent);
            } else if (action != null && !action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")) {
                onHandleIntentMessage(intent);
            }
            // status 1: disconnected
            if (getConnectionStatus() == XMPPConnectionManager.DISCONNECTED) {
                // stopSelfResult stops only when startId is the most recent one, so a later start
                // request still queued keeps the service alive; e.g. with startIds 3 and 4 queued,
                // handling 3 returns false and handling 4 may stop it.
                if (stopSelfResult(startId)) {
                    Log.d(TAG,
                            "service is stopping because we are disconnected and no pending intents exist");
                } else {
                    Log.d(TAG,
                            "we are disconnected, but more pending intents to be delivered - service will not stop");
                }
            }

        }
    }


    /**
     * @return an integer indicating the current status of the XMPP connection;
     *         1 (disconnected) when there is no connection manager
     */
    public int
            getConnectionStatus() {
        // Without a manager (before the first intent, or after a disconnect cleared it) the status
        // reads as disconnected.
        if (sXmppCon == null)
            return 1;
        return sXmppCon.getConnectionStatus();
    }

    private void
            setupXmppConnectionManager() {
        // set up XMPP connection changes broadcast receiver
        if (sXmppConChangedReceiver != null) {
            // Setup runs again whenever sXmppCon was cleared, so the earlier receiver is removed
            // first to keep only one registered.
            unregisterReceiver(sXmppConChangedReceiver);
        }

        sXmppConChangedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Makes the broadcast intent explicit so startService delivers it to this service;
                // its CONNECTION_CHANGED action then passes through onStartCommand into the
                // handler queue.
                intent.setClass(XMPPService.this, XMPPService.class);
                onConnectionStatusChanged(intent.getIntExtra("old_state", 0),
                        intent.getIntExtra("new_state", 0));
                try {
                    // The work is this service's (its handler's disconnected check). From API 26
                    // on, the receiver's context may not start it from the background, and the
                    // running service hands it to itself below.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        context.startService(intent);
                    } else {
                        startService(intent);
                    }
                } catch (IllegalStateException e) {
                    // startService throws IllegalStateException when the app may not start
                    // services; the change is then only logged and no disconnected check runs for
                    // it.
                    e.printStackTrace();
                }
            }
        };
        final IntentFilter filter = new IntentFilter("com.synodor.android.action.XMPP.CONNECTION_CHANGED");
        registerReceiver(sXmppConChangedReceiver, filter);

        // set up XMPP connection object

        sXmppCon = ConvoInstanceFactory.getInstance(XMPPService.this).getConnectionManager();
    }

    private void
            onConnectionStatusChanged(int old, int now) {}

    /**
     * Asks the manager to move to CONNECTED; does nothing when no manager exists, and an exception
     * from the request is logged rather than thrown, so a failed connect doesn't escape into the
     * handler loop.
     */
    void
            connectTransport() {
        if (sXmppCon != null) {
            try {
                sXmppCon.xmppRequestStateChange(XMPPConnectionManager.CONNECTED);
            } catch (Exception e) {
                Log.w("ConvoChat:XMPPService:connectTransport",
                        "Exception while send call CONNECTED",
                        e);
            }
        }
    }

    /**
     * Same pattern as connectTransport, with RECONNECTED as the target state.
     */
    void
            reconnectTransport() {
        if (sXmppCon != null) {
            try {
                sXmppCon.xmppRequestStateChange(XMPPConnectionManager.RECONNECTED);
            } catch (Exception e) {
                Log.w("ConvoChat:XMPPService:reconnectTransport",
                        "Exception while send call RECONNECTED",
                        e);
            }
        }
    }

    void
            disconnectTransport() {
        try {
            if (sXmppCon != null) {
                sXmppCon.xmppRequestStateChange(XMPPConnectionManager.DISCONNECTED);
                // The manager reference is dropped only once it reports not connected; the next
                // handled intent then re-runs setupXmppConnectionManager to fetch one again.
                if (sXmppCon != null && !sXmppCon.isXmppConnected()) {
                    sXmppCon = null;
                }
            }
        } catch (Exception e) {
            Log.w("ConvoChat:XMPPService:disconnectTransport",
                    "Exception while send call DISCONNECTED",
                    e);
        }
    }

    void
            onHandleIntentTransportConnection(Intent intent) {
        // This forced disconnect runs before the thread check and whatever the action is.
        if (intent.getBooleanExtra("force", false)
            && intent.getBooleanExtra("disconnect", false)) {
            disconnectTransport();
        }

        // HandlerThread should have been created in onCreate and we are called
        // via sendToServiceHandler
        // so getThreadId has been initialized
        if (Thread.currentThread()
            .getId() != XMPPService.this.mHandlerThreadId) {
            // Thrown when called from any thread other than the service's HandlerThread, e.g.
            // straight from a bound client.
            throw new IllegalThreadStateException();
        }

        final String action = intent.getAction();
        // Captured once, so the TOGGLE branch decides on the state as it was before the calls
        // below change it.
        final int initialState = getConnectionStatus();
        Log.i(TAG,
                "handling action '" + action + "' while in state "
                        + XMPPConnectionManager.statusAsString(initialState));

        if (action.equals("com.synodor.android.action.CONNECT")) {

            // A CONNECT intent with the disconnect extra set disconnects instead of connecting.
            if (intent.getBooleanExtra("disconnect", false)) {
                disconnectTransport();
            } else {
                connectTransport();
            }
        } else if (action.equals("com.synodor.android.action.DISCONNECT")) {

            disconnectTransport();

        } else if (action.equals("com.synodor.android.action.RECONNECT")) {

            reconnectTransport();

        } else if (action.equals("com.synodor.android.action.TOGGLE")) {

            // Toggle inverts the current state: DISCONNECTED or DISCONNECTING start a connect;
            // CONNECTING, CONNECTED, WAITING_TO_LOGIN or WAITING_FOR_NETWORK disconnect; any other
            // status value throws.
            switch (initialState) {
                case XMPPConnectionManager.DISCONNECTED:
                case XMPPConnectionManager.DISCONNECTING:
                    connectTransport();
                    break;
                case XMPPConnectionManager.CONNECTING:
                case XMPPConnectionManager.CONNECTED:
                case XMPPConnectionManager.WAITING_TO_LOGIN:
                case XMPPConnectionManager.WAITING_FOR_NETWORK:
                    disconnectTransport();
                    break;
                default:
                    throw new IllegalStateException(
                            "Unknown initialState while handlingcom.convo.android.action.TOGGLE");
            }
        }
    }

    /**
     * Routes chat and message actions to the Smack loaders; the optional message and chat extras
     * are unpacked first and passed on as null when absent. When the XMPP context isn't ready
     * nothing happens, so the intent is dropped, not retried.
     */
    void
            onHandleIntentMessage(Intent intent) {
        ChatMessage message = null;
        Serializable message_obj = intent.getSerializableExtra("message");
        if (message_obj != null) {
            // A serializable extra of another type makes this cast throw ClassCastException, as
            // with the chat cast below.
            message = (ChatMessage) message_obj;
        }
        Chat chat = null;
        Serializable chatObj = intent.getSerializableExtra("chat");
        if (chatObj != null) {
            chat = (Chat) chatObj;
        }
        String action = intent.getAction();
        if (ConvoInstanceFactory.isXmppContextReady()) {            
        	SmackMessagesLoader messageLoader = ConvoInstanceFactory.getInstance(XMPPService.this).getSmackMessagesLoader();
            SmackChatsLoader smackChatsLoader = ConvoInstanceFactory.getInstance(XMPPService.this).getSmackChatsLoader();

            if (action.equals("com.synodor.android.action.LOAD_MESSAGES")) {
                // A missing pageSize arrives as -1; the loader gets that value unchanged.
                int pageSize = intent.getIntExtra("pageSize",
                        -1);
                messageLoader.chatOpened(chat, pageSize);

            } else if (action.equals("com.synodor.android.action.MESSAGE_READ")) {
                messageLoader.messageRead(message, chat);

            } else if (action.equals("com.synodor.android.action.VOICE_ACK_MESSAGE_SEND")) {
                messageLoader.voiceMessageAck(message, chat);

            } else if (action.equals("com.synodor.android.action.XMPP.COMPOSING_IN_CHAT")) {
                // valueOf needs the exact constant name; a missing extra throws
                // NullPointerException and an unknown name throws IllegalArgumentException, here
                // and in the recording branch.
                messageLoader.thisUserComposingInChat(chat,
                        MessagesLoader.ComposingStatus.valueOf(intent.getStringExtra("composingStatus")));

            } else if (action.equals("com.synodor.android.action.XMPP.RECORDING_IN_CHAT")) {
                messageLoader.thisUserRecordingInChat(chat,
                        MessagesLoader.ComposingStatus.valueOf(intent.getStringExtra("composingStatus")));

            } else if (action.equals("com.synodor.android.action.LOAD_OLD_MESSAGES")) {
                String chatId = intent.getStringExtra("chatId");
                // Missing sequence bounds and page size arrive as -1, and isSequenceCall defaults
                // to false.
                long fromSequence = intent.getLongExtra("fromSequence",
                        -1);
                long toSequence = intent.getLongExtra("toSequence",
                        -1);
                int pageSize = intent.getIntExtra("pageSize",
                        -1);
                boolean isSequenceCall = intent.getBooleanExtra("isSequenceCall",
                        false);
                String iqId = intent.getStringExtra("iqId");
                messageLoader.loadOlderMessagesInChat(chatId,
                        fromSequence,
                        toSequence,
                        pageSize,
                        isSequenceCall,
                        iqId);

            } else if (action.equals("com.synodor.android.action.XMPP.INVITE_USERS")) {
                messageLoader.inviteUsers(chat, message);

            } else if (action.equals("com.synodor.android.action.XMPP.LEAVE_CHAT")) {
                messageLoader.leaveChat(chat, message);

            } else if (action.equals("com.synodor.android.action.SEND_FETCH_CALL_TO_SERVER_FOR_CHAT")) {

                long fromSqNo = intent.getLongExtra("fromSqNo",
                        -1);
                long toSqNo = intent.getLongExtra("toSqNo",
                        -1);

                messageLoader.sendFetchCallToServerForChat(chat,
                        fromSqNo,
                        toSqNo);
            } else if (action.equals("com.synodor.android.action.SEND_MESSAGE")) {

                messageLoader.sendMessageInP2PChat(message, chat);

            } else if (action.equals("com.synodor.android.action.RESEND_MESSAGE")) {

                MessageFileInfo messageFileInfo = null;
                Serializable fileInfo = intent.getSerializableExtra("convoFileInfo");
                if (fileInfo != null) {
                    messageFileInfo = (MessageFileInfo) fileInfo;
                }   
                // Defaults to true, so a resend without the extra counts as a retry.
                boolean isRetry = intent.getBooleanExtra("isRetry",
                        true);
                messageLoader.reSendMessageInChat(message,
                        chat,
                        isRetry,
                        messageFileInfo);

            } else if (action.equals("com.synodor.android.action.SEND_GROUP_MESSAGE")) {

                messageLoader.sendMessageInGroupChat(message, chat);

            } else if (action.equals("com.synodor.android.action.REFRESH_CHAT_LIST")) {

                // Only this branch checks for a null chats loader; it returns without fetching.
                if (smackChatsLoader == null) {
                    return;
                }
                boolean fetchUnreadCount = intent.getBooleanExtra("fetchUnreadCount",
                        false);
                int from = intent.getIntExtra("fetchChatsCallFromIndex",
                        -1);
                int to = intent.getIntExtra("fetchChatsCallToIndex",
                        -1);

                smackChatsLoader.fetchChatsWithUnreadCount(fetchUnreadCount,
                        from,
                        to);
            } else if (action.equals("com.synodor.android.action.CHAT_READ")) {
                smackChatsLoader.chatRead(chat);
            } else if (action.equals("com.synodor.android.action.ACTION_LOAD_CHAT")) {
                String userId = intent.getStringExtra("chatId");
                smackChatsLoader.loadChat(userId);
            } else if (action.equals("com.synodor.android.action.MUTE_STATUS_CHANGED")) {
                // This "action" extra carries the mute choice and is distinct from the intent's
                // own action.
                String muteAction = intent.getStringExtra("action");
                smackChatsLoader.muteOrUnmuteChat(chat, muteAction);
            } else if (action.equals("com.synodor.android.action.ACTION_FOCUS_GAIN")) {
                smackChatsLoader.focusGained();
            } else if (action.equals("com.synodor.android.action.ACTION_FOCUS_LOSE")) {
                smackChatsLoader.focusLost();
            } else if (action.equals("com.synodor.android.action.MESSAGES_DELETE")) {
                String chatId = intent.getStringExtra("chatId");
                String chatType = intent.getStringExtra("type");
                String deleteAction = intent.getStringExtra("action");
                // Ids of the messages to delete come as a string list; a missing extra passes
                // null.
                ArrayList<String> ids = intent.getStringArrayListExtra("messagesIds");
                String iqId = intent.getStringExtra("iqId");
                messageLoader.sendChatDelete(chatId, chatType, deleteAction, ids, iqId);
            } 
        }
    }

    @Override
    public IBinder
            onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void
            onCreate() {
        super.onCreate();
        sIntance = this;

        // Background priority keeps chat work from competing with the UI thread.
        HandlerThread thread = new HandlerThread(SERVICE_THREAD_NAME,
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // Recorded for the thread check in onHandleIntentTransportConnection.
        mHandlerThreadId = thread.getId();
        // Get the HandlerThread's Looper and use it for our Handler
        sServiceLooper = thread.getLooper();
        // getLooper above blocks until the thread has prepared its Looper, so the handler is bound
        // to a live looper.
        sServiceHandler = new ServiceHandler(sServiceLooper);
        Log.i(TAG,
                "onCreate(): service thread created - IsRunning is set to true");
        IsRunning = true;
    }

    @Override
    public int
            onStartCommand(Intent intent, int flags, int startId) {
        // Intents with a null action, or any action other than CONNECT (compared ignoring case),
        // are queued along with their startId.
        if ((intent != null)
            && ((intent.getAction() == null) || !intent.getAction()
                .equalsIgnoreCase("com.synodor.android.action.CONNECT"))) {
            sendToServiceHandler(startId, intent);
            Log.d(TAG,
                    "onStartCommand(): Intent " + intent.getAction());
        } else {
            // On platforms before Gingerbread a fresh CONNECT request is started; from Gingerbread
            // on this case is only logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                startService(new Intent("com.synodor.android.action.CONNECT"));
            } else {
                Log.w(TAG,
                        "onStartCommand() null intent with Gingerbread or higher");
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand may receive a null intent, which takes the else branch above.
        return Service.START_STICKY;
    }

    @Override
    public void
            onDestroy() {
        super.onDestroy();
        // Ends the HandlerThread; messages still queued are discarded, not handled.
        sServiceLooper.quit();
        sIntance = null;
        // Unregistered here so the receiver doesn't outlive the service.
        if (sXmppConChangedReceiver != null) {
            unregisterReceiver(sXmppConChangedReceiver);
            sXmppConChangedReceiver = null;
        }
        Log.i(TAG,
                "onDestroy(): service destroyed");

    }

    /**
     * @return True iff an intent was delivered to the service request handler
     */
    public boolean
            sendToServiceHandler(int flags, Intent intent) {
        if (sServiceHandler != null) {

            // send intent to service handler

            Message msg = sServiceHandler.obtainMessage(0, flags, 0,
                    intent);
            // The intent is handled later on the service thread, so true means only that it was
            // enqueued.
            sServiceHandler.sendMessage(msg);
            return true;
        } else {
            // Reached only before onCreate has built the handler.
            Log.w(TAG,
                    "sendToServiceHandler() called with " + intent.getAction()
                        + " when service handler is null");
            return false;
        }
    }


    /**
     * @return True iff an intent was delivered to the service request handler
     */
    public boolean
            sendToServiceHandler(Intent intent) {
        // Puts 0 into arg1, so the later stopSelfResult call gets 0 rather than a start id from
        // onStartCommand.
        return sendToServiceHandler(0,
                intent);
    }

    /**
     * Returned by onBind; lets callers in the same process get this service instance and call its
     * methods directly, on their own thread.
     */
    public class LocalBinder
        extends Binder
    {
        public XMPPService
                getService() {
            return XMPPService.this;
        }
    }

}
