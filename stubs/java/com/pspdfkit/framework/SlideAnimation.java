// Stand-in for the PDF SDK's internal SlideAnimation: slides a view in or out horizontally and completes when done.
package com.pspdfkit.framework;

import android.view.View;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

public class SlideAnimation implements CompletableOnSubscribe {
    public enum SlideDirection { IN_FROM_LEFT, IN_FROM_RIGHT, OUT_TO_LEFT, OUT_TO_RIGHT }

    private final View view;
    private final SlideDirection direction;
    private final int distance;

    public SlideAnimation(View view, SlideDirection direction, int distance) {
        this.view = view;
        this.direction = direction;
        this.distance = distance;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        boolean in = direction == SlideDirection.IN_FROM_LEFT || direction == SlideDirection.IN_FROM_RIGHT;
        boolean left = direction == SlideDirection.IN_FROM_LEFT || direction == SlideDirection.OUT_TO_LEFT;
        float offset = left ? -distance : distance;
        if (in) {
            view.setTranslationX(offset);
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationX(in ? 0f : offset).alpha(in ? 1f : 0f).setDuration(200L)
                .withEndAction(() -> {
                    if (!in) view.setVisibility(View.GONE);
                    emitter.onComplete();
                });
    }
}
