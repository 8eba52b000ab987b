// Stand-in for the PDF SDK's com.pspdfkit.datastructures.ImmutableDate.
package com.pspdfkit.datastructures;

import java.util.Date;

public class ImmutableDate extends Date {
    public ImmutableDate(Date date) { super(date.getTime()); }

    @Override public void setTime(long time) { throw new UnsupportedOperationException("ImmutableDate cannot be changed."); }
}
