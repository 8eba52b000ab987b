/*
 * Drives one Kurento room session for a call. It opens the secure room socket and joins the room
 * once camera and audio permissions are granted. It publishes the local media, subscribes to each
 * remote publisher, and relays SDP and ICE between the WebRTCPeer and the room server. Room
 * callbacks and peer callbacks both land here and become calls on ConvoCallService, which holds
 * the attendees, the room name and the call state. Control messages such as video-on, mic-off,
 * callAccept and a JSON call-end code travel as room chat messages, while a timer pings the
 * socket. The usual order is connectKurentoSocket, onRoomConnected, join, the JOIN_ROOM response,
 * peer initialize, local publish, then delayed remote offers.
 */
package com.synodor.android.native_call.managers

import android.os.Handler
import android.util.Log
import com.synodor.android.native_call.ConvoCallService
import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData
import com.synodor.android.native_call.models.CallEndKurento
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.models.MicrophoneState
import com.synodor.android.native_call.utils.CallSystemMessages
import com.synodor.android.native_call.webrtcpeerandroid.MediaConfiguration
import com.synodor.android.native_call.webrtcpeerandroid.MediaConfiguration.AudioCodec
import com.synodor.android.native_call.webrtcpeerandroid.MediaConfiguration.CameraPosition
import com.synodor.android.native_call.webrtcpeerandroid.MediaConfiguration.RendererType
import com.synodor.android.native_call.webrtcpeerandroid.MediaConfiguration.VideoCodec
import com.synodor.android.native_call.webrtcpeerandroid.MediaConfiguration.VideoFormat
import com.synodor.android.native_call.webrtcpeerandroid.PeerConnectionWrapper
import com.synodor.android.native_call.webrtcpeerandroid.WebRTCPeer
import com.synodor.android.util.PermissionUtils
import com.google.gson.Gson
import fi.vtt.nubomedia.jsonrpcwsandroid.JsonRpcResponse
import fi.vtt.nubomedia.kurentoroomclientandroid.KurentoRoomAPI
import fi.vtt.nubomedia.kurentoroomclientandroid.KurentoSSLRoomAPI
import fi.vtt.nubomedia.kurentoroomclientandroid.RoomError
import fi.vtt.nubomedia.kurentoroomclientandroid.RoomListener
import fi.vtt.nubomedia.kurentoroomclientandroid.RoomNotification
import fi.vtt.nubomedia.kurentoroomclientandroid.RoomResponse
import fi.vtt.nubomedia.utilitiesandroid.LooperExecutor
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription

