package com.synodor.android.ui.animatingdots;

import android.animation.TypeEvaluator;

public class SinTypeEvaluator implements TypeEvaluator<Number> {

    public SinTypeEvaluator() {
    }

    /**
     * The result ignores startValue as a base: start 0, end 10 gives 10 at fraction 0.25 and 0 for
     * fractions 0.5 to 1.
     */
    @Override
    public Number evaluate(float fraction, Number startValue, Number endValue) {
        // Positive half of one sine period, scaled by the value range.
        return Math.max(0, Math.sin(Math.PI * fraction * 2)) * (endValue.floatValue() - startValue.floatValue());
    }

}
