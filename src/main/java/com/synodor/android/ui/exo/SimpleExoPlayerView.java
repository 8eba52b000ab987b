package com.synodor.android.ui.exo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Shows a player's video on a TextureView, kept at the video's aspect ratio, with the
 * PlaybackControlView on top. Children given in the layout (the gallery thumbnail) sit between
 * the two. A tap toggles the controls.
 */
public class SimpleExoPlayerView extends FrameLayout implements Player.Listener {
    private final AspectRatioFrameLayout contentFrame;
    private final TextureView surfaceView;
    private final int touchSlop;
    private PlaybackControlView controller;
    private SimpleExoPlayer player;
    private float downX, downY;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new AspectRatioFrameLayout(context);
        contentFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        surfaceView = new TextureView(context);
        contentFrame.addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player)
            return;
        if (this.player != null) {
            this.player.removeListener(this);
            this.player.clearVideoTextureView(surfaceView);
        }
        this.player = player;
        if (player != null) {
            player.setVideoTextureView(surfaceView);
            player.addListener(this);
        }
        if (controller != null)
            controller.setPlayer(player);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    public PlaybackControlView getController() {
        return controller;
    }

    public void setPlaybackControlView(PlaybackControlView playbackControlView) {
        if (controller != null) {
            controller.setPlayer(null);
            removeView(controller);
        }
        controller = playbackControlView;
        if (controller != null) {
            addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            controller.setPlayer(player);
        }
    }

    /**
     * Fades the background (black behind the video) while the view is swiped away.
     */
    public void setBackgroundAlpha(int alpha) {
        Drawable background = getBackground();
        if (background != null)
            background.mutate().setAlpha(alpha);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (videoSize.width > 0 && videoSize.height > 0)
            contentFrame.setAspectRatio(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height);
    }

    /**
     * Takes the whole gesture so the touch listener set on this view sees every move; a tap that
     * neither moved nor was held long shows or hides the controls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                boolean tap = Math.abs(event.getRawX() - downX) < touchSlop
                        && Math.abs(event.getRawY() - downY) < touchSlop
                        && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout();
                if (tap && controller != null) {
                    if (controller.getVisibility() == VISIBLE)
                        controller.hide();
                    else
                        controller.show();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
