/*
 * Plays call-progress audio: the device's default ringtone for an incoming call, and looping
 * raw-resource tones through one MediaPlayer while a call dials or connects. onCallStateChange
 * wraps each CallState in a RingingTask and queues it on a single-thread executor, so tone changes
 * run one after another in submission order. Each task first stops whatever is playing.
 * Construction puts AudioManager into MODE_IN_CALL with the speaker off and creates the player.
 * onDestroy queues a last task that stops and releases the player, then shuts the executor.
 */
package com.synodor.android.native_call.managers

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import com.synodor.android.R
import com.synodor.android.native_call.ConvoCallService
import com.synodor.android.native_call.models.CallState
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class CallRingingManager(val mConvoCallService: ConvoCallService?, val context: Context) {
    /**
     * One worker thread means a task's reset, prepare and start all finish before the next state's
     * task begins, so two tones never overlap.
     */
    private val mRingingExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val m_amAudioManager: AudioManager
    /**
     * Tones use the voice-call stream, so they follow the in-call routing set in init rather than
     * the media or ring volume.
     */
    private val audioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
        .build()
    private var ringtone: Ringtone? = null
    /**
     * Null if construction threw before the player was created, or after onDestroy's task has run;
     * the ?. calls then turn every MediaPlayer tone into a silent no-op.
     */
    private var mPlayer: MediaPlayer? = null


    /**
     * This only stops playback, and a stopped MediaPlayer needs reset before it takes a new
     * source, which is why each tone method calls reset next.
     */
    private fun stopAllTunes() {
        if (ringtone != null) {
            if (ringtone!!.isPlaying) {
                ringtone!!.stop()
            }
        }
        if (mPlayer != null) {
            if (mPlayer!!.isPlaying) mPlayer!!.stop()
        }
    }

    /**
     * Returns at once on the caller's thread. Once onDestroy has shut the executor, the submit is
     * rejected and swallowed, so later states play nothing.
     */
    fun onCallStateChange(callState: CallState) {
        try {
            mRingingExecutor.execute(RingingTask(callState))
        } catch (e: RejectedExecutionException) {

        }
    }


    private fun playToneUntilCallConnected() {
        stopAllTunes()
        mPlayer?.reset()
        setDataSourceFromAssets("connecting_tone")
        mPlayer?.isLooping = true
        // Attributes must be set before prepare to take effect. If no data source was set, prepare
        // throws, and RingingTask.run prints the exception.
        mPlayer?.setAudioAttributes(audioAttributes)
        mPlayer?.prepare()
        mPlayer?.start()
    }

    private fun setDataSourceFromAssets(filePath:String) {
        val uri = Uri.parse("android.resource://${context.packageName}/raw/$filePath")

        try {
            mPlayer?.setDataSource(context, uri)
        }catch(e:Exception){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    val afd: AssetFileDescriptor =
                        context.resources.openRawResourceFd(
                            context.resources.getIdentifier(filePath, "raw", context.packageName))
                    // use closes the descriptor after setDataSource returns; this overload exists
                    // only from API 24, hence the version check above.
                    afd.use { mPlayer?.setDataSource(it) }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            e.printStackTrace()
        }
    }

    private fun playDialCallTune() {
        stopAllTunes()
        mPlayer?.reset()
        setDataSourceFromAssets("dial_tone_new")
        mPlayer?.isLooping = true
        mPlayer?.setAudioAttributes(audioAttributes)
        mPlayer?.prepare()
        mPlayer?.start()
    }

    private fun playBusyCallTune() {
        stopAllTunes()
        mPlayer?.reset()
        setDataSourceFromAssets("busy_tone")
        mPlayer?.isLooping = true
        mPlayer?.setAudioAttributes(audioAttributes)
        mPlayer?.prepare()
        mPlayer?.start()
    }

    /**
     * A fresh Ringtone is fetched for the current default URI each time, replacing the one from
     * init; looping needs API 28, so older devices ring only once.
     */
    private fun playIncomingCallTune() {
        stopAllTunes()
        if (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE) != null) {
            val alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ringtone = RingtoneManager.getRingtone(context, alert)
            if (ringtone != null) {
                if (!ringtone!!.isPlaying) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ringtone!!.isLooping = true
                    }
                    ringtone!!.play()
                }
            }
        }

    }

    fun onDestroy() {

        if (!mRingingExecutor.isShutdown && !mRingingExecutor.isTerminated) {
            try {
                // Queued behind any pending state tasks, so cleanup runs after them on the same
                // thread that uses the player.
                mRingingExecutor.execute(object : Runnable {
                    override fun run() {
                        stopAllTunes()
                        stopAllTunes()
                        mPlayer?.release()
                        mPlayer = null
                    }
                })
            } catch (e: RejectedExecutionException) {
                e.printStackTrace()
            }

            // Returns without waiting; the queued cleanup still runs, but later onCallStateChange
            // calls are rejected.
            mRingingExecutor.shutdown()
        }

    }

    inner class RingingTask(private val callState: CallState) : Runnable {
        override fun run() {
            // Player and ringtone exceptions are printed here, so one failed tone does not escape
            // the executor's thread.
            try {
            when (callState) {
                CallState.INCOMING -> {
                    playIncomingCallTune()
                }

                CallState.OUTGOING -> {
                    playDialCallTune()
                }
                CallState.RINGING -> {
                    playDialCallTune()
                }

                CallState.USER_BUSY -> {
                    stopAllTunes()
                }

                CallState.REJECTED -> {
                    stopAllTunes()
                }

                CallState.CONNECTED -> {
                    stopAllTunes()
                }

                CallState.CONNECTING -> {
                    playToneUntilCallConnected()
                }

                else -> {
                    stopAllTunes()
                }
            }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    init {
        m_amAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // This changes the device-wide audio mode at construction, before any tone plays.
        m_amAudioManager.mode = AudioManager.MODE_IN_CALL
        m_amAudioManager.isSpeakerphoneOn = false
        try {
            if (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE) != null) {
                val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ringtone = RingtoneManager.getRingtone(context, ringtoneUri)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    ringtone?.isLooping = true
                }
            }

            // The player is created last, so if the ringtone lookup throws, mPlayer stays null and
            // the dial and connecting tones are skipped.
            mPlayer = MediaPlayer()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
