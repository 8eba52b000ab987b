package com.synodor.android.ui.exo;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synodor.android.R;
import com.synodor.android.util.MixPanelEventSender;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;
import java.util.Locale;

/**
 * Video controls over the player: play/pause, a seek bar with position and duration, and the HD
 * toggle. While a player is rebuilt the "dummy" seek bar and duration show the saved state, so
 * the controls don't jump to zero. The gallery overlay (setOverlay) shows and hides with them.
 */
public class PlaybackControlView extends FrameLayout implements Player.Listener {
    private static final int PROGRESS_BAR_MAX = 1000;
    private static final int PROGRESS_UPDATE_MS = 200;

    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    private Player player;
    private String source;
    private View overlay;
    private int showTimeoutMs = 3000;
    private boolean dragging;

    private ImageButton playPauseButton;
    private SeekBar progressBar;
    private SeekBar progressBarDummy;
    private TextView positionView;
    private TextView durationView;
    private TextView durationDummyView;
    private TextView hdButton;

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the controls; source is the analytics source of the play and pause taps.
     */
    public static PlaybackControlView getNewInstance(Activity activity, String source) {
        PlaybackControlView view = (PlaybackControlView) LayoutInflater.from(activity)
                .inflate(R.layout.playback_control_view, null, false);
        view.source = source;
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playPauseButton = findViewById(R.id.play_pause_button);
        progressBar = findViewById(R.id.progress_bar);
        progressBarDummy = findViewById(R.id.progress_bar_dummy);
        positionView = findViewById(R.id.position_text);
        durationView = findViewById(R.id.duration_text);
        durationDummyView = findViewById(R.id.duration_dummy_text);
        hdButton = findViewById(R.id.hd_button);

        progressBar.setMax(PROGRESS_BAR_MAX);
        progressBarDummy.setMax(PROGRESS_BAR_MAX);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null)
                    return;
                boolean play = !player.getPlayWhenReady() || player.getPlaybackState() == Player.STATE_ENDED;
                if (play) {
                    // A finished video starts over.
                    if (player.getPlaybackState() == Player.STATE_ENDED)
                        player.seekTo(0);
                    MixPanelEventSender.sendVideoTappedPlayEvent(source);
                } else {
                    MixPanelEventSender.sendVideoTappedPauseEvent(source);
                }
                player.setPlayWhenReady(play);
                show();
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    positionView.setText(stringForTime(positionForProgress(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                if (player != null)
                    player.seekTo(positionForProgress(seekBar.getProgress()));
                show();
            }
        });
    }

    public void setPlayer(Player player) {
        if (this.player == player)
            return;
        if (this.player != null)
            this.player.removeListener(this);
        this.player = player;
        if (player != null)
            player.addListener(this);
        updatePlayPauseButton();
        updateProgress();
    }

    public TextView getHdButton() {
        return hdButton;
    }

    public void setOverlay(View overlay) {
        this.overlay = overlay;
    }

    public SeekBar getProgressBar() {
        return progressBar;
    }

    public SeekBar getProgressBarDummy() {
        return progressBarDummy;
    }

    public String getDurationString() {
        return durationView.getText().toString();
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        if (getVisibility() == VISIBLE)
            hideAfterTimeout();
    }

    /**
     * Puts the saved position of state on the dummy seek bar.
     */
    public void setDummyProgress(PlayerState state) {
        if (state == null)
            return;
        progressBarDummy.setProgress(progressForPosition(state.currentSeek, state.totalSeek));
    }

    /**
     * Shows the dummy seek bar and the saved duration in place of the real ones, until the player
     * is ready again.
     */
    public void showDummyViews(PlayerState state) {
        progressBarDummy.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
        if (state != null && state.durationString != null) {
            durationDummyView.setText(state.durationString);
            durationDummyView.setVisibility(VISIBLE);
            durationView.setVisibility(GONE);
        }
    }

    public void hideProgressBarDummy() {
        progressBarDummy.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideDurationDummyView() {
        durationDummyView.setVisibility(GONE);
        durationView.setVisibility(VISIBLE);
    }

    /**
     * The thumb is gray until the video can play.
     */
    public void thumbColorWhite() {
        progressBar.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
    }

    public void pauseVideo() {
        if (player != null)
            player.setPlayWhenReady(false);
        updatePlayPauseButton();
    }

    public void showPlayButton() {
        playPauseButton.setVisibility(VISIBLE);
    }

    public void hidePlayButton() {
        playPauseButton.setVisibility(INVISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (overlay != null)
            overlay.setVisibility(VISIBLE);
        updatePlayPauseButton();
        updateProgress();
        hideAfterTimeout();
    }

    public void hide() {
        setVisibility(GONE);
        if (overlay != null)
            overlay.setVisibility(GONE);
        removeCallbacks(hideAction);
    }

    /**
     * Controls stay up while paused; while playing they hide after the show timeout.
     */
    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0 && player != null && player.getPlayWhenReady() && !dragging)
            postDelayed(hideAction, showTimeoutMs);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        updatePlayPauseButton();
        updateProgress();
        if (events.contains(Player.EVENT_PLAY_WHEN_READY_CHANGED) && getVisibility() == VISIBLE)
            hideAfterTimeout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    private void updatePlayPauseButton() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED;
        playPauseButton.setImageResource(playing ? R.drawable.exo_controls_pause : R.drawable.exo_controls_play);
        playPauseButton.setContentDescription(getResources().getString(playing
                ? R.string.exo_controls_pause_description : R.string.exo_controls_play_description));
    }

    private void updateProgress() {
        removeCallbacks(updateProgressAction);
        if (player == null)
            return;
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        if (duration != C.TIME_UNSET)
            durationView.setText(stringForTime(duration));
        if (!dragging) {
            positionView.setText(stringForTime(position));
            progressBar.setProgress(progressForPosition(position, duration));
        }
        progressBar.setSecondaryProgress(progressForPosition(player.getBufferedPosition(), duration));
        int state = player.getPlaybackState();
        if (isAttachedToWindow() && state != Player.STATE_IDLE && state != Player.STATE_ENDED)
            postDelayed(updateProgressAction, PROGRESS_UPDATE_MS);
    }

    private long positionForProgress(int progress) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration * progress / PROGRESS_BAR_MAX;
    }

    private int progressForPosition(long position, long duration) {
        return duration == C.TIME_UNSET || duration <= 0 ? 0 : (int) (position * PROGRESS_BAR_MAX / duration);
    }

    private String stringForTime(long timeMs) {
        return Util.getStringForTime(formatBuilder, formatter, timeMs);
    }
}
