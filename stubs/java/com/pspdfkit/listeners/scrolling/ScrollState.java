// Stand-in for the PDF SDK's com.pspdfkit.listeners.scrolling.ScrollState.
package com.pspdfkit.listeners.scrolling;

public enum ScrollState {
    IDLE, DRAGGED, SETTLING
}
