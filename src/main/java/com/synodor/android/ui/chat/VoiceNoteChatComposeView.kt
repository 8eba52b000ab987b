/*
 * A FrameLayout that records a voice note in pause/resume segments, plays it back, and enforces a
 * duration limit. Each segment is written by MediaRecorder to a fixed cache file. On every stop,
 * WaitTask runs mergeAudio on a background thread, which appends that segment to the timestamped
 * final file. A stopwatch Runnable, reposted on the view's handler, adds the time of the current
 * segment to the time already recorded; it drives the timer text and the limit check. File paths,
 * the listener and the recording flag live in the companion object, so every instance shares them,
 * and startRecordingSetUpForFirstTime or setUpRecorderUsingUri must set the final path before
 * recording or playback.
 */
package com.synodor.android.ui.chat

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat

import com.synodor.android.ConvoApplication
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.R
import com.synodor.android.managers.VoiceNoteMediaPlayerManager
import com.synodor.android.util.FontsUtil
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.Track
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.AppendTrack

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

class VoiceNoteChatComposeView : FrameLayout {

    var player: MediaPlayer? = null
    var recorder: MediaRecorder? = null

    /**
     * Total elapsed milliseconds across all segments, recomputed by runnable on every tick;
     * showLimitReachedDialog derives its minute count from it.
     */
    var updateTime = 0L
    /**
     * Milliseconds from finished segments; pauseTimer adds the current segment to it, and
     * startRecording reseeds it from pauseTime on resume.
     */
    var timeBuff = 0L
    /**
     * Total recorded length at the last stop; millisecondsToTimeWithRound snaps it to whole
     * seconds, so a resumed timer continues from the value that was shown.
     */
    var pauseTime = 0L
    var isAudioFile: Boolean = false
    var isFileMerging: Boolean = false
    /**
     * SystemClock.uptimeMillis() at the start of the current segment, so elapsed time excludes
     * deep sleep.
     */
    var startTime = 0L
    var hours: Int = 0
    var minutes: Int = 0
    var seconds: Int = 0
    var millisecondTime: Long = 0
    private var recordingTextLayout: CheckBox? = null
    private var playRecording: ImageView? = null
    var recordPauseToggleBtn: ToggleButton? = null
    private var playRecordingToogleBtn: ToggleButton? = null
    private var deleteBtn: ImageView? = null
    private var appCompatSeekBar: AppCompatSeekBar? = null
    internal var timerTextView: TextView? = null
    private var loadingIndicatorMerging: ProgressBar? = null

    private var mHandler: Handler? = null
    private var isPlayingAudio: Boolean = false
    /**
     * True only while stopPlaying unchecks the play toggle in code, so the toggle listener skips
     * its pause call.
     */
    private var isStopPlayingCall: Boolean = false

    private var fileLimit: Int = 0
    /**
     * Copied unscaled from the network settings duration and compared directly against updateTime
     * in milliseconds; it keeps its previous value (initially 0) when no settings are available.
     */
    internal var fileLimitInMiliSecond: Long = 0
    /**
     * Selects whether startRecording keeps the current timeBuff or reseeds it from pauseTime;
     * stopRecording clears it after the first segment.
     */
    private var isFirstTimeRecordingStarted = false
    /**
     * False while the limit dialog is open, so repeated limit ticks do not stack dialogs; only the
     * OK button sets it back.
     */
    internal var isDismiss = true

    /**
     * Once set, tapping record shows the dialog and unchecks the toggle instead of recording; only
     * updateUiToInitial clears it.
     */
    private var isLimitReached = false
    /**
     * Set around programmatic changes to recordPauseToggleBtn so its listener does not start or
     * stop recording.
     */
    private var isUpdateStopUi: Boolean = false

    /**
     * Polls playback every 100 ms through updateSeekBar, converting the position to seek-bar units
     * of MEDIA_PROGRESS_TIME ms.
     */
    private val mProgressUpdateRunnable = Runnable {
        if (player != null) {
            // For example, position 4370 ms gives progress 43 and timer text 0:04; the stop branch
            // runs only when 43 × 100 equals the duration exactly, otherwise the completion
            // listener ends playback.
            val mCurrentPosition = player?.currentPosition!! / MEDIA_PROGRESS_TIME
            setProgress(mCurrentPosition)
            if (player != null && mCurrentPosition * MEDIA_PROGRESS_TIME == player?.duration) {
                stopPlaying()
            } else {
                updateSeekBar()
            }
        }
    }

