/*
 * Keeps a STOMP-over-WebSocket connection to serviceURI, listens on subsUrl and sends requestData
 * to sendUrl once the socket opens. connectClient builds a fresh StompClient, attaches a lifecycle
 * listener and a topic subscription, then connects. Topic payloads go to events.onResponse, and
 * lifecycle errors and closes go to onError and onClose. All Rx subscriptions sit in one
 * CompositeDisposable that resetSubscriptions replaces, so the lifecycle disposable must be
 * re-added after every reset. connectionState can be read from outside but is only set here.
 */
package com.synodor.android.ptcl_group_member_loc.websocket

import android.util.Log

import fi.vtt.nubomedia.jsonrpcwsandroid.JsonRpcNotification

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.CookieManager
import java.net.URI
import java.util.ConcurrentModificationException
import java.util.HashMap

import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.StompClient
import ua.naiksoftware.stomp.dto.LifecycleEvent
import ua.naiksoftware.stomp.dto.StompMessage

class ConvoWebSocketClient(
    var serviceURI: URI,
    var subsUrl: String,
    var sendUrl : String,
    var requestData : String,
    var events: WebSocketConnectionEvents
) {
    var connectionState: WebSocketConnectionState? = null
        private set
    var dispLifecycle: Disposable? = null
    private var stompClient: StompClient? = null
    private val TAG = "ConvoWebSocketClient"
    private var compositeDisposable: CompositeDisposable? = null
    private val CLOSE_TIMEOUT = 1000

    fun connectClient() {
        // A call made while an attempt is still in progress is ignored until OPENED, ERROR or
        // CLOSED changes the state.
        if (connectionState == WebSocketConnectionState.CONNECTING) return
        val map = HashMap<String, String>()
        val cm = CookieManager.getDefault() as CookieManager
        val cookieStore = cm.cookieStore
        // forward the "cat" cookie in the connection headers
        cookieStore?.cookies?.let { listCookies ->
            for (cookie in listCookies) {
                // Because put overwrites the key, the last matching cookie wins if several share
                // that name.
                if (cookie.name == "cat") map.put("cookie", cookie.toString())
            }
        }

        connectionState = WebSocketConnectionState.CONNECTING
        // The old lifecycle listener is disposed before the client is replaced, so the old
        // connection's events can no longer change connectionState.
        dispLifecycle?.dispose()
        stompClient?.disconnect()
        stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, serviceURI.toString(), map)
        createStompActionListener()
        // Client and server heartbeats both use CLOSE_TIMEOUT, 1000 ms.
        stompClient?.withClientHeartbeat(CLOSE_TIMEOUT)?.withServerHeartbeat(CLOSE_TIMEOUT)
        resetSubscriptions()
        // This comes after resetSubscriptions, because the reset disposes the old composite and
        // anything added to it earlier would be cancelled at once.
        dispLifecycle?.let { compositeDisposable?.add(it) }
        subscribe()
        stompClient?.let {
            it.connect()
        }

    }

    fun disconnect() {
        if (stompClient?.isConnected!!) {
            stompClient?.disconnect()
        }
        // A disposed composite cannot be reused, so a later connectClient creates a new one
        // through resetSubscriptions.
        compositeDisposable?.dispose()
        connectionState = WebSocketConnectionState.CLOSED

    }

    /**
     * Runs when the OPENED event arrives. Its disposable joins the composite, so a reset or
     * disconnect cancels a pending send.
     */
    fun sendRequest() {
        val dispSend = stompClient?.send(sendUrl, requestData)
            ?.subscribe(
                {
                    Log.d(TAG, "STOMP  send successfully")

                },
                { throwable ->
                    Log.e(TAG, "Error send STOMP", throwable)

                }
            )
        dispSend?.let { compositeDisposable!!.add(it) }

    }

    private fun resetSubscriptions() {
        if (compositeDisposable != null) {
            compositeDisposable!!.dispose()
        }
        compositeDisposable = CompositeDisposable()
    }


    /**
     * Messages are received on an IO thread and handled on the Android main thread, and messages
     * or payloads that are null are dropped.
     */
    fun subscribe() {
        val dispTopic = stompClient?.topic(subsUrl)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { topicMessage: StompMessage? ->
                    if (events != null && topicMessage != null && topicMessage.payload != null) {
                        events.onResponse(topicMessage.payload)
                    }
                },
                { throwable ->
                    resetSubscriptions()
                    // On a topic error the composite is rebuilt, the lifecycle listener is
                    // recreated and re-added, and the topic is subscribed again on the same
                    // client, once for each error.
                    createStompActionListener()
                    dispLifecycle?.let { compositeDisposable?.add(it) }
                    subscribe()
                    Log.e(TAG, "Error on subscribe topic", throwable)
                }
            )
        compositeDisposable?.add(dispTopic!!)
    }

    private fun createStompActionListener() {
        dispLifecycle = stompClient?.lifecycle()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { lifecycleEvent: LifecycleEvent ->
                when (lifecycleEvent.type) {
                    LifecycleEvent.Type.OPENED -> {
                        // The request goes out as soon as the socket opens, before the state
                        // becomes CONNECTED.
                        sendRequest()
                        connectionState = WebSocketConnectionState.CONNECTED
                        Log.e(TAG, "Stomp connection connected", lifecycleEvent.exception)
                    }
                    LifecycleEvent.Type.ERROR -> {
                        connectionState = WebSocketConnectionState.ERROR
                        Log.e(TAG, "Stomp connection error", lifecycleEvent.exception)
                        events.onError(lifecycleEvent.exception)
                    }
                    LifecycleEvent.Type.CLOSED -> {
                        try {
                            // The listener is told first, and then every subscription is disposed,
                            // including this lifecycle one, so later events from this client are
                            // not received.
                            events.onClose()
                            resetSubscriptions()
                            connectionState = WebSocketConnectionState.CLOSED
                        } catch (e: ConcurrentModificationException) {
                            e.printStackTrace()
                        }
                    }
                    else -> {}
                }
            }

    }

    /**
     * Of these callbacks, this class only invokes onResponse, onError and onClose.
     */
    interface WebSocketConnectionEvents {
        fun onOpen()
        fun onRequest(request: String)
        fun onResponse(response: String)
        fun onNotification(notification: JsonRpcNotification)
        fun onClose()
        fun onError(e: Exception)
    }


    /**
     * connectClient sets CONNECTING, disconnect sets CLOSED, and lifecycle events set CONNECTED,
     * ERROR or CLOSED.
     */
    enum class WebSocketConnectionState {
        CONNECTED, CLOSED, ERROR, CONNECTING
    }
}
