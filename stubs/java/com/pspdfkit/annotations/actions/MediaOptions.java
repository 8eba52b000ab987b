// Stand-in for the PDF SDK's com.pspdfkit.annotations.actions.MediaOptions.
package com.pspdfkit.annotations.actions;

public enum MediaOptions {
    NO_FLAGS
}