    fun setIsAudioFile(isAudio: Boolean) {
        isAudioFile = isAudio
    }

    /**
     * The listener is stored in the companion, so the most recently set listener receives
     * callbacks for every instance.
     */
    fun setOnVoiceRecordListener(onVoiceRecordListener: OnVoiceRecordListener) {
        Companion.onVoiceRecordListener = onVoiceRecordListener
    }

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

    /**
     * Styled attributes are obtained and recycled without any value being read; only the layout
     * inflation and view lookups matter.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.VoiceNoteChatComposeView, defStyle, 0
        )

        typedArray.recycle()
        inflate(context, R.layout.voice_recording_chat_layout, this)

        deleteBtn = findViewById(R.id.delete_btn)
        playRecording = findViewById(R.id.play_recording)
        recordingTextLayout = findViewById(R.id.recording_text_layout)
        recordPauseToggleBtn = findViewById(R.id.record_pause_toggle_btn)
        playRecordingToogleBtn = findViewById(R.id.play_recording_toogle_btn)
        timerTextView = findViewById(R.id.timer_text_view)
        timerTextView?.typeface = FontsUtil.openSansReg
        appCompatSeekBar = findViewById(R.id.appCompatSeekBar)
        loadingIndicatorMerging = findViewById(R.id.loading_indicator_merging)
        setProgress(0)
        addListeners()
    }

    private fun addListeners() {
        // Checking resumes an existing paused player from its current position, or creates one
        // through playAudioRecording; either way other voice notes are paused first.
        playRecordingToogleBtn!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (player != null) {
                    VoiceNoteMediaPlayerManager.getInstance(context).pausePlayingVoiceNote()
                    player?.seekTo(player?.currentPosition!!)
                    player?.start()
                    updateSeekBar()
                } else {
                    playAudioRecording()
                }
            } else {
                // Skips pause when stopPlaying itself unchecked the toggle, because the player has
                // already been released.
                if (!isStopPlayingCall && player != null) {
                    player?.pause()
                }
            }
        }
        // Ignored while isUpdateStopUi is set; otherwise the checked state maps to start (true) or
        // stop (false) of a segment.
        recordPauseToggleBtn!!.setOnCheckedChangeListener { _, isChecked ->
            if (!isUpdateStopUi) {
                if (isLimitReached) {
                    showLimitReachedDialog()
                    recordPauseToggleBtn!!.isChecked = false
                } else {
                    startStopRecording(isChecked)

                }
            }
        }
        playRecording!!.setOnClickListener {
        }
        // Deletes both files, resets the UI, notifies the listener and stops the stopwatch;
        // runnable is removed only if the view is attached and has a handler.
        deleteBtn!!.setOnClickListener {
            deleteFiles()
            isAudioFile = false
            onVoiceRecordListener.let {
                it?.onDeleteClick()
            }
            if (handler != null) {
                handler.removeCallbacks(runnable)
            }
        }

        appCompatSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int, fromUser: Boolean
            ) {
                // Only user drags on an active player seek; progress 50 seeks to 5000 ms. Without
                // a player the position stays in the seek bar for playAudioRecording to pick up.
                if (player != null && fromUser) {
                    player!!.seekTo(progress * MEDIA_PROGRESS_TIME)
                }
            }
        })

    }

    /**
     * Notifies the listener before acting, passing true for resume/start and false for pause/stop.
     */
    internal fun startStopRecording(isChecked: Boolean) {
        onVoiceRecordListener.let {
            it?.onPauseResumeButtonClick(isChecked)
        }
        if (isChecked) {
            startRecordingAudio()
        } else {
            stopRecording()
        }
    }

    /**
     * View.getHandler() is null while detached, in which case polling silently stops.
     */
    internal fun updateSeekBar() {
        if (handler != null) {
            handler.postDelayed(mProgressUpdateRunnable, 100)
        }
    }

