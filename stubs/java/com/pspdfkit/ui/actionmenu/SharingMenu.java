// Stand-in for the PDF SDK's com.pspdfkit.ui.actionmenu.SharingMenu: lists the apps that can take a share intent.
package com.pspdfkit.ui.actionmenu;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.sharing.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class SharingMenu extends ActionMenu {
    public interface SharingMenuListener {
        void performShare(ShareTarget shareTarget);
    }

    private final SharingMenuListener listener;
    private List<Intent> shareIntents = new ArrayList<>();
    private String sharedFileName;

    public SharingMenu(FragmentActivity activity, SharingMenuListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setShareIntents(List<Intent> intents) { shareIntents = new ArrayList<>(intents); }
    public void setSharedFileName(String fileName) { sharedFileName = fileName; }
}
