// Stand-in for the PDF SDK's com.pspdfkit.document.sharing.ShareAction.
package com.pspdfkit.document.sharing;

public enum ShareAction {
    VIEW, SEND
}
