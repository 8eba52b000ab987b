/*
 * Stand-in for com.onegravity.rteditor.effects.Effects of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): the formatting an RTEditText applies, each with its span.
 */
package com.onegravity.rteditor.effects;

import com.onegravity.rteditor.spans.BoldSpan;
import com.onegravity.rteditor.spans.BulletSpan;
import com.onegravity.rteditor.spans.ForegroundColorSpan;
import com.onegravity.rteditor.spans.ItalicSpan;
import com.onegravity.rteditor.spans.LinkSpan;
import com.onegravity.rteditor.spans.NumberSpan;
import com.onegravity.rteditor.spans.RTSpan;
import com.onegravity.rteditor.spans.StrikethroughSpan;
import com.onegravity.rteditor.spans.UnderlineSpan;

public enum Effects {
    BOLD(BoldSpan.class), ITALIC(ItalicSpan.class), UNDERLINE(UnderlineSpan.class),
    STRIKETHROUGH(StrikethroughSpan.class), FONTCOLOR(ForegroundColorSpan.class), LINK(LinkSpan.class),
    BULLET(BulletSpan.class), NUMBER(NumberSpan.class);

    public final Class<? extends RTSpan<?>> spanClass;

    Effects(Class<? extends RTSpan<?>> spanClass) {
        this.spanClass = spanClass;
    }

    /**
     * Lists format whole paragraphs; the other effects format characters.
     */
    public boolean isParagraphEffect() {
        return this == BULLET || this == NUMBER;
    }

    /**
     * The span that applies value: true for a style or list, a colour (Integer) or a URL. Null
     * when value turns the effect off (false, null or an empty URL).
     */
    public RTSpan<?> createSpan(Object value) {
        if (this == FONTCOLOR) {
            return value instanceof Integer ? new ForegroundColorSpan((Integer) value) : null;
        }
        if (this == LINK) {
            return value instanceof String && !((String) value).isEmpty() ? new LinkSpan((String) value) : null;
        }
        if (!Boolean.TRUE.equals(value)) {
            return null;
        }
        switch (this) {
            case BOLD:
                return new BoldSpan();
            case ITALIC:
                return new ItalicSpan();
            case UNDERLINE:
                return new UnderlineSpan();
            case STRIKETHROUGH:
                return new StrikethroughSpan();
            case BULLET:
                return new BulletSpan();
            default:
                return new NumberSpan();
        }
    }
}
