/*
 * Shows one chat voice note as a play/pause toggle, a seek bar and an elapsed-time label, and
 * drives playback through the shared VoiceNoteMediaPlayerManager. A tap on the toggle starts,
 * resumes or pauses the note unless a call service is running or the device is offline. The
 * manager then reports back through the OnVoiceMessagePlayerListener callbacks, most of which
 * compare the reported file id with mMessageFileInfo to decide whether this row is the one
 * playing. The seek bar counts in steps of 100 ms, so millisecond positions are divided by 100
 * going in and multiplied by 100 for the label. Setting mMessageFileInfo restores saved progress
 * or live playback when the view is rebound, and onDestroy releases the EventBus and connectivity
 * registrations made in init.
 */
package com.synodor.android.ui.binders

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.R
import com.synodor.android.listeners.NetworkConnectivityListener
import com.synodor.android.managers.InternetSpeedTestManager
import com.synodor.android.managers.NetworkConnectivityManager
import com.synodor.android.managers.VoiceNoteMediaPlayerManager
import com.synodor.android.managers.VoiceNoteMediaPlayerManager.Companion.getInstance
import com.synodor.android.native_call.ConvoCallService
import com.synodor.android.native_call.models.CallState
import com.synodor.android.ui.chat.ChatWindowFragment
import com.synodor.android.util.DialogsUtil
import com.synodor.android.util.FontsUtil
import com.synodor.xmpp.chat.model.Chat
import com.synodor.xmpp.chat.model.ChatMessage
import com.synodor.xmpp.chat.model.MessageFileInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ChatVoiceMessageView: FrameLayout, VoiceNoteMediaPlayerManager.OnVoiceMessagePlayerListener, NetworkConnectivityListener {
    /**
     * Assigned only when the app instance has a connectivity manager, which is why onDestroy
     * checks isInitialized before unregistering.
     */
    private lateinit var connectivityManager : NetworkConnectivityManager
    var message: ChatMessage? = null
    private var voiceSeekBar: AppCompatSeekBar? = null
    private var seekBarPlayPauseToggle: ToggleButton? = null
    private var voiceNoteDurationTV: TextView? = null
    private var voiceMainLayout: ConstraintLayout? = null
    /**
     * Picks the tint set in setColors, and only when false lets sendPlayedAckRequest report the
     * note as played.
     */
    private var isRightRow = false
    /**
     * Shown in place of the toggle from mediaPlayerStarted until mediaPlayerPrepared or
     * pauseClicked swaps them back.
     */
    private var spinner: ProgressBar? = null
    private var voiceNotePlayInterface: ChatWindowFragment.VoiceNotePlayInterface? = null
    /**
     * Overlay whose visibility disableEnableSeekButton controls.
     */
    private var blockUiIntraction: TextView? = null
    // Set while the toggle is changed from code, so the checked listener ignores the change
    private var isUpdated = false
    var chat: Chat? = null
    /**
     * Starts true and is refreshed in init and connectionStatusChanged; the toggle listener reads
     * it before any playback.
     */
    private var isConnectedWithInternet = true
    /**
     * Defaults that init replaces with the view's styled attributes when they are given.
     */
    private var backgroundViewColor: Int = ContextCompat.getColor(context, R.color.convo_blue)
    private var seekBarViewColor: Int = ContextCompat.getColor(context, R.color.white)

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    fun setVoiceNotePlayInterface(voiceNotePlayInterface: ChatWindowFragment.VoiceNotePlayInterface?) {
        this.voiceNotePlayInterface = voiceNotePlayInterface
    }

    fun getVoiceNotePlayInterface(): ChatWindowFragment.VoiceNotePlayInterface? {
        return voiceNotePlayInterface
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(attrs, R.styleable.ChatVoiceMessageView, defStyle, 0)
        // Indexes 0 and 1 are the first two attributes of the ChatVoiceMessageView styleable; each
        // falls back to the color assigned in the field initializer when absent.
        backgroundViewColor =
            a.getColor(0, backgroundViewColor)
        seekBarViewColor =
            a.getColor(1, seekBarViewColor)
        // The TypedArray must be recycled once read.
        a.recycle()

        // The same layout is inflated for both sides; setIsRightRow only changes tints.
        inflate(context, R.layout.audio_view_chat_right, this)

        voiceSeekBar = findViewById<AppCompatSeekBar>(R.id.voice_seek_bar)
        seekBarPlayPauseToggle = findViewById<ToggleButton>(R.id.seek_bar_play_pause_toggle)
        spinner = findViewById<ProgressBar>(R.id.spinner_in_vn)
        voiceNoteDurationTV = findViewById<TextView>(R.id.voice_note_duration_tv)
        voiceMainLayout = findViewById(R.id.voice_main_layout)
        blockUiIntraction = findViewById<TextView>(R.id.block_ui_intraction)

        // With no connectivity manager, connectivityManager stays uninitialized and
        // isConnectedWithInternet keeps its default of true.
        val convoInstance = ConvoInstanceFactory.getInstance(context)
        if (convoInstance.networkConnectivityManager != null) {
            connectivityManager = convoInstance.networkConnectivityManager!!
            connectivityManager.registerListener(this)
            isConnectedWithInternet = connectivityManager.isConnected
        }
        addListeners()
        // Needed for onCallStateChange to receive CallState events; onDestroy undoes it.
        EventBus.getDefault().register(this)
    }

    /**
     * Applies one of two fixed tint sets to the bubble, toggle, seek bar and label, chosen by
     * isRightRow.
     */
    private fun setColors() {
        if (isRightRow) {
            voiceMainLayout
                ?.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.convo_blue))
            seekBarPlayPauseToggle
                ?.setButtonTintList(ContextCompat.getColorStateList(context, R.color.white))
            voiceSeekBar
                ?.setProgressBackgroundTintList(ContextCompat.getColorStateList(context, R.color.white))
            voiceSeekBar
                ?.setProgressTintList(ContextCompat.getColorStateList(context, R.color.white))
            voiceSeekBar
                ?.setThumbTintList(ContextCompat.getColorStateList(context, R.color.white))
            voiceNoteDurationTV?.setTextColor(ContextCompat.getColor(context, R.color.text_color_hint))
            voiceNoteDurationTV?.typeface = FontsUtil.openSansReg
        } else {
            voiceMainLayout
                ?.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.chat_window_others_msg_bg))
            seekBarPlayPauseToggle
                ?.setButtonTintList(ContextCompat.getColorStateList(context, R.color.dark_gray))
            voiceSeekBar
                ?.setProgressBackgroundTintList(ContextCompat.getColorStateList(context, R.color.black))
            voiceSeekBar
                ?.setProgressTintList(ContextCompat.getColorStateList(context, R.color.vn_seekbar_dot_clr))
            voiceSeekBar
                ?.setThumbTintList(ContextCompat.getColorStateList(context, R.color.vn_seekbar_dot_clr))
            voiceNoteDurationTV?.setTextColor(ContextCompat.getColor(context, R.color.dark_gray))
            voiceNoteDurationTV?.typeface = FontsUtil.openSansReg
        }
    }

    private fun addListeners() {
        // Fires for user taps and for code writes to isChecked alike; writes wrapped in isUpdated
        // = true/false skip the play and pause logic below, but still pass through the debounce
        // block.
        seekBarPlayPauseToggle?.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                // A check while neither manager query reports this file id as playing disables the
                // toggle for 300 ms, so repeated taps cannot start it twice; mMessageFileInfo and
                // its fileId must be non-null here.
                if (!VoiceNoteMediaPlayerManager.getInstance(context).isPlayingMediaPlayerNote(
                        mMessageFileInfo!!.fileId!!
                    ) &&
                    !VoiceNoteMediaPlayerManager.getInstance(context).isPlayingNote(
                        mMessageFileInfo!!.fileId!!
                    )) {
                    seekBarPlayPauseToggle?.isEnabled = false
                    Handler().postDelayed({
                        seekBarPlayPauseToggle?.isEnabled = true
                    }, 300)
                }
            }
            if (!isUpdated) {
                // While the call service runs, the change is undone; isUpdated keeps this nested
                // isChecked write from re-entering this branch.
                if (isCallServiceRuning(ConvoCallService::class.java)) {
                    isUpdated = true
                    seekBarPlayPauseToggle?.isChecked = false
                    isUpdated = false
                } else if (!isConnectedWithInternet) {
                    DialogsUtil.notConnectedDialogForVN(context)
                    isUpdated = true
                    seekBarPlayPauseToggle?.isChecked = false
                    isUpdated = false
                } else {
                    // This is the only path from a tap to the player; the fragment hears the new
                    // state first.
                    voiceNotePlayInterface?.isplayedVoiceNote(isChecked)
                    playPauseVoiceNote(isChecked)
                }
            }
        }

        voiceSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Called both for drags and for setProgress calls made by this view.
                val fileId = mMessageFileInfo!!.fileId!!
                // A code-driven move past 0 means positions are arriving, so the spinner is
                // swapped back for the toggle after mediaPlayerPrepared's 200 ms delay.
                if (!fromUser) {
                    if (progress > 0) {
                        mediaPlayerPrepared(fileId)
                    }
                }
                // A drag on a note the manager reports as playing seeks the player; otherwise the
                // value goes through setProgress, which also refreshes the time label.
                if (getInstance(context).isPlayingNote(fileId) && fromUser) {
                    getInstance(context).seekToMediaPlayer(progress, fileId)
                } else if (getInstance(context).isPlayingMediaPlayerNote(fileId) && fromUser) {
                    getInstance(context).seekToMediaPlayer(progress, fileId)
                } else {
                    setProgress(progress, fileId)
                }
                // Saves a dragged position per file, so a rebound row shows it and a later tap
                // resumes from it.
                if (fromUser) {
                    getInstance(context).setFileProgress(fileId, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Chooses between resume and a fresh start by the bar alone: progress above 0 resumes, 0
     * starts from the beginning. Pausing also sends the played ack.
     */
    fun playPauseVoiceNote(isChecked: Boolean) {
        if (isChecked) {
            if (voiceSeekBar!!.progress > 0) {
                getInstance(context)
                    .resumeMediaPlayer(mMessageFileInfo, this)
            } else {
                getInstance(context)
                    .startMediaPlayer(mMessageFileInfo, this)
            }
        } else {
            getInstance(context)
                .pauseMediaPlayer(mMessageFileInfo)
            sendPlayedAckRequest()
        }
    }

    /**
     * durationStr is milliseconds as a decimal string; toLong throws on anything else.
     */
    fun setDurationText(durationStr: String) {
        val timeStr = millisecondsToTime(durationStr.toLong())
        voiceNoteDurationTV?.text = timeStr
    }

    /**
     * Must be called for the row to get any tints, since init does not call setColors.
     */
    fun setIsRightRow(isRight: Boolean) {
        isRightRow = isRight
        setColors()
    }

    fun setIdChat(idStr: String) {
        chatId = idStr
    }

    var chatId = ""

    /**
     * Draws progress only when fileId is this row's file, otherwise resets the bar to 0. While
     * progress is non-zero the label shows elapsed time, e.g. 123 steps gives 12300 ms and "0:12";
     * at 0 it shows the full duration, which needs message and its fileInfo duration to be set.
     */
    private fun setProgress(progress: Int, fileId: Long) {
        if (mMessageFileInfo!!.fileId == fileId) {
            // The animated overload exists only from API 24 (N).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                voiceSeekBar?.setProgress(progress, true)
            } else {
                voiceSeekBar?.setProgress(progress)
            }
            if (progress != 0) {
                setDurationText((progress * 100).toString())
            } else {
                setDurationText(message!!.fileInfo!!.duration!!.toString())
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                voiceSeekBar?.setProgress(0, true)
            } else {
                voiceSeekBar?.setProgress(0)
            }
        }
    }

    /**
     * Rebinds the row to a file and needs a non-null value with a non-null fileId; message must
     * already be set, because setProgress reads its duration when progress is 0.
     */
    var mMessageFileInfo: MessageFileInfo? = null
        set(value) {
            field = value
            val vnInstance = getInstance(context)
            // The manager is playing this file: max comes from the player's duration and the
            // position from currentPosition / 100 (8750 ms gives step 87). The position is saved,
            // the toggle is shown checked and progress polling restarts.
            if (vnInstance.isPlayingNote(mMessageFileInfo!!.fileId!!)
            ) {
                val maxProgress = getInstance(context).duration
                setMaxValProgressBar(maxProgress, mMessageFileInfo!!.fileId!!)
                getInstance(context).setOnVoiceMessagePlayerListener(this)
                val progress = getInstance(context).currentPosition / 100
                setProgress(progress, mMessageFileInfo!!.fileId!!)
                getInstance(context).setFileProgress(mMessageFileInfo!!.fileId!!, progress)
                isUpdated = true
                seekBarPlayPauseToggle?.isChecked = true
                seekBarPlayPauseToggle?.visibility = View.VISIBLE
                spinner?.visibility = View.GONE
                isUpdated = false
                getInstance(context).fetchProgressUsingHandler()
            } else {
                // Not playing: max comes from the file's own duration and the bar from the saved
                // per-file progress; a non-zero saved value re-registers this row as listener and
                // restarts polling.
                val maxProgress = mMessageFileInfo?.duration!!.toInt()
                setMaxValProgressBar(maxProgress, mMessageFileInfo!!.fileId!!)
                val progress = getInstance(context).getFileProgress(mMessageFileInfo!!.fileId!!)
                setProgress(progress, mMessageFileInfo!!.fileId!!)
                if (progress != 0) {
                    getInstance(context).setOnVoiceMessagePlayerListener(this)
                    getInstance(context).fetchProgressUsingHandler()
                }
                // Forces the toggle off without triggering playback.
                isUpdated = true
                seekBarPlayPauseToggle?.isChecked = false
                isUpdated = false
                seekBarPlayPauseToggle?.visibility = View.VISIBLE
                spinner?.visibility = View.GONE
            }
        }

    /**
     * Rounds to whole seconds, then splits: 65400 ms gives 65.4 s, rounded to 65, so "1:05".
     * Seconds are zero-padded to two digits; minutes are not padded.
     */
    private fun millisecondsToTime(milliseconds: Long): String {
        var seconds: String
        var minutes: String
        val timeInSeconds = milliseconds.toDouble() / 1000
        val minutesVal = Math.round(timeInSeconds) / 60
        val secondsVal = (Math.round(timeInSeconds) % 60).toInt()
        seconds = secondsVal.toString()
        minutes = minutesVal.toInt().toString()
        seconds = if (seconds.length >= 2) seconds.substring(0, 2) else "0$seconds"
        if (minutes.length >= 2) minutes = minutes.substring(0, 2)
        return "$minutes:$seconds"
    }

    /**
     * Must be called when the view is dropped, or EventBus and the connectivity manager keep a
     * reference to it.
     */
    fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (::connectivityManager.isInitialized) connectivityManager.unregisterListener(this)
    }

    /**
     * Called by the manager with a position in 100 ms steps; for this file only, saves it and
     * mirrors it on the bar and label the same way setProgress does.
     */
    override fun onMediaPlayerProgress(progressVal: Int, fileId: Long) {
        if (mMessageFileInfo!!.fileId == fileId) {
            getInstance(context)
                .setFileProgress(fileId, progressVal)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                voiceSeekBar?.setProgress(progressVal, true)
            } else {
                voiceSeekBar?.setProgress(progressVal)
            }
            if (progressVal != 0) {
                setDurationText((progressVal * 100).toString())
            } else {
                setDurationText(message!!.fileInfo!!.duration!!.toString())
            }
        }
    }

    /**
     * Converts a millisecond duration to bar steps, e.g. 65400 gives a max of 654; calls for other
     * files are ignored.
     */
    override fun setMaxValProgressBar(progressMaxVal: Int, fileId: Long) {
        if (mMessageFileInfo!!.fileId == fileId) {
            voiceSeekBar?.max = (Math.round(progressMaxVal.toDouble()) / 100).toInt()
        }
    }

    /**
     * For this file: fills the bar (the duration in ms exceeds max and the seek bar clamps it),
     * clears saved progress, unchecks silently and sends the ack; 200 ms later the bar returns to
     * 0 and the label to the full duration.
     */
    override fun completedPlaying(fileId: Long) {
        if (fileId == mMessageFileInfo?.fileId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                voiceSeekBar?.setProgress(mMessageFileInfo!!.duration!!.toInt(), true)
            } else {
                voiceSeekBar?.progress = mMessageFileInfo!!.duration!!.toInt()
            }
            getInstance(context)
                .setFileProgress(fileId, 0)
            isUpdated = true
            seekBarPlayPauseToggle?.isChecked = false
            isUpdated = false
            sendPlayedAckRequest()
            Handler(Looper.getMainLooper()).postDelayed({ setProgress(0, fileId) }, 200)
        } else {
            // Another file finished: the bar resets to 0 and the toggle is unchecked without the
            // isUpdated guard, so if it was checked, the checked listener runs its pause path
            // unless a call is running or the device is offline.
            setProgress(0, fileId)
            seekBarPlayPauseToggle?.isChecked = false
        }
    }

    /**
     * Posts to the main looper. For this file it hides the toggle behind the spinner and marks it
     * checked; for any other file it shows the toggle unchecked.
     */
    override fun mediaPlayerStarted(fileId: Long) {
        Handler(Looper.getMainLooper()).post {
            if (mMessageFileInfo!!.fileId == fileId) {
                spinner?.visibility = View.VISIBLE
                seekBarPlayPauseToggle?.visibility = View.GONE
                isUpdated = true
                seekBarPlayPauseToggle?.isChecked = true
                isUpdated = false
            } else {
                spinner?.visibility = View.GONE
                isUpdated = true
                seekBarPlayPauseToggle?.isChecked = false
                isUpdated = false
                seekBarPlayPauseToggle?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * After 200 ms shows the toggle and hides the spinner; both file id branches lead to the same
     * result.
     */
    override fun mediaPlayerPrepared(fileId: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (mMessageFileInfo!!.fileId == fileId) {
                spinner?.visibility = View.GONE
                seekBarPlayPauseToggle?.visibility = View.VISIBLE
            } else {
                spinner?.visibility = View.GONE
                seekBarPlayPauseToggle?.visibility = View.VISIBLE
            }
        }, 200)
    }

    /**
     * After 200 ms puts the toggle back in place of the spinner and unchecks it without triggering
     * another pause.
     */
    override fun pauseClicked(fileId: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (mMessageFileInfo!!.fileId == fileId) {
                spinner?.visibility = View.GONE
                seekBarPlayPauseToggle?.visibility = View.VISIBLE
            } else {
                spinner?.visibility = View.GONE
                seekBarPlayPauseToggle?.visibility = View.VISIBLE
            }
            isUpdated = true
            seekBarPlayPauseToggle?.isChecked = false
            isUpdated = false
        }, 200)
    }

    /**
     * After 200 ms asks the manager to update the audio mode. It then marks this row checked and
     * tells the fragment, or unchecks the row if the file is another one.
     */
    override fun mediaPlayingStarted(fileId: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            getInstance(context).updateAudioMode()
            if (mMessageFileInfo!!.fileId == fileId) {
                isUpdated = true
                seekBarPlayPauseToggle?.isChecked = true
                isUpdated = false
                voiceNotePlayInterface?.isplayedVoiceNoteAfterRecordingStarted(true)
            } else {
                isUpdated = true
                seekBarPlayPauseToggle?.isChecked = false
                isUpdated = false
            }
        }, 200)
    }

    /**
     * Sends the played ack only when isRightRow is false, chat and message are set and is_played
     * is false; is_played must be non-null. Runs on pause and on completion.
     */
    private fun sendPlayedAckRequest() {
        if (!isRightRow && chat != null) {
            val message = message
            if (message != null) {
                if (!message.is_played!!) {
                    val tempInstanceChatManager =
                        ConvoInstanceFactory.getInstance(context)?.chatManager!!
                    tempInstanceChatManager.voiceMessageAck(message, chat)
                }
            }
        }
    }

    /**
     * Connection quality is not used by this view.
     */
    override fun onConnectionQualityChange(
        connectionQuality: InternetSpeedTestManager.ConnectionQuality?,
        speed: Double
    ) {

    }

    /**
     * Only the connected flag is kept; it is checked at the next tap, and playback already running
     * is not stopped.
     */
    override fun connectionStatusChanged(
        sender: NetworkConnectivityManager?,
        isConnected: Boolean
    ) {
        isConnectedWithInternet = isConnected
    }

    /**
     * EventBus subscriber registered in init. After 1 s it unchecks and disables the toggle during
     * any of the five active call states and enables it for every other state. Playback is stopped
     * in every case.
     */
    @Subscribe
    fun onCallStateChange(callState: CallState) {
        Handler(Looper.getMainLooper()).postDelayed({
            val hideVN = callState == CallState.OUTGOING ||
                    callState == CallState.INCOMING ||
                    callState == CallState.CONNECTING ||
                    callState == CallState.RINGING ||
                    callState == CallState.CONNECTED
            // This uncheck is not wrapped in isUpdated, so the checked listener runs too.
            if (seekBarPlayPauseToggle!!.isChecked && hideVN) {
                seekBarPlayPauseToggle?.isChecked = false
            }
            seekBarPlayPauseToggle?.isEnabled = !hideVN
            VoiceNoteMediaPlayerManager.getInstance(context).stopPlaying()
        }, 1000)
    }

    fun disableEnablePlayerButton(isEnable: Boolean) {
        seekBarPlayPauseToggle?.isEnabled = isEnable
    }

    /**
     * Shows the overlay when isEnable is false and hides it when true.
     */
    fun disableEnableSeekButton(isEnable: Boolean) {
        blockUiIntraction?.visibility = if (isEnable) View.GONE else View.VISIBLE
    }

    /**
     * Compares the class name with each running service the ActivityManager reports and returns on
     * the first match.
     */
    fun isCallServiceRuning(serviceClass: Class<*>): Boolean {
        val manager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    companion object {
        const val MEDIA_PROGRESS_TIME = 100
    }

}
