// Stand-in for the PDF SDK's com.pspdfkit.annotations.actions.ActionType.
package com.pspdfkit.annotations.actions;

public enum ActionType {
    GOTO, URI
}
