/*
 * Plays one voice-note file at a time through a single shared MediaPlayer and reports its state to
 * one listener, with positions counted in 100 ms units. Callers obtain the singleton, then start,
 * pause, resume or seek; startPlaying builds a fresh player and prepares it asynchronously, and
 * onPrepared seeks, starts, acquires the proximity sensor and begins polling progress every 100 ms
 * until stopPlaying runs on completion. The current file, listener, player and handler are shared
 * state that each entry point reads and replaces. Proximity callbacks switch the audio route
 * between speakerphone and earpiece-style communication mode while a note plays, and a map keeps
 * each file's saved position.
 */
package com.synodor.android.managers

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import com.synodor.xmpp.chat.model.MessageFileInfo
import java.io.IOException
import java.util.HashMap

/**
 * Constructed only through getInstance, so every caller shares the same player, current file and
 * saved-progress map.
 */
class VoiceNoteMediaPlayerManager private constructor(val context: Context) : VoiceNoteProximityManager.ProximityStateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    companion object {
        private var mediaPlayerManager: VoiceNoteMediaPlayerManager? = null
        private var voiceNoteProximitySensor: VoiceNoteProximityManager? = null
        /**
         * The Context passed on the first call is the one kept; later calls return the existing
         * instance and ignore their argument.
         */
        fun getInstance(context: Context): VoiceNoteMediaPlayerManager {
            if (mediaPlayerManager == null) {
                mediaPlayerManager = VoiceNoteMediaPlayerManager(context)
            }

            // The proximity manager is created once and registered with the singleton, so
            // onStateChange receives its events for the life of the process.
            if (voiceNoteProximitySensor == null) {
                voiceNoteProximitySensor = VoiceNoteProximityManager(context)
                voiceNoteProximitySensor?.registerProximityStateListener(mediaPlayerManager)
            }

            return mediaPlayerManager!!
        }
    }

    /**
     * Stops the player first only when a different file is loaded; startPlaying then always
     * rebuilds the player, so the same file restarts from position 0.
     */
    fun startMediaPlayer(mMessageFileInfo: MessageFileInfo?, onVoiceMessagePlayerListener: OnVoiceMessagePlayerListener?) {
        if (mediaPlayer != null) {
            if (this.mMessageFileInfo != mMessageFileInfo) {
                stopPlaying()
            }
        }
        startPlaying(mMessageFileInfo, onVoiceMessagePlayerListener)
    }

    /**
     * Acts only when the given file is the one loaded. It pauses without releasing the player, so
     * resumeMediaPlayer can continue on it, and it releases the proximity sensor.
     */
    fun pauseMediaPlayer(mMessageFileInfo: MessageFileInfo?) {
        if (mediaPlayer != null) {
            val fileInMediaPlayer = this.mMessageFileInfo
            if (mMessageFileInfo!! == fileInMediaPlayer) {
                mediaPlayer?.pause()
                onVoiceMessagePlayerListener?.mediaPlayerPrepared(mMessageFileInfo.fileId)
                voiceNoteProximitySensor?.release()
            }
        }
    }

    /**
     * Resumes from the saved position for the file; for example, a saved value of 25 seeks to 2500
     * ms. If no player exists or another file is loaded, the file is started fresh at that saved
     * position instead.
     */
    fun resumeMediaPlayer(mMessageFileInfo: MessageFileInfo?, onVoiceMessagePlayerListener: OnVoiceMessagePlayerListener?) {
        val progress = getFileProgress(mMessageFileInfo!!.fileId!!)
        if (mediaPlayer != null) {
            val fileInMediaPlayer = this.mMessageFileInfo
            if (mMessageFileInfo == fileInMediaPlayer) {
                this.onVoiceMessagePlayerListener = onVoiceMessagePlayerListener
                this.onVoiceMessagePlayerListener?.mediaPlayerPrepared(mMessageFileInfo!!.fileId!!)
                val msec = progress * 100
                mediaPlayer?.seekTo(msec)
                mediaPlayer?.start()
                voiceNoteProximitySensor?.acquire()
            } else {
                stopPlaying()
                startPlaying(mMessageFileInfo, onVoiceMessagePlayerListener, progress)
            }
        } else {
            startPlaying(mMessageFileInfo, onVoiceMessagePlayerListener, progress)
        }
    }

    val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var mHandler: Handler? = null
    private var onVoiceMessagePlayerListener: OnVoiceMessagePlayerListener? = null
    private var mMessageFileInfo: MessageFileInfo? = null

    private var mediaPlayer: MediaPlayer? = null
    private var isProximitySensorActive = false
    private var progressValue: Int = 0
    /**
     * Saved positions keyed by fileId, in 100 ms units; a missing key means position 0.
     */
    private val progressHashMap = HashMap<Long, Int>()

    /**
     * Callbacks keyed by fileId; the listener is replaced on each start or resume and cleared by
     * stopPlaying.
     */
    interface OnVoiceMessagePlayerListener {
        fun setMaxValProgressBar(progressVal: Int, fileId: Long)
        fun onMediaPlayerProgress(progressVal: Int, fileId: Long)
        fun completedPlaying(fileId: Long)
        fun mediaPlayerStarted(fileId: Long)
        fun mediaPlayerPrepared(fileId: Long)
        fun mediaPlayingStarted(fileId: Long)
        fun pauseClicked(fileId: Long)
    }

    /**
     * progressVal is in 100 ms units and is only stored here; onPrepared performs the seek once
     * the player is ready.
     */
    private fun startPlaying(mMessageFileInfo: MessageFileInfo?,
                             onVoiceMessagePlayerListener: OnVoiceMessagePlayerListener?,
                             progressVal: Int = 0) {
        try {
            this.onVoiceMessagePlayerListener = onVoiceMessagePlayerListener
            this.mMessageFileInfo = mMessageFileInfo

            onVoiceMessagePlayerListener?.mediaPlayerStarted(mMessageFileInfo!!.fileId!!)
            this.progressValue = progressVal
            // Pending progress polls and the previous player are dropped before a new player is
            // created, so old callbacks cannot report against the new file.
            mHandler?.removeCallbacks(mProgressUpdateRunnable)
            mediaPlayer?.release()
            // The no-argument Handler binds to the calling thread's Looper, so progress callbacks
            // run on that thread.
            mHandler = Handler()
            mediaPlayer = MediaPlayer()
            mediaPlayer?.isLooping = false
            // Each new playback starts on the loudspeaker in normal mode; proximity changes may
            // reroute it afterwards.
            setAudioManager()

            mediaPlayer?.setOnCompletionListener {
                stopPlaying()
            }

            // Without a fileURL no data source is set and nothing is prepared, so onPrepared never
            // fires for this file.
            if (mMessageFileInfo?.fileURL != null) {
                mediaPlayer?.setDataSource(context, Uri.parse(mMessageFileInfo!!.fileURL))
                val duration = mMessageFileInfo!!.duration?.toInt()!!
                onVoiceMessagePlayerListener?.setMaxValProgressBar(duration, mMessageFileInfo!!.fileId!!)

                mediaPlayer.apply {
                    this?.setOnPreparedListener(this@VoiceNoteMediaPlayerManager)
                    this?.setOnErrorListener(this@VoiceNoteMediaPlayerManager)
                    // Preparation is asynchronous: start, seek and progress polling all wait for
                    // onPrepared or onError.
                    this?.prepareAsync()
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
            mediaPlayer?.release()
            mediaPlayer = null
            onVoiceMessagePlayerListener?.mediaPlayerPrepared(mMessageFileInfo?.fileId!!)
        }
    }

    private fun setAudioManager() {
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = true
    }

    /**
     * Same routing as onStateChange, but it writes the AudioManager only when the mode differs and
     * does nothing when not playing.
     */
    fun updateAudioMode() {
        if (mediaPlayer?.isPlaying == true) {
            if (isProximitySensorActive) {
                if (audioManager.mode != AudioManager.MODE_IN_COMMUNICATION) {
                    audioManager.apply {
                        mode = AudioManager.MODE_IN_COMMUNICATION
                        isSpeakerphoneOn = false
                    }
                }
            } else {
                if (audioManager.mode != AudioManager.MODE_NORMAL) {
                    audioManager.apply {
                        mode = AudioManager.MODE_NORMAL
                        isSpeakerphoneOn = true
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no file has been loaded. mMessageFileInfo stays set, while the player and
     * listener are cleared.
     */
    fun stopPlaying() {
        mMessageFileInfo?.let { fileInfo ->
            onVoiceMessagePlayerListener?.mediaPlayerPrepared(fileInfo.fileId!!)
            onVoiceMessagePlayerListener?.completedPlaying(mMessageFileInfo?.fileId!!)
            mediaPlayer?.release()
            mediaPlayer = null
            onVoiceMessagePlayerListener = null
            mHandler?.removeCallbacks(mProgressUpdateRunnable)
            voiceNoteProximitySensor?.release()
            // Speakerphone is restored only if proximity had switched to communication mode.
            if (audioManager.mode == AudioManager.MODE_IN_COMMUNICATION) {
                setAudioManager()
            }
        }
    }

    fun setOnVoiceMessagePlayerListener(onVoiceMessagePlayerListener: OnVoiceMessagePlayerListener) {
        this.onVoiceMessagePlayerListener = onVoiceMessagePlayerListener
    }

    fun isPlayingNote(fileId: Long): Boolean {
        // True only when the player is actively playing the given file.
        return if (mediaPlayer?.isPlaying == true && mMessageFileInfo?.fileId!! == fileId) true else false
    }

    fun isPlayingMediaPlayerNote(fileId: Long): Boolean {
        // True when a player exists but is not playing and the given file is the one loaded, such
        // as while paused or still preparing.
        return if (mediaPlayer?.isPlaying == false && mMessageFileInfo?.fileId!! == fileId) true else false
    }

    val currentPosition: Int
        get() = mediaPlayer?.currentPosition!!

    val duration: Int
        get() = mediaPlayer?.duration!!

    fun getMediaPlayer(): Boolean {
        return mediaPlayer != null
    }


    /**
     * Polls every 100 ms; a position of 2537 ms is reported as 25. It stops rescheduling once
     * mediaPlayer is null.
     */
    private val mProgressUpdateRunnable = object : Runnable {
        override fun run() {
            if (mediaPlayer != null) {
                val mediaCurrentPosition = mediaPlayer?.currentPosition!! / 100
                onVoiceMessagePlayerListener?.onMediaPlayerProgress(mediaCurrentPosition, mMessageFileInfo?.fileId!!)
                fetchProgressUsingHandler()
            }
        }
    }

    fun fetchProgressUsingHandler() {
        // Schedule the next progress update
        mHandler?.postDelayed(mProgressUpdateRunnable, 100)
    }

    /**
     * A progress of 0 is ignored, so this cannot seek back to the start; other values are
     * multiplied by 100 to give milliseconds.
     */
    fun seekToMediaPlayer(progress: Int, fileId: Long) {
        if (progress != 0 && mediaPlayer != null
                && mMessageFileInfo?.fileId!! == fileId) {
            val msec = progress * 100
            mediaPlayer?.seekTo(msec)
        }
    }

    /**
     * The near state is always recorded for updateAudioMode, but the route changes only while a
     * note is playing.
     */
    override fun onStateChange(isNear: Boolean) {
        isProximitySensorActive = isNear

        if (mediaPlayer?.isPlaying == true) {
            if (isNear) {
                audioManager.apply {
                    mode = AudioManager.MODE_IN_COMMUNICATION
                    isSpeakerphoneOn = false
                }
            } else {
                audioManager.apply {
                    mode = AudioManager.MODE_NORMAL
                    isSpeakerphoneOn = true
                }
            }
        }
    }

    /**
     * Runs after prepareAsync: it applies any pending resume position, starts playback, acquires
     * the sensor and begins progress polling.
     */
    override fun onPrepared(player: MediaPlayer?) {
        if (progressValue != 0) {
            val msec = progressValue * 100
            mediaPlayer?.seekTo(msec)
        }
        val duration = mMessageFileInfo?.duration?.toInt()!!
        onVoiceMessagePlayerListener?.setMaxValProgressBar(duration, mMessageFileInfo?.fileId!!)

        mediaPlayer?.start()

        voiceNoteProximitySensor?.acquire()
        fetchProgressUsingHandler()
        onVoiceMessagePlayerListener?.mediaPlayerPrepared(mMessageFileInfo?.fileId!!)
        onVoiceMessagePlayerListener?.mediaPlayingStarted(mMessageFileInfo?.fileId!!)
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not then call the completion
     * listener and stopPlaying is not triggered.
     */
    override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        onVoiceMessagePlayerListener?.mediaPlayerPrepared(mMessageFileInfo?.fileId!!)
        return true
    }


    /**
     * Pauses only when the loaded note is actively playing, then reports pauseClicked for it.
     */
    fun pausePlayingVoiceNote() {
        if (mMessageFileInfo != null) {
            if (isPlayingNote(mMessageFileInfo!!.fileId!!)) {
                //Is playing. Hence paused it.
                pauseMediaPlayer(mMessageFileInfo)
                onVoiceMessagePlayerListener?.pauseClicked(mMessageFileInfo?.fileId!!)
            }
        }
    }

    fun getFileProgress(fileId: Long): Int {
        if (!progressHashMap.isEmpty() && progressHashMap[fileId] != null) {
            if (progressHashMap.containsKey(fileId)) {
                return progressHashMap[fileId]!!
            }

        }
        return 0
    }

    /**
     * A value of 0 removes the file's entry, and any other value inserts or replaces it. For
     * example, (7, 25) stores 25, and a later (7, 0) removes key 7.
     */
    fun setFileProgress(fileId: Long, progressVal: Int) {
        if (progressVal == 0 && progressHashMap.containsKey(fileId)) {
            progressHashMap.remove(fileId)
        } else if (progressVal != 0 && !progressHashMap.containsKey(fileId)) {
            progressHashMap[fileId] = progressVal
        } else if (progressVal != 0 && progressHashMap.containsKey(fileId)) {
            progressHashMap.remove(fileId)
            progressHashMap[fileId] = progressVal
        }
    }

    fun clearFileProgress() {
        progressHashMap.clear()
    }
}
