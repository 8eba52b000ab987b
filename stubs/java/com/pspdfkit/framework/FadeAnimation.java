// Stand-in for the PDF SDK's internal FadeAnimation: fades a view in or out and completes when done.
package com.pspdfkit.framework;

import android.view.View;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

public class FadeAnimation implements CompletableOnSubscribe {
    public enum FadeType { FADE_IN, FADE_OUT }

    private final View view;
    private final FadeType type;
    private final long duration;

    public FadeAnimation(View view, FadeType type, long duration) {
        this.view = view;
        this.type = type;
        this.duration = duration;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        boolean in = type == FadeType.FADE_IN;
        if (in) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(in ? 1f : 0f).setDuration(duration).withEndAction(() -> {
            if (!in) view.setVisibility(View.GONE);
            emitter.onComplete();
        });
    }
}
