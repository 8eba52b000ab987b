/*
 * Lazily created, process-wide holder that builds the app's core managers once and hands them out.
 * All of them share one Handler bound to the looper of the thread that first calls getInstance,
 * and they are constructed in dependency order. destroy tears down some of them and clears the
 * singleton. The next getInstance then builds a fresh set, and isReady reports whether a provider
 * currently exists.
 */
package com.synodor.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.BackgroundOperationsManager;
import com.synodor.android.managers.InlineReplyChatManager;
import com.synodor.android.managers.ServerManager;
import com.synodor.android.managers.SessionDiskManager;
import com.synodor.android.util.Config;
import com.synodor.xmpp.XMPPSilentConnectionManager;
import com.synodor.xmpp.chat.manager.XMPPSilentCallsManager;

public class InstanceProvider {

    /**
     * Bound to the creating thread's looper and passed to most of the managers below.
     */
    private final Handler coreHandler ;
    private final AppSessionManager appSessionManager;
    private final ServerManager serverManager;
    private final SessionDiskManager sessionDiskManager;
    private final InlineReplyChatManager inlineReplyChatManager;

    private  XMPPSilentConnectionManager connectionManager;
    private XMPPSilentCallsManager xmppSilentCallsManager;
    private  BackgroundOperationsManager backgroundOperationsManager;

    private static InstanceProvider instance;
    private InstanceProvider(Context context) {

       // Config is initialised before any manager is constructed.
       Config.init(context);
       coreHandler = new Handler(Looper.myLooper());

       // The disk and server managers come first because AppSessionManager takes both. The
       // connection manager is built before the silent calls manager that wraps it, and inline
       // reply needs both the session and calls managers.
       sessionDiskManager = new SessionDiskManager(context, coreHandler);
       serverManager = new ServerManager(context, coreHandler);
       appSessionManager = new AppSessionManager(context, coreHandler, sessionDiskManager, serverManager);

       connectionManager = new XMPPSilentConnectionManager(context, coreHandler);
       xmppSilentCallsManager = new XMPPSilentCallsManager(context, connectionManager);

       inlineReplyChatManager = new InlineReplyChatManager(context, coreHandler, appSessionManager, xmppSilentCallsManager);
       backgroundOperationsManager = new BackgroundOperationsManager(context, coreHandler, appSessionManager, serverManager);
    }

    public void destroy(){

        appSessionManager.destroy(false);
        serverManager.destroy();



        // The calls manager is destroyed before the connection manager it was built with.
        xmppSilentCallsManager.destroy();
        connectionManager.destroy();

        // Clearing instance makes isReady false and lets the next getInstance create a new
        // provider with new managers.
        instance = null;
    }

    /**
     * Synchronized, so concurrent first calls build a single instance. The context passed on any
     * later call is ignored.
     */
    public synchronized static InstanceProvider getInstance(Context context) {

        if (instance == null) {
            instance = new InstanceProvider(context);
        }

        return instance;
    }



    public XMPPSilentCallsManager provideXmppSilentCallsManager() {
        return xmppSilentCallsManager;
    }

    public SessionDiskManager provideSessionDiskManager() {
        return sessionDiskManager;
    }

    public AppSessionManager provideAppSessionManager() {
        return appSessionManager;
    }

    public ServerManager provideServerManager(){
       return serverManager;
    }

    public InlineReplyChatManager getInlineReplyChatManager() {
        return inlineReplyChatManager;
    }

    public static boolean isReady(){
       return instance != null;
    }

    public BackgroundOperationsManager getBackgroundOperationsManager() {
        return backgroundOperationsManager;
    }
}