    /**
     * Prepares a new MediaPlayer synchronously on fileNameFinal, sets the seek bar max to duration
     * / 100, and resumes from any position already on the seek bar.
     */
    private fun playAudioRecording() {

        VoiceNoteMediaPlayerManager.getInstance(context).pausePlayingVoiceNote()

        if (player != null) {
            stopPlaying()
        }

        player = MediaPlayer()
        player!!.setOnCompletionListener {
            stopPlaying()
        }

        try {
            mHandler = Handler()
            player?.setDataSource(fileNameFinal)
            player!!.prepare()
            val mFileDuration = player!!.duration
            // For example, a 12345 ms file gives max 123.
            appCompatSeekBar!!.max = mFileDuration / MEDIA_PROGRESS_TIME
            if (appCompatSeekBar!!.progress != 0) {
                val pausePlayingTime = appCompatSeekBar!!.progress * MEDIA_PROGRESS_TIME
                player!!.seekTo(pausePlayingTime)
            }
            player!!.start()
            updateSeekBar()
        } catch (e: IOException) {
            Log.e("LOG_TAG", "prepare() failed")
            stopPlaying()
            return
        }
        isPlayingAudio = true

    }

    /**
     * Folds the running segment into timeBuff: 30000 ms earlier plus a 12400 ms segment gives
     * pauseTime 42400 before stopRecording rounds it.
     */
    private fun pauseTimer() {
        timeBuff += millisecondTime
        pauseTime = timeBuff
        handler.removeCallbacks(runnable)
        millisecondTime = 0L
    }

    private fun initTimerText() {
        timerTextView!!.text = "0:00"
        timeBuff = 0L
        pauseTime = 0L
    }

    /**
     * setProgress(0) runs while player is still set, so the timer text returns to the total
     * recording length taken from minutes and seconds.
     */
    fun stopPlaying() {
        if (player != null) {
            setProgress(0)
            player!!.release()
            player = null
            // Brackets the programmatic uncheck so the toggle listener does not call pause on the
            // released player.
            isStopPlayingCall = true
            playRecordingToogleBtn!!.isChecked = false
            isPlayingAudio = false
            isStopPlayingCall = false
        }
    }

    /**
     * The mic counts as free only when the audio mode is MODE_NORMAL, so calls and communication
     * modes block recording.
     */
    private fun isMicAvailable(): Boolean {
        val manager: AudioManager? =
            ConvoApplication.getInstance()
                .getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        return manager != null && manager.mode == AudioManager.MODE_NORMAL
    }

