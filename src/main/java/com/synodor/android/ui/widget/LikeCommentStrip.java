/*
 * A compound view that inflates a row of like, comment and more-options buttons into itself. Each
 * button is tagged with its FeedItemActionOption, plays its own bounce animation when tapped, and
 * then forwards the click to an outside listener set through setClickListeners. Tags set on the
 * strip are copied onto all three buttons, so a listener that receives the button view can read
 * them. Further methods toggle the separator, the like and comment containers, layout animation
 * and the liked drawable.
 */
package com.synodor.android.ui.widget;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.ui.feed.FeedItemActionOption;
import com.synodor.android.util.AnimationUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.ThemeUtil;

public class LikeCommentStrip extends LinearLayout {

    /**
     * Kept from init for loading drawables in isLiked.
     */
    Context context;
    private View.OnClickListener likeClickListener;
    private View.OnClickListener commentClickListener;
    private View.OnClickListener moreOptionsClickListener;
    private Button moreOptionsBtn;
    private View commentBtnContainer;
    private android.widget.ImageButton likeBtn;
    private android.widget.ImageButton commentBtn;
    private RelativeLayout likeBtnContainer;
    private LinearLayout buttonsContainer;
    private View bottomSeparator;

    /**
     * Built once in init and restarted on every tap of the matching button.
     */
    private AnimatorSet likesButtonAnimation = null;
    private AnimatorSet commentButtonAnimation = null;
    private AnimatorSet optionsButtonAnimation = null;

    public LikeCommentStrip(Context context) {
        super(context);
        this.init(context);
    }

    public LikeCommentStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * Both constructors call this; every field it sets is later used without a null check, so it
     * must run before any other method.
     */
    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this strip, so the lookups below search the
        // strip itself.
        View itemView = inflater.inflate(R.layout.like_comment_strip, this, true);
        this.context = context;

        // Get references to subviews
        bottomSeparator = itemView.findViewById(R.id.bottom_separator);
        buttonsContainer = itemView.findViewById(R.id.buttons_container);

        // Like controls
        likeBtnContainer = itemView.findViewById(R.id.like_btn_container);
        likeBtn = (android.widget.ImageButton) itemView.findViewById(R.id.like_btn);
        // The tag under R.id.position_feed records which action the button stands for.
        likeBtn.setTag(R.id.position_feed, FeedItemActionOption.LIKE);
        // Turning off focus, also in touch mode, makes a tap fire the click at once instead of
        // first taking focus.
        likeBtn.setFocusable(false);
        likeBtn.setFocusableInTouchMode(false);

        // Comment controls
        commentBtnContainer = itemView.findViewById(R.id.comment_btn_container);
        commentBtn = (android.widget.ImageButton) itemView.findViewById(R.id.comment_btn);
        commentBtn.setTag(R.id.position_feed, FeedItemActionOption.POST_COMMENT);
        commentBtn.setFocusable(false);
        commentBtn.setFocusableInTouchMode(false);

        // More options controls
        moreOptionsBtn = itemView.findViewById(R.id.more_options_btn);
        moreOptionsBtn.setTag(R.id.position_feed, FeedItemActionOption.OPTION);
        moreOptionsBtn.setFocusable(false);
        moreOptionsBtn.setFocusableInTouchMode(false);

        // Setup button animations
        likesButtonAnimation = AnimationUtils.createBounceAnimation(likeBtn, 150, 1.0f, 1.3f);
        commentButtonAnimation = AnimationUtils.createBounceAnimation(commentBtn, 150, 1.0f, 1.3f);
        optionsButtonAnimation = AnimationUtils.createBounceAnimation(moreOptionsBtn, 150, 1.0f, 1.3f);

        // Set onclick listeners
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation plays even when no listener is set, and before the listener runs.
                likesButtonAnimation.start();
                if (likeClickListener != null) {
                    likeClickListener.onClick(v);
                }
            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentButtonAnimation.start();
                if (commentClickListener != null) {
                    commentClickListener.onClick(v);
                }
            }
        });

        moreOptionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsButtonAnimation.start();
                if (moreOptionsClickListener != null) {
                    moreOptionsClickListener.onClick(v);
                }
            }
        });
    }

    public void showBottomSeparator(boolean show) {
        // GONE frees the separator's space; there is no INVISIBLE option.
        bottomSeparator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void animateLayoutChanges(boolean animate) {
        // Below API level 16 the call does nothing.
        if (!DeviceUtils.isBelowApiLevel16()) {
            if (animate) {
                LayoutTransition layoutTransiton = new LayoutTransition();
                layoutTransiton.enableTransitionType(LayoutTransition.DISAPPEARING);
                buttonsContainer.setLayoutTransition(layoutTransiton);
            } else {
                // Null removes the transition, so later changes to the buttons' visibility take
                // effect without animation.
                buttonsContainer.setLayoutTransition(null);
            }
        }
    }

    public void updateCommentVisibility(boolean show) {
        // True shows the comment container, false makes it GONE.
        commentBtnContainer.setVisibility((show == true) ? View.VISIBLE : View.GONE);
    }

    public void updateLikeVisibility(boolean show, boolean setGone) {
        if (setGone) {
            // Here show = true hides the container: with setGone true it becomes GONE and frees
            // its space, otherwise INVISIBLE and keeps it; show = false makes it visible.
            likeBtnContainer.setVisibility(show == true ? View.GONE : View.VISIBLE);
        } else {
            likeBtnContainer.setVisibility((show == true) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void isLiked(boolean liked) {
        // The selected state and the drawable change together: liked uses like_blue tinted by
        // ThemeUtil.getDrawableColor, not liked uses like_gray untinted.
        likeBtn.setSelected(liked);
        Drawable drawable = (liked == true) ? ThemeUtil.getDrawableColor(this.context, ContextCompat.getDrawable(this.context, R.drawable.like_blue))
                : ContextCompat.getDrawable(this.context, R.drawable.like_gray);
        likeBtn.setImageDrawable(drawable);
    }

    /**
     * Any listener may be null; that button then only plays its animation.
     */
    public void setClickListeners(View.OnClickListener likeClickListener, View.OnClickListener commentClickListener, View.OnClickListener moreOptionsClickListener) {
        this.likeClickListener = likeClickListener;
        this.commentClickListener = commentClickListener;
        this.moreOptionsClickListener = moreOptionsClickListener;
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        // Each button gets the same tag; a tag under R.id.position_feed replaces the action tags
        // set in init.
        likeBtn.setTag(key, tag);
        commentBtn.setTag(key, tag);
        moreOptionsBtn.setTag(key, tag);
    }
}
