// Stand-in for the PDF SDK's native binding NativeTabOrder: the order of form widgets on a provider.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;

public class NativeTabOrder {
    public ArrayList<Integer> getWidgetIDs() { return new ArrayList<>(); }
}