    private fun startRecording() {
        val micAvailable = isMicAvailable()
        if (micAvailable) {
            // Every segment goes to the same cache path and overwrites the previous one;
            // mergeAudio must consume it before the next start.
            fileName = ""
            val dir = context.externalCacheDir
            fileName = dir?.absolutePath
            fileName += "/audiorecordtest" + ".m4a"

            file = File(fileName)
            recorder = MediaRecorder()
            recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder?.setOutputFile(fileName)
            recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // AAC in MPEG-4 at 8 kHz, mono, 16 kbps, so mergeAudio can append the segments as
            // tracks with one shared format.
            recorder?.setAudioSamplingRate(8000)
            recorder?.setAudioChannels(1)
            recorder?.setAudioEncodingBitRate(16000)
            try {
                // A failed prepare only logs; start() then throws IllegalStateException and the
                // mic-in-use path handles it.
                try {
                    recorder?.prepare()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    recorder?.start()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    releaseRecorder()
                    onMicInUse()
                    return
                }

                // The first segment keeps the timeBuff that initTimerText reset to zero; later
                // segments continue from pauseTime.
                if (isFirstTimeRecordingStarted) {
                    startTime = SystemClock.uptimeMillis()
                    if (handler != null) {
                        handler.post(runnable)
                    }
                } else {
                    timeBuff = pauseTime
                    startTime = SystemClock.uptimeMillis()
                    if (handler != null) {
                        handler.post(runnable)
                    }
                }
                isRecordingStarted = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            onMicInUse()
        }
    }


    /**
     * Unchecks the toggle without triggering recording, then after one second discards the files,
     * resets the UI, tells the listener, stops the stopwatch and shows a toast.
     */
    private fun onMicInUse() {
        isRecordingStarted = false
        isUpdateStopUi = true
        recordPauseToggleBtn?.isChecked = false
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            deleteFiles()
            isAudioFile = false
            isUpdateStopUi = false
            onVoiceRecordListener.let {
                it?.onDeleteClick()
            }
            if (handler != null) {
                handler.removeCallbacks(runnable)
            }
            Toast.makeText(context, "Microphone in use.", Toast.LENGTH_SHORT).show()
        }, 1000)
    }

    /**
     * Clears any playback and any leftover recorder before starting, so only one of MediaRecorder
     * and MediaPlayer is active.
     */
    private fun startRecordingAudio() {
        appCompatSeekBar!!.progress = 0
        if (isPlayingAudio) {
            stopPlaying()
        }
        if (recorder != null) {
            releaseRecorder()
        }
        // Set before startRecording; startRecording or onMicInUse clears it if the mic cannot be
        // used.
        isRecordingStarted = true
        updateUiForStartRecorder()
        startRecording()
        onVoiceRecordListener.let {
            it?.updateSendButton(false)
        }
    }


    /**
     * Ends the current segment: freezes the stopwatch, releases the recorder so the segment file
     * is finalized, then queues the merge in WaitTask.
     */
    fun stopRecording() {
        pauseTimer()

        isRecordingStarted = false
        isFirstTimeRecordingStarted = false
        onVoiceRecordListener.let {
            it?.updateSendButton(false)
        }
        // Show the merging indicator for recordings longer than five minutes
        if (pauseTime > 300000) {
            showHideMergingIndicator(true)
            updateUiToHideRecordingViews()
        } else {
            updateUiToHideRecordingViews()
        }

        // The recorder must be released before mergeAudio reads the segment file.
        recorder?.reset()
        recorder?.release()
        recorder = null

        // At or past the limit, the text keeps the last stopwatch value instead of the rounded
        // one.
        if (pauseTime < fileLimitInMiliSecond)
            timerTextView!!.text = millisecondsToTimeWithRound(pauseTime)
        isFileMerging = true
        onVoiceRecordListener.let {
            it?.updateSendButton(false)
        }

        // The lock is a fresh object on each stop, so it only orders this post with its own
        // background merge.
        val lock = Any()
        val waitTask = WaitTask(lock)
        Handler().postDelayed(Runnable {
            synchronized(lock) {
                try {
                    waitTask.execute()
                } catch (e: InterruptedException) {
                }
            }
        }, 0)
    }

    /**
     * Posts to the main looper so it can be called from any thread.
     */
    fun showHideMergingIndicator(isShow: Boolean) {
        Handler(Looper.getMainLooper()).post(Runnable {
            if (isShow) {
                loadingIndicatorMerging?.visibility = View.VISIBLE
            } else {
                loadingIndicatorMerging?.visibility = View.GONE
            }
        })
    }

    fun isRecording(): Boolean {
        return isRecordingStarted
    }

    fun isPlaying(): Boolean {
        return player != null && player?.isPlaying!!
    }

    /**
     * Runs mergeAudio off the main thread; its result value is unused.
     */
    inner class WaitTask(private val lock: Any) :
        AsyncTask<Array<Int?>?, Int?, Long>() {
        override fun doInBackground(vararg params: Array<Int?>?): Long {
            synchronized(lock) {
                mergeAudio()
            }
            return -1

        }

        /**
         * Runs on the main thread once the merge has finished, clearing isFileMerging and letting
         * the companion enable send when no recording is active.
         */
        override fun onPostExecute(result: Long?) {
            super.onPostExecute(result)
            isFileMerging = false
            updateSendButton()

        }
    }

    /**
     * Marks the limit as reached and shows a cancelable dialog; closing it other than with OK
     * leaves isDismiss false.
     */
    internal fun showLimitReachedDialog() {
        isLimitReached = true
        isDismiss = false
        // Integer division: updateTime 300500 gives 5, which is formatted into the
        // voice_note_message string.
        val minute = updateTime / 1000 / 60
        val message = context.getString(R.string.voice_note_message)
        val alertDialog = AlertDialog.Builder(context)
            .setTitle("Limit Reached")
            .setMessage(String.format(message, minute))
            .setCancelable(true)
            .setPositiveButton("OK") { dialog, which ->
                isDismiss = true
            }
        alertDialog.create()
        alertDialog.show()
    }

    /**
     * Stopwatch tick, reposted with no delay while attached, so it runs on each pass of the main
     * loop until runnable is removed.
     */
    var runnable: Runnable = object : Runnable {

        override fun run() {
            millisecondTime = SystemClock.uptimeMillis() - startTime
            updateTime = timeBuff + millisecondTime
            seconds = (updateTime / 1000).toInt()
            minutes = (updateTime / 1000).toInt()
            // For example, timeBuff 65000 and millisecondTime 2500 give updateTime 67500, 67 s,
            // then minutes 1 and seconds 7, shown as "1:07".
            minutes = seconds / 60
            hours = minutes / 60
            seconds %= 60
            timerTextView!!.text = "" + String.format("%d", minutes) + ":" +
                    String.format(
                        "%02d",
                        seconds
                    )
            // The record toggle, disabled in updateUiForStartRecorder, becomes usable again once
            // the seconds value reaches 1.
            if (seconds >= 1) {
                if (!recordPauseToggleBtn!!.isEnabled)
                    recordPauseToggleBtn!!.isEnabled = true
            }
            // Posted rather than run inline so the stop and the dialog happen after the current
            // tick; startStopRecording(false) stops the segment and triggers the merge.
            if (updateTime >= fileLimitInMiliSecond) {
                post {
                    if (isDismiss) {
                        showLimitReachedDialog()
                    }
                    startStopRecording(false)
                }
            }
            if (handler != null)
                handler.postDelayed(this, 0)
        }

    }

    private fun resetStopWatch() {
        seconds = 0
        minutes = 0
        hours = 0
        seconds = 0
        timeBuff = 0L
        pauseTime = 0L
        millisecondTime = 0L
        startTime = 0L
        updateTime = 0L
        timerTextView!!.setText("0:00")
    }

    fun updateUiToInitial() {
        resetStopWatch()
        initTimerText()
        recordingTextLayout!!.visibility = View.GONE
        isLimitReached = false
    }

    /**
     * Sets up the playback state for an existing recording: silently uncheck record, show play and
     * seek, enable red delete, stop the blink.
     */
    fun updateUiForStopRecording() {
        isUpdateStopUi = true
        recordPauseToggleBtn!!.isChecked = false
        isUpdateStopUi = false
        playRecording!!.visibility = View.GONE
        playRecordingToogleBtn!!.visibility = View.VISIBLE
        appCompatSeekBar!!.visibility = View.VISIBLE
        deleteBtn!!.isEnabled = true
        deleteBtn!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete_red))
        recordingTextLayout!!.visibility = View.GONE
        recordingTextLayout!!.clearAnimation()
    }

    /**
     * Shown while merging: hides playback and recording controls and disables delete and record
     * until other code restores them.
     */
    fun updateUiToHideRecordingViews() {
        recordPauseToggleBtn?.isEnabled = false
        isUpdateStopUi = true
        recordPauseToggleBtn!!.isChecked = false
        isUpdateStopUi = false
        playRecordingToogleBtn!!.visibility = View.GONE
        recordingTextLayout!!.visibility = View.GONE
        deleteBtn!!.isEnabled = false
        appCompatSeekBar!!.visibility = View.GONE
        recordingTextLayout!!.clearAnimation()
        recordPauseToggleBtn?.isEnabled = false
    }

    /**
     * Restores the playback controls and the record toggle after a merge.
     */
    fun showViewsToPlayRecording() {
        deleteBtn!!.isEnabled = true
        playRecordingToogleBtn!!.visibility = View.VISIBLE
        appCompatSeekBar!!.visibility = View.VISIBLE
        playRecording!!.visibility = View.GONE
        deleteBtn!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete_red))
        recordPauseToggleBtn?.isEnabled = true
        recordingTextLayout!!.visibility = View.GONE
        recordingTextLayout!!.clearAnimation()
    }

    /**
     * Switches to recording mode, refreshes the limit from login network settings, and disables
     * the record toggle until runnable re-enables it.
     */
    fun updateUiForStartRecorder() {
        onVoiceRecordListener.let { it?.updateSendButton(false) }
        loadingIndicatorMerging?.visibility = View.GONE
        recordingTextLayout!!.visibility = View.VISIBLE
        val network_settings = ConvoInstanceFactory.getInstance()?.getAppSessionManager()
            ?.getLoginData()?.getNetwork_settings()
        if (network_settings != null) {
            // Throws if the settings exist but the voice note duration is null.
            fileLimit = network_settings.getVoice_note_duration()!!
            fileLimitInMiliSecond = fileLimit.toLong()
        }
        VoiceNoteMediaPlayerManager.getInstance(context).pausePlayingVoiceNote()
        // When this runs from the toggle listener the state is already checked, so no second
        // listener call happens.
        recordPauseToggleBtn!!.isChecked = true
        playRecording!!.visibility = View.VISIBLE
        playRecordingToogleBtn!!.visibility = View.GONE
        playRecording!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_grey))
        appCompatSeekBar!!.visibility = View.GONE
        deleteBtn!!.isEnabled = false
        deleteBtn!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete_disabled))
        manageBlinkEffect()
        recordPauseToggleBtn!!.isEnabled = false
        stopPlaying()
    }

    /**
     * Pulses the recording label's alpha between 0.3 and 0.6 every 400 ms until clearAnimation is
     * called.
     */
    private fun manageBlinkEffect() {
        val anim = AlphaAnimation(0.3f, 0.6f)
        anim.duration = 400
        anim.startOffset = 20
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE
        recordingTextLayout!!.startAnimation(anim)
    }

    /**
     * While a recorder is active this releases any player instead of moving the seek bar;
     * otherwise it moves the seek bar and refreshes the timer text.
     */
    internal fun setProgress(progress: Int) {
        if (recorder != null && isRecording()) {
            if (player != null) {
                player!!.release()
                player = null
                isStopPlayingCall = true
                playRecordingToogleBtn!!.isChecked = false
                isPlayingAudio = false
                isStopPlayingCall = false
            }

        } else {
            // The animated setProgress overload exists only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appCompatSeekBar?.setProgress(progress, true)
            } else {
                appCompatSeekBar?.progress = progress
            }
            // Progress 43 shows 4300 ms as "0:04"; progress 0 shows the total recorded length from
            // the stopwatch fields.
            if (progress != 0) {
                val duration = (progress * MEDIA_PROGRESS_TIME).toString()
                setDurationText(duration)
            } else {
                timerTextView!!.text =
                    "" + String.format("%d", minutes) + ":" + String.format(
                        "%02d",
                        seconds
                    )
            }
        }
    }


    /**
     * Prepares a new note: deletes the previous final file, picks a new path, resets the timer,
     * and checks the toggle, which starts recording through the listener.
     */
    fun startRecordingSetUpForFirstTime() {
        isAudioFile = true
        isFirstTimeRecordingStarted = true
        if (mergeFile?.exists() == true) {
            mergeFile?.delete()
        }
        setUpAudioFile()
        initTimerText()
        recordPauseToggleBtn?.isChecked = true
    }

    private fun setUpAudioFile() {
        // Names use whole seconds, e.g. voice_note_<seconds>.m4a in the app's external files dir,
        // so two setups in the same second share a path.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        val dir = context.getExternalFilesDir(null)
        fileNameFinal = dir?.absolutePath
        fileNameFinal += "/voice_note_$timeStamp" + ".m4a"
        mergeFile = File(fileNameFinal)
    }

    /**
     * Requires fileNameFinal to have been set by setUpAudioFile or setUpRecorderUsingUri.
     */
    fun getFinalFileUri(): Uri {
        var uri = Uri.fromFile(File(fileNameFinal))
        return uri
    }

    /**
     * Removes both the pending segment and the merged note and resets the stopwatch and the limit
     * flag.
     */
    fun deleteFiles() {
        if (isPlayingAudio) {
            stopPlaying()
        }
        isAudioFile = false
        updateUiToInitial()
        if (file?.exists() == true) {
            file?.delete()
        }
        if (mergeFile?.exists() == true) {
            mergeFile?.delete()
        }
    }


    fun setDurationText(durationStr: String) {
        val time = millisecondsToTime(durationStr.toLong())
        timerTextView!!.text = time
    }

    /**
     * Truncates rather than rounds: 65999 ms gives "1:05"; minutes are cut to their first two
     * digits, so 125 minutes shows "12".
     */
    private fun millisecondsToTime(milliseconds: Long): String {
        var seconds = milliseconds / 1000
        val minutes = seconds / 60
        seconds %= 60

        var secondsString: String = seconds.toInt().toString()
        var minutesString: String = minutes.toInt().toString()

        if (secondsString.length < 2) {
            secondsString = "0$secondsString"
        } else {
            secondsString = secondsString.substring(0, 2)
        }

        if (minutesString.length >= 2) {
            minutesString = minutesString.substring(0, 2)
        }

        return "$minutesString:$secondsString"
    }

    // Also snaps pauseTime to the rounded duration that is shown
    private fun millisecondsToTimeWithRound(milliseconds: Long): String {
        // Rounds to the nearest second: 65499 ms gives "1:05" and pauseTime 65000, while 65500
        // gives "1:06" and pauseTime 66000.
        val d = Math.round(milliseconds.toDouble() / 1000).toDouble()
        val minute = d / 60
        val second = d % 60
        val oMinute = minute.toInt()
        val oSecond = second.toInt()
        var secondsString: String = oSecond.toString()
        var minutesString: String = oMinute.toString()
        if (secondsString.length < 2) {
            secondsString = "0$secondsString"
        } else {
            secondsString = secondsString.substring(0, 2)
        }

        if (minutesString.length >= 2) {
            minutesString = minutesString.substring(0, 2)
        }

        pauseTime = ((oMinute * 60000) + (oSecond * 1000)).toLong()
        return "$minutesString:$secondsString"
    }

    /**
     * Applied 50 ms later on the main looper, so a later direct change to isEnabled can be
     * overwritten.
     */
    fun updateRecordingToggleBtn(isEnableBtn: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            recordPauseToggleBtn?.isEnabled = isEnableBtn
        }, 50)
    }

    /**
     * Restores a saved recording: deletes whatever mergeFile currently points to, then adopts the
     * Uri path as the final file.
     */
    fun setUpRecorderUsingUri(recordingUri: Uri, recordingPauseTime: Long) {
        isAudioFile = true
        if (mergeFile?.exists() == true) {
            mergeFile?.delete()
        }
        fileNameFinal = recordingUri.path
        mergeFile = File(fileNameFinal)
        updateUiForStopRecording()
        pauseTime = recordingPauseTime
        setDurationText(recordingPauseTime.toString())
        updateTime = recordingPauseTime
        // Fills the stopwatch fields so setProgress(0) later shows the total; 95000 ms gives
        // minutes 1 and seconds 35, i.e. "1:35".
        seconds = (recordingPauseTime / 1000).toInt()
        minutes = (recordingPauseTime / 1000).toInt()
        minutes = seconds / 60
        hours = minutes / 60
        seconds %= 60
    }

    fun releaseRecorder() {
        if (recorder != null) {
            recorder?.reset()
            recorder?.release()
            recorder = null
        }
    }

    /**
     * Deletes the file at the Uri path and prints the outcome; a missing file is skipped silently.
     */
    fun deleteFileUsingUri(recordingUri: Uri) {
        val fdelete = File(recordingUri.path)
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                println("file Deleted :" + recordingUri.path)
            } else {
                println("file not Deleted :" + recordingUri.path)
            }
        }
    }

    /**
     * Removes the whole external files dir, including every stored voice_note file; errors are
     * printed and swallowed.
     */
    fun deleteCache(context: Context) {
        try {
            val dir = context.getExternalFilesDir(null)
            deleteDir(dir)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Depth-first delete that stops at the first child that fails and returns false; null or
     * non-existent input returns false.
     */
    private fun deleteDir(dir: File?): Boolean {
        return when {
            null != dir && dir.isDirectory -> {
                val children = dir.list()
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
                dir.delete()
            }
            null != dir && dir.isFile -> dir.delete()
            else -> false
        }
    }

    fun updatePlayButton(isEnableBtn: Boolean) {
        playRecordingToogleBtn?.isEnabled = isEnableBtn
    }

    /**
     * Callbacks to the host screen for the send-button state, record toggles and deletions.
     */
    interface OnVoiceRecordListener {
        fun updateSendButton(isEnable: Boolean)
        fun onPauseResumeButtonClick(isResume: Boolean)
        fun onDeleteClick()
    }

    /**
     * Static state shared by every instance and by the background merge, so it outlives any single
     * view.
     */
    companion object {
        /**
         * Read by updateSendButton after a merge to decide whether send may be enabled.
         */
        var isRecordingStarted = false
        /**
         * The cache segment being recorded; mergeAudio deletes it after reading.
         */
        var file: File? = null
        /**
         * The merged final note; its existence tells mergeAudio whether to append or start fresh.
         */
        var mergeFile: File? = null
        var fileName: String? = null
        var fileNameFinal: String? = null
        var onVoiceRecordListener: OnVoiceRecordListener? = null
        /**
         * Milliseconds per seek-bar step.
         */
        const val MEDIA_PROGRESS_TIME = 100

        // Appends the latest recorded segment to the existing voice note and writes the result to fileNameFinal
        fun mergeAudio() {
            // Holds one input for a first segment and two for an append; null slots are skipped
            // when tracks are collected.
            var inputs = arrayOfNulls<Movie>(1)
            val finalMovie = Movie()
            val audioTracks: MutableList<Track> = ArrayList()
            try {
                // Throws if mergeFile was never set, because !! is applied to a null result.
                if (mergeFile?.exists()!!) {
                    inputs = arrayOfNulls(2)
                    inputs[0] = MovieCreator.build(fileNameFinal);
                    if (file?.exists()!! && !fileName.isNullOrEmpty()) {
                        try {
                            val divideInput = MovieCreator.build(fileName)
                            if (divideInput != null) {
                                inputs[1] = divideInput
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // If the segment cannot be parsed, both files are left as they were.
                            return
                        }
                    }
                    // The old final file is deleted after parsing so its path can be rewritten
                    // with the combined output.
                    mergeFile?.delete()
                } else {
                    if (file?.exists()!! && !fileName.isNullOrEmpty()) {
                        try {
                            inputs[0] = MovieCreator.build(fileName)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            return
                        }
                    }
                }
                file?.delete()
            } catch (e: java.io.IOException) {
                e.printStackTrace()
            }

            // For example, a 40 s final and a 15 s segment give two tracks, which AppendTrack
            // joins into one 55 s track.
            for (inputMSGs in inputs) {
                if (inputMSGs != null) {
                    for (tracks in inputMSGs.tracks) {
                        audioTracks += tracks
                    }
                }
            }

            try {
                if (audioTracks.isNotEmpty()) {
                    finalMovie.addTrack(AppendTrack(*audioTracks.toTypedArray()));
                    if (!finalMovie.getTracks().isEmpty()) {
                        val builder = DefaultMp4Builder()
                        val container = builder.build(finalMovie)
                        mergeFile = File(fileNameFinal)
                        // Opening the FileOutputStream creates or truncates the target before the
                        // RandomAccessFile channel writes the container into it.
                        FileOutputStream(mergeFile).use {
                            RandomAccessFile(mergeFile, "rw").channel.use { fc ->
                                container.writeContainer(fc)
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * Enables send only when no segment is being recorded.
         */
        fun updateSendButton() {
            if (isRecordingStarted) {
                onVoiceRecordListener.let { it?.updateSendButton(false) }
            } else {
                onVoiceRecordListener.let { it?.updateSendButton(true) }
            }
        }
    }
}
