// Stand-in for the PDF SDK's com.pspdfkit.framework.PasteManager (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

import android.graphics.PointF;
import com.pspdfkit.annotations.Annotation;
import io.reactivex.Maybe;

/** Pastes a copied annotation; the stand-in has no annotation clipboard. */
public class PasteManager {
    public boolean canPaste() { return false; }

    public Maybe<Annotation> paste(int pageIndex, PointF pagePoint) { return Maybe.empty(); }
}
