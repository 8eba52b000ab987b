// Stand-in for the PDF SDK's com.pspdfkit.document.sharing.ShareTarget: an app that a share intent can go to.
package com.pspdfkit.document.sharing;

public class ShareTarget {
    private final ShareAction shareAction;
    private final String packageName;

    public ShareTarget(ShareAction shareAction, String packageName) {
        this.shareAction = shareAction;
        this.packageName = packageName;
    }
    public ShareAction getShareAction() { return shareAction; }
    public String getPackageName() { return packageName; }
}
