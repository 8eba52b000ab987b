package com.synodor.android.ui;

/**
 * The invite screen opened by ConvoMain.showInviteFragment: the teammates invite screen, as
 * opened outside the first-run flow.
 */
public class InviteScreenFragment extends InviteTeammatesFragment {
}