class KurentoManager(val wssURL: String, private val mConvoCallService: ConvoCallService) :
    RoomListener, WebRTCPeer.Observer {
    /**
     * Counter behind nextRequestId. It starts at 0, so the first request gets id 1. init() does
     * not reset it, so ids keep rising across reconnects.
     */
    private var mRequestId = 0

    /**
     * Synchronized because ids are drawn from the ping timer's thread as well as from room and
     * peer callbacks, and an unguarded ++ could hand the same id to two requests.
     */
    @Synchronized
    private fun nextRequestId(): Int = ++mRequestId
    /**
     * Runs the room API's work. It is started in the init block and in init(), and stopped in
     * stop().
     */
    private var mExecutor: LooperExecutor = LooperExecutor()
    /**
     * Built with this as its RoomListener, so socket events come back to onRoomConnected,
     * onRoomResponse, onRoomNotification and onRoomError.
     */
    private var mKurentoRoomAPI: KurentoSSLRoomAPI = KurentoSSLRoomAPI(mExecutor, wssURL, this)
    /**
     * Created with no looper argument, so delayed offers posted here run on the looper of the
     * thread that constructs this manager.
     */
    private val delayHandler: Handler = Handler()
    /**
     * Fixed media setup handed to every WebRTCPeer this manager creates; it is assigned once in
     * the init block.
     */
    private val mPeerConnectionParameters: MediaConfiguration
    /**
     * Owns the peer connections. The one named local publishes this device's media; the others are
     * named by remote connection id and receive.
     */
    private var mNbmWebRTCPeer: WebRTCPeer

    /**
     * Maps a receiveVideoFrom request id to the connection id it was sent for, so onRoomResponse
     * can find which peer connection an answer belongs to.
     */
    private val videoRequestUserMapping = HashMap<Int, String>()
    /**
     * Ids of publishVideo requests. A response carrying one of these ids holds the answer for the
     * local connection.
     */
    private val myPublishVideoRequestId = ArrayList<Int>()
    /**
     * Ids of receiveVideoFrom requests. Entries are only ever added, and membership here selects
     * the remote branch in onRoomResponse.
     */
    private val remotePublishVideoRequestId = ArrayList<Int>()

    /**
     * Pings only while the socket is up. When the socket is down, the tick is skipped, not queued.
     */
    private val roomPingTimerTask: TimerTask = object : TimerTask() {
        override fun run() {
            if (mKurentoRoomAPI.isWebSocketConnected()) {
                val pingParams = HashMap<String, Any>()
                // The interval sent equals the timer period, 10000 ms.
                pingParams["interval"] = PING_DELAY
                mKurentoRoomAPI.send("ping", pingParams, nextRequestId())
                Log.d("onRoomResponse:", "PING")
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so init() replaces it and the ping task
     * before the socket is rebuilt.
     */
    private var currentTimer: Timer = Timer()
    /**
     * Starts as roomPingTimerTask itself; after init() it is a fresh wrapper around it.
     */
    private var pingTask: TimerTask = roomPingTimerTask

    init {
        // Front camera, OpenGL ES rendering, Opus audio and VP8 video for every peer built from
        // this configuration.
        mPeerConnectionParameters = MediaConfiguration(
            RendererType.OPENGLES,
            AudioCodec.OPUS,
            0,
            VideoCodec.VP8,
            0,
            VideoFormat(1, 1, 3, 1),
            CameraPosition.FRONT
        );
        // The peer gets this manager as its observer, so its offers, candidates and stream events
        // arrive in the overrides below.
        mNbmWebRTCPeer =
            WebRTCPeer(mPeerConnectionParameters, mConvoCallService, this);

        mExecutor.requestStart();
    }

    /**
     * Replaces the peer, executor, room API, timer and ping task. The request id and the request
     * maps are kept.
     */
    fun init() {
        mNbmWebRTCPeer =
            WebRTCPeer(mPeerConnectionParameters, mConvoCallService, this);


        mExecutor = LooperExecutor();
        // Cancelling stops the old timer's thread and any ping still scheduled on it.
        currentTimer.cancel()
        currentTimer = Timer()
        // A TimerTask can be scheduled only once, so a new task delegating to roomPingTimerTask is
        // made. onRoomConnected then schedules it on the new timer.
        pingTask = object : TimerTask() {
            override fun run() = roomPingTimerTask.run()
        }
        // The new API is bound to the new executor, which is started right after.
        mKurentoRoomAPI = KurentoSSLRoomAPI(mExecutor, wssURL, this);
        mExecutor.requestStart();
    }

    /**
     * Only the room socket is closed; the peer, the timer and the executor keep running.
     */
    fun closeWebRTCPeer() {
        mKurentoRoomAPI.disconnectWebSocket();
    }

    /**
     * Closes only the room socket, the same effect as closeWebRTCPeer.
     */
    fun disconnect() {
        mKurentoRoomAPI.disconnectWebSocket();
    }

    /**
     * Tears down in order: peer connections, room socket, ping timer, executor. Reusing the
     * manager afterwards goes through init(), which rebuilds each of these.
     */
    fun stop() {
        mNbmWebRTCPeer.close();
        mKurentoRoomAPI.disconnectWebSocket();
        currentTimer.cancel()
        mExecutor.requestStop()
    }

    /**
     * Does nothing when the socket is already open. A successful connect leads to onRoomConnected,
     * which joins the room.
     */
    fun connectKurentoSocket() {
        when (!mKurentoRoomAPI.isWebSocketConnected()) {
            true -> mKurentoRoomAPI.connectWebSocket();
            else -> {
            }
        }
    }

    /**
     * For an incoming call the speaker is switched on before joining. The join is dropped, without
     * retry, when the socket is not connected; its JOIN_ROOM response drives the rest of the
     * setup.
     */
    private fun sendJoinRoom(username: String, roomId: String, dataChannels: Boolean) {
        when (mConvoCallService.callState == CallState.INCOMING) {
            true -> mConvoCallService.setSpeaker(true, false)
            else -> {
            }
        }
        if (mKurentoRoomAPI.isWebSocketConnected()) {
            mKurentoRoomAPI.sendJoinRoom(username, roomId, dataChannels, nextRequestId());
        }
    }

    /**
     * setRoomError is always called first, even with a null error, and the response is always
     * logged. Codes 104 and 201 end the local call; any other code is only recorded.
     */
    override fun onRoomError(error: RoomError?, response: JsonRpcResponse) {
        mConvoCallService.setRoomError(error)

        error?.let {
            if (it.code == 104) {
                mConvoCallService.roomErrorEndLocalCall()
            } else if (it.code == 201) {
                // For code 201, the other side is also told over XMPP that this user LEFT, using
                // the local attendee's ids and the room name, before the local call ends.
                val callAttendee = mConvoCallService.getAttendee("local")
                val callXmppSignalingManager =
                    mConvoCallService.mCallXmppSignalingManager.get()
                callXmppSignalingManager?.sendCallEndedOrRejectPacket(
                    callAttendee?.uniqueId!!,
                    callAttendee.chatId!!,
                    mConvoCallService.mRoomName!!,
                    CallState.LEFT
                )
                mConvoCallService.roomErrorEndLocalCall()
            }
        }
        Log.e("onRoomError", Gson().toJson(response))
    }

    override fun onRoomResponse(response: RoomResponse) {
        // The id links this response to an earlier publish or receive request; join and pong
        // responses match neither list.
        val requestId = response.id

        Log.d("onRoomResponse:method", "${response.method}")
        if (response.method == KurentoRoomAPI.Method.JOIN_ROOM) {
            // Each listed user is reported with its publish flag, then the peer is initialized,
            // which leads to onInitialize and the local offer.
            val userPublishList: Map<String, Boolean> = response.users
            for ((key, value) in userPublishList) {
                mConvoCallService.userJoinedRoom(key, value)
            }
            mNbmWebRTCPeer.initialize();
        }
        if (response.method == KurentoRoomAPI.Method.PONG) {
            Log.d("onRoomResponse:", "PONG")
        }
        // Local publish answer: it is applied to the local connection, then offerWhenReady is
        // posted OFFER_READY_DELAY (1000 ms) later so subscriptions follow the publish step.
        if (myPublishVideoRequestId.contains(requestId)) {
            // The first value under sdpAnswer is taken as the answer text.
            val sdpAnswer = SessionDescription(
                SessionDescription.Type.ANSWER,
                response.getValue("sdpAnswer").get(0) as String?
            );
            mNbmWebRTCPeer.processAnswer(sdpAnswer, "local")
            delayHandler.postDelayed(offerWhenReady, OFFER_READY_DELAY)
        } else if (remotePublishVideoRequestId.contains(requestId)) {
            val sdpAnswer = SessionDescription(
                SessionDescription.Type.ANSWER,
                response.getValue("sdpAnswer").get(0) as String?
            )
            // onLocalSdpOfferGenerated stores the mapping before sending the request, so an id
            // found in remotePublishVideoRequestId always has a connection id here.
            val connectionId = videoRequestUserMapping.get(requestId)
            mNbmWebRTCPeer.processAnswer(sdpAnswer, connectionId!!)
        }
    }

    override fun onRoomConnected() {
        try {
            // The first ping comes after PING_PERIOD, then one every PING_DELAY: connecting at t=0
            // gives pings at 10 s, 20 s, 30 s. Scheduling throws IllegalStateException when the
            // task is already scheduled or the timer is cancelled, as on a second connect without
            // init() or after stop(). It is caught so the room is still marked connected and
            // joined.
            currentTimer.schedule(pingTask, PING_PERIOD, PING_DELAY)
        } catch (e: java.lang.IllegalStateException) {
            e.printStackTrace()
        }
        mConvoCallService.setRoomConnected(true)
        joinRoomIfHasPermissions()
    }

    /**
     * Camera and audio permission are both required. Without them nothing happens, and
     * permissionGranted calls this again later.
     */
    private fun joinRoomIfHasPermissions() {
        when (PermissionUtils.hasCameraPermission(mConvoCallService) &&
                PermissionUtils.hasAudioPermission(mConvoCallService)) {
            true -> {
                val callAttendee = mConvoCallService.getAttendee("local")
                // Joins with the local attendee's uniqueId and the room name, with data channels
                // on. If the attendee exists but either value is missing, the call is ended for
                // that attendee instead; with no local attendee nothing happens.
                when (callAttendee?.uniqueId != null && mConvoCallService.mRoomName != null) {
                    true -> {
                        Log.e("sendRoomJoin", callAttendee.uniqueId)
                        sendJoinRoom(
                            callAttendee.uniqueId!!, mConvoCallService.mRoomName!!, true
                        )
                    }
                    else -> callAttendee?.let {
                        mConvoCallService.endCall(it.uniqueId!!, true)
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onRoomDisconnected(code: Int, reason: String, remote: Boolean) {
        // Only the flag and the log change here. Reconnecting is left to callers such as
        // permissionGranted or the ICE retry.
        mConvoCallService.setRoomConnected(false)
        Log.e("onRoomDisconnected", "$code $reason $remote")
    }

    override fun onRoomNotification(notification: RoomNotification) {
        val params = notification.params
        Log.d("onRoomResponse:notify", notification.method)
        // Notifications carry no request id and are dispatched on the method name. A missing param
        // becomes the text null through the string templates.
        when (notification.method) {
            "participantJoined" -> {
                // Joined users are added as not publishing; their video is announced later by
                // participantPublished.
                val userUniqueId = "${params["id"]}"
                mConvoCallService.userJoinedRoom(userUniqueId, false)
            }
            "participantPublished" -> {
                val userUniqueId = "${params["id"]}"
                mConvoCallService.userPublishedVideo(userUniqueId, true, false)
                // offerWhenReady then offers to every attendee whose shouldGenerateOfferForRemote
                // flag is set.
                delayHandler.postDelayed(offerWhenReady, OFFER_READY_DELAY)
            }
            "participantUnpublished" -> {
                val userUniqueId = "${params["id"]}"
                mConvoCallService.userPublishedVideo(userUniqueId, false, false)
            }
            "participantLeft" -> {
                // Unlike the other participant events, the departed user is read from the name
                // param. Afterwards the service checks whether anyone remains, passing ENDED.
                val userUniqueId = "${params["name"]}"
                mConvoCallService.removeAttendee(userUniqueId)
                mConvoCallService.checkForCallRemainingAttendees(CallState.ENDED)
            }
            "iceCandidate" -> {
                // endpointName names the connection this candidate belongs to.
                val comingFrom = notification.getParam("endpointName").toString()

                // sdpMLineIndex arrives as a param object and is parsed from its text form.
                val candidate = IceCandidate(
                    "${params["sdpMid"]}",
                    ("${params["sdpMLineIndex"]}").toInt(),
                    "${params["candidate"]}"
                )
                val callAttendee = mConvoCallService.attendees[comingFrom]
                // Candidates for this device's own endpoint go to the connection named local,
                // since that connection is not named by the user's id.
                when (callAttendee != null && callAttendee.isLocalUser) {
                    true -> mNbmWebRTCPeer.addRemoteIceCandidate(candidate, "local")
                    else -> mNbmWebRTCPeer.addRemoteIceCandidate(candidate, comingFrom)
                }
            }
            "sendMessage" -> {
                val user = params["user"]
                val room = params["room"]
                val message = params["message"]

                // Messages for any other room are ignored.
                if (room == mConvoCallService.mRoomName) {

                    val messageText = params["message"]
                    // Text containing systemMessage is read as the call-end JSON that
                    // sendCallEndedOrReject sends, and the call ends for the sender with the
                    // decoded state.
                    when (messageText.toString().contains("systemMessage")) {
                        true -> {
                            val messageText = params["message"]
                            val userEndsCall =
                                Gson().fromJson("$messageText", CallEndKurento::class.java)
                            // System message codes sent by the other side when it ends the call
                            val callState = when (userEndsCall.systemMessage) {
                                CallSystemMessages.ENDED -> CallState.ENDED
                                CallSystemMessages.BUSY -> CallState.USER_BUSY
                                CallSystemMessages.REJECTED -> CallState.REJECTED
                                CallSystemMessages.MISSED -> CallState.MISSED
                                CallSystemMessages.LEFT -> CallState.LEFT
                                else -> CallState.ENDED
                            }
                            mConvoCallService.endCall("$user", state = callState)
                        }

                        else -> {
                        }

                    }
                    // The remaining checks match exact keywords, so a call-end JSON text passes
                    // through them unmatched.
                    if (messageText != null && messageText.toString().isNotEmpty() && messageText.toString() == "video-on") {
                        val callAttendee = mConvoCallService.getAttendee("$user")
                        Log.d(
                            "KurentoManager video on",
                            "${callAttendee?.uniqueId}"
                        )
                        // Acts only on a change, so a repeated video-on for someone whose video is
                        // already on is ignored. The delayed offerWhenReady then subscribes to the
                        // new video.
                        if (callAttendee != null && !callAttendee.isVideoOn) {
                            mConvoCallService.userPublishedVideo("$user", true, true)
                            delayHandler.postDelayed(offerWhenReady, OFFER_READY_DELAY)
                        }
                    }

                    if (messageText != null && messageText.toString().isNotEmpty() && messageText.toString() == "video-off") {
                        val callAttendee = mConvoCallService.getAttendee("$user")
                        Log.d(
                            "KurentoManager video of",
                            "${callAttendee?.uniqueId}"
                        )
                        // Likewise, video is only turned off when it was on.
                        if (callAttendee != null && callAttendee.isVideoOn) {
                            mConvoCallService.userPublishedVideo("$user", false, false)
                        }
                    }
                    // MicrophoneState(true) means muted, matching sendMicrophoneState, which sends
                    // mic-off when isMute is true.
                    if (messageText != null && messageText.toString().isNotEmpty() && messageText.toString() == "mic-off") {
                        mConvoCallService.updateAttendeeMicrophoneState(
                            "$user",
                            MicrophoneState(true)
                        )
                    }
                    if (messageText != null && messageText.toString().isNotEmpty() && messageText.toString() == "mic-on") {
                        mConvoCallService.updateAttendeeMicrophoneState(
                            "$user",
                            MicrophoneState(false)
                        )
                    }
                    if (messageText != null && messageText.toString().isNotEmpty() && messageText.toString() == "callAccept") {
                        // An accept that arrives after the call has ended is dropped.
                        if (!mConvoCallService.isCallAlreadyEnded()) {
                            mConvoCallService.setCallAccepted("$user")
                        }

                    }
                }
            }
        }
    }

    /**
     * The local attendee maps to the connection named local; anyone else, known or not, uses their
     * uniqueId as the connection id. The offer comes back through onLocalSdpOfferGenerated.
     */
    fun generateOfferForRemote(uniqueId: String) {
        val callAttendee = mConvoCallService.getAttendee(uniqueId)
        mNbmWebRTCPeer.generateOffer(
            when (callAttendee != null && callAttendee.isLocalUser) {
                true -> "local"
                else -> uniqueId
            }, false
        )
    }

    fun turnLocalCamOn() {
        mNbmWebRTCPeer.enableLocalVideo(true)
        // Always starts the front camera, whatever flipCamera chose before.
        mNbmWebRTCPeer.startVideoSource(CameraPosition.FRONT)
        // The room is told video-on only when a local attendee exists; the camera starts either
        // way.
        val callAttendee = mConvoCallService.getAttendee("local")

        callAttendee?.let {
            mKurentoRoomAPI.sendMessage(
                mConvoCallService.mRoomName,
                it.uniqueId,
                "video-on",
                nextRequestId()
            )
        }
    }

    /**
     * Pass false to stop the camera without telling the room.
     */
    fun turnLocalCamOff(shouldSendRoomEvent: Boolean = true) {
        mNbmWebRTCPeer.enableLocalVideo(false)
        mNbmWebRTCPeer.stopLocalMedia()
        if (shouldSendRoomEvent) {
            val callAttendee = mConvoCallService.getAttendee("local")
            callAttendee?.let {
                mKurentoRoomAPI.sendMessage(
                    mConvoCallService.mRoomName,
                    it.uniqueId,
                    "video-off",
                    nextRequestId()
                )
            }
        }
    }

    override fun onInitialize() {
        Log.e("ConvoWebRTCPeer","onInitialize")
        // Runs after initialize is called from the JOIN_ROOM response. The resulting local offer
        // leads to the publishVideo request.
        mNbmWebRTCPeer.generateOffer("local", true);
    }

    override fun onLocalSdpOfferGenerated(
        localSdpOffer: SessionDescription?,
        connectionWrapper: PeerConnectionWrapper?
    ) {
        Log.e("ConvoWebRTCPeer","Sending " + localSdpOffer?.type)
        // The connection id picks the branch: local publishes this device's media, and any other
        // id subscribes to that user's webcam stream.
        if (connectionWrapper?.getConnectionId() == "local") {

            val requestId = nextRequestId()
            // The id is recorded before sending, so the answer, which may arrive on another
            // thread, is recognised in onRoomResponse.
            myPublishVideoRequestId.add(requestId)
            mKurentoRoomAPI.sendPublishVideo(localSdpOffer?.description, false, requestId)
            val callAttendee =
                mConvoCallService.getAttendee(connectionWrapper?.getConnectionId()!!)
            // The local stream is attached to the local attendee only while its video is on.
            when (callAttendee != null && callAttendee.isVideoOn) {
                true -> mConvoCallService.addAttendeeMediaStream(
                    connectionWrapper.getConnectionId(),
                    mNbmWebRTCPeer.localMediaStream
                )

                else -> {
                }
            }


        } else {
            val requestId = nextRequestId()
            remotePublishVideoRequestId.add(requestId)
            // The id and its connection are stored before sending, for the same reason as in the
            // local branch.
            videoRequestUserMapping.put(requestId, connectionWrapper?.getConnectionId()!!);
            mKurentoRoomAPI.sendReceiveVideoFrom(
                connectionWrapper.getConnectionId(),
                "webcam",
                localSdpOffer?.description,
                requestId
            );
        }
    }

    override fun onIceCandidate(
        localIceCandidate: IceCandidate?,
        connectionWrapper: PeerConnectionWrapper?
    ) {
        val callAttendee = mConvoCallService.getAttendee("local")
        // Each candidate uses up one id; replies to candidates are not tracked.
        val requestId = nextRequestId()
        // The local connection's candidates are sent under the local user's uniqueId; the others
        // under the remote connection id they belong to.
        if (connectionWrapper?.getConnectionId() == "local") {
            mKurentoRoomAPI.sendOnIceCandidate(
                callAttendee?.uniqueId,
                localIceCandidate?.sdp,
                localIceCandidate?.sdpMid,
                "${localIceCandidate?.sdpMLineIndex}",
                requestId
            );
        } else {
            mKurentoRoomAPI.sendOnIceCandidate(
                connectionWrapper?.getConnectionId(),
                localIceCandidate?.sdp,
                localIceCandidate?.sdpMid,
                "${localIceCandidate?.sdpMLineIndex}",
                requestId
            );
        }
    }

    override fun onDataChannel(
        dataChannel: DataChannel?,
        connectionWrapper: PeerConnectionWrapper?
    ) {
        Log.e("ConvoWebRTCPeer","")
    }

    override fun onLocalSdpAnswerGenerated(
        localSdpAnswer: SessionDescription?,
        connectionWrapper: PeerConnectionWrapper?
    ) {
        Log.e("ConvoWebRTCPeer","onLocalSdpAnswerGenerated " + connectionWrapper?.getConnectionId())
    }

    override fun onIceStatusChanged(
        state: PeerConnection.IceConnectionState?,
        connectionWrapper: PeerConnectionWrapper?
    ) {
        Log.e("ConvoWebRTCPeer","onIceStatusChanged " + connectionWrapper?.getConnectionId() + ' ' + state)
        // Each ICE change is passed to the service, then may trigger a retry and a re-announce of
        // the local state.
        mConvoCallService.onIceStatusChanged(state, connectionWrapper?.getConnectionId())
        retryForSelfConnectionFailureOrDisconnection(state, connectionWrapper)
        syncCallStateIfConnected(state, mConvoCallService.callState)
    }

    fun syncCallStateIfConnected(state: PeerConnection.IceConnectionState?, callState: CallState) {
        // Passes when ICE is CONNECTED or COMPLETED, or when the call is already CONNECTED
        // whatever the ICE state. Example: a remote connection moving to CHECKING during a
        // connected call still re-sends the state.
        if ((state != null && state == PeerConnection.IceConnectionState.CONNECTED)
            || (state == PeerConnection.IceConnectionState.COMPLETED)
            || (callState == CallState.CONNECTED)
        ) {
            val callAttendee = mConvoCallService.getAttendee("local")
            callAttendee?.let {
                // Sends the current video flag as video-on or video-off, then the mic flag through
                // sendMicrophoneState; both are repeated on every call that passes the check.
                val messageText: String = if (it.isVideoOn) "video-on" else "video-off"
                mKurentoRoomAPI.sendMessage(
                    mConvoCallService.mRoomName,
                    it.uniqueId,
                    messageText,
                    nextRequestId()
                )
                sendMicrophoneState(it.isMicrophoneMute)
            }
        }
    }

    /**
     * Re-announces the local video and mic state when the call state is CONNECTED.
     */
    fun syncCallStateIfConnected(uniqueId: String, callState: CallState?) {
        // A null call state sends nothing, and uniqueId is not used.
        if (callState != null) syncCallStateIfConnected(null, callState)
    }

    /**
     * Answers the remote media of a ringing call: local video goes out only when accepted by
     * video.
     */
    fun acceptCall(acceptByVideo: Boolean) {
        // Only sets the local video flag on the peer; no media setup and no room message happen
        // here.
        mNbmWebRTCPeer.enableLocalVideo(acceptByVideo)
    }

    private fun retryForSelfConnectionFailureOrDisconnection(
        state: PeerConnection.IceConnectionState?,
        connectionWrapper: PeerConnectionWrapper?
    ) {
        val callAttendee = mConvoCallService.getAttendee(connectionWrapper?.getConnectionId()!!)
        // Only a FAILED ICE state on the local attendee's own connection triggers a retry; remote
        // connections are not retried here.
        if (callAttendee != null && state == PeerConnection.IceConnectionState.FAILED && callAttendee.isLocalUser) {
            // With a room and an open socket, the local offer is regenerated and republished
            // through onLocalSdpOfferGenerated. Otherwise the socket reconnects and
            // onRoomConnected rejoins the room.
            if (mConvoCallService.mRoomName != null && mKurentoRoomAPI.isWebSocketConnected()) {
                generateOfferForRemote(connectionWrapper.getConnectionId())
            } else {
                mKurentoRoomAPI.connectWebSocket()
            }
        }
    }

    override fun onRemoteStreamRemoved(
        stream: MediaStream?,
        connectionWrapper: PeerConnectionWrapper?
    ) {
        Log.e("ConvoWebRTCPeer","onRemoteStreamRemoved " + connectionWrapper?.getConnectionId())
        mConvoCallService.removeAttendeeMediaStream(connectionWrapper?.getConnectionId(), stream)
    }

    override fun onRemoteStreamAdded(
        stream: MediaStream?,
        connectionWrapper: PeerConnectionWrapper?
    ) {
        Log.e("ConvoWebRTCPeer","onRemoteStreamAdded: " + connectionWrapper?.getConnectionId())
        val callAttendee =
            mConvoCallService.getAttendee(connectionWrapper?.getConnectionId()!!)
        if (callAttendee != null) {
            // For the local connection, the peer's own local stream is attached instead of the
            // stream passed in.
            if (connectionWrapper.getConnectionId() == "local") {
                setVideoStreamEnabled(mNbmWebRTCPeer.localMediaStream, callAttendee)
                mConvoCallService.addAttendeeMediaStream(
                    connectionWrapper.getConnectionId(),
                    mNbmWebRTCPeer.localMediaStream
                )

            } else {
                // Track states follow the attendee's current flags before the stream is handed to
                // the service.
                setVideoStreamEnabled(stream, callAttendee)
                mConvoCallService.addAttendeeMediaStream(connectionWrapper.getConnectionId(), stream)
            }
        }
    }

    private fun setVideoStreamEnabled(
        stream: MediaStream?,
        callAttendee: CallAttendeeWithoutLiveData
    ) {
        // A null stream is skipped. Video tracks follow isVideoOn; audio tracks are enabled unless
        // the attendee is muted.
        if (stream != null) {
            for (videoTrack in stream.videoTracks) {
                videoTrack.setEnabled(callAttendee.isVideoOn)
            }

            for (audioTrack in stream.audioTracks) {
                audioTrack.setEnabled(!callAttendee.isMicrophoneMute)
            }
        }
    }

    override fun onMessage(
        buffer: DataChannel.Buffer?,
        connectionWrapper: PeerConnectionWrapper?,
        channel: DataChannel?
    ) {
        Log.e("ConvoWebRTCPeer","onMessage  " + connectionWrapper?.getConnectionId())
    }

    override fun onIceCandidatesRemoved(
        candidates: Array<IceCandidate?>?,
        peerConnectionWrapper: PeerConnectionWrapper?
    ) {
        Log.e("ConvoWebRTCPeer","onIceCandidatesRemoved  " + peerConnectionWrapper?.getConnectionId())
    }

    override fun onAddTrack(
        receiver: RtpReceiver?,
        mediaStreams: Array<MediaStream?>?,
        peerConnectionWrapper: PeerConnectionWrapper?
    ) {
        Log.e(
            "ConvoWebRTCPeer","onAddTrack " + peerConnectionWrapper?.getConnectionId()
                    + " " 
                    + mediaStreams?.get(0)?.javaClass?.canonicalName
                    )
    }

    override fun onBufferedAmountChange(
        amount: Long,
        connectionWrapper: PeerConnectionWrapper?,
        channel: DataChannel?
    ) {
        Log.e("ConvoWebRTCPeer","onBufferedAmountChange " + connectionWrapper?.getConnectionId())
    }

    override fun onPeerConnectionError(string: String?) {
        Log.e("ConvoWebRTCPeer","onPeerConnectionError " + string)
    }

    override fun onStateChange(
        connectionWrapper: PeerConnectionWrapper?,
        channel: DataChannel?
    ) {
        Log.e("ConvoWebRTCPeer","onStateChange " + connectionWrapper?.getConnectionId())
    }

    /**
     * Announces the local mute state to the room; nothing is sent without a local attendee.
     */
    fun sendMicrophoneState(isMute: Boolean) {
        val callAttendee = mConvoCallService.getAttendee("local")
        callAttendee?.let {
            mKurentoRoomAPI.sendMessage(
                mConvoCallService.mRoomName,
                it.uniqueId,
                when (isMute) {
                    true -> "mic-off"
                    else -> "mic-on"
                },
                nextRequestId()
            )
        }
    }

    fun sendCallEndedOrReject(callState: CallState) {
        val callStateIntegerCode: Int = when (callState) {
            // Must stay in step with the codes decoded in onRoomNotification. Other states are
            // sent as ENDED.
            CallState.LEFT -> CallSystemMessages.LEFT
            CallState.USER_BUSY -> CallSystemMessages.BUSY
            CallState.REJECTED -> CallSystemMessages.REJECTED
            CallState.MISSED -> CallSystemMessages.MISSED
            else -> CallSystemMessages.ENDED
        }

        val callAttendee = mConvoCallService.getAttendee("local")
        callAttendee?.let {
            // Serialized with Gson; the receiving side parses this text back into CallEndKurento.
            val CallEndKurento = CallEndKurento(callStateIntegerCode)
            mKurentoRoomAPI.sendMessage(
                mConvoCallService.mRoomName,
                it.uniqueId,
                Gson().toJson(CallEndKurento),
                nextRequestId()
            )
        }
        // Leave is sent even when there is no local attendee and the end message was skipped.
        mKurentoRoomAPI.sendLeaveRoom(nextRequestId())
    }

    companion object {
        /**
         * Used as the ping timer period and as the interval param sent with each ping.
         */
        private val PING_DELAY = 10000L
        /**
         * Used as the delay before the first ping.
         */
        private val PING_PERIOD = 10000L
        /**
         * Milliseconds between a publish answer, publish event or video-on message and the
         * offerWhenReady pass.
         */
        private val OFFER_READY_DELAY = 1000L
    }

    fun flipCamera() {
        mNbmWebRTCPeer.switchCameraPosition()
    }

    fun getCurrentCameraPosition() : CameraPosition{
        return mNbmWebRTCPeer.currentCameraPosition
    }

    fun closeAttendeeFromRTC(attendeeStrId: String) {
        // Closes only the peer connection with this id; this method changes no attendee or room
        // state.
        mNbmWebRTCPeer.closeConnection(attendeeStrId);
    }

    /**
     * The other side handles callAccept in onRoomNotification, where it is ignored once that call
     * has ended.
     */
    fun sendCallAccept() {
        val callAttendee = mConvoCallService.getAttendee("local")
        callAttendee?.let {
            mKurentoRoomAPI.sendMessage(
                mConvoCallService.mRoomName,
                it.uniqueId, "callAccept", nextRequestId()
            )
        }
    }

    /**
     * Tries to join at once, which works when the socket is already open; with the socket closed
     * the join sends nothing. The socket is then opened, and onRoomConnected joins.
     */
    fun permissionGranted() {
        joinRoomIfHasPermissions()
        if (!mKurentoRoomAPI.isWebSocketConnected()) {
            connectKurentoSocket()
        }
    }

    fun leaveRoom() {
        mKurentoRoomAPI.sendLeaveRoom(nextRequestId())
    }

    /**
     * Runs on delayHandler after OFFER_READY_DELAY. Each attendee flagged
     * shouldGenerateOfferForRemote gets one offer and the flag is cleared, so later runs skip that
     * attendee until the flag is set again. Example: two publish events within a second post two
     * runs; the first makes the offers, and the second finds no flags.
     */
    private val offerWhenReady: Runnable = object : Runnable {
        override fun run() {
            for ((_, value) in mConvoCallService.attendees) {
                if (value.shouldGenerateOfferForRemote) {
                    generateOfferForRemote(value.uniqueId!!)
                    value.shouldGenerateOfferForRemote = false
                }
            }
        }
    }
}
