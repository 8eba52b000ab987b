package com.synodor.android.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.synodor.android.ConvoMain;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.util.SoftKeyboard;

/**
 * Base Fragment for the app. Network and connection-quality callbacks default to doing nothing.
 */
public class ConvoBaseFragment extends Fragment implements NetworkConnectivityListener {
    /**
     * This enum is used by Main Activity to determine what type of animation to
     * be used while opening or closing a Fragments
     */
    public enum FragmentAnimationType {
        Fade,
        BottomSlide,
        RightSlide,
        OnlyOpen
    }

    /**
     * Whether the bottom tab bar is shown while this Fragment is the last one
     * of the current tab. See {@link #setIsBottomBarAllowed(boolean)}
     */
    protected boolean isBottomBarAllowed = true;
    /**
     * If this Fragment is a full screen one or not.
     */
    private boolean isFullScreen;

    private ConvoMain.Tab closingFragmentDestinationTab = null;

    private PermissionListener permissionListener;
    /**
     * True if the fragment is silently hidden. This boolean is set using
     * {@link #silentOnHiddenChanged(boolean)}
     */
    private boolean isSilentHidden;
    /**
     * True if the Fragment should not get Hidden.
     */
    private boolean notHideable;
    /**
     * True if this Fragment allows in-app UI.
     */
    private boolean isInAppUiAllowed = true;
    /**
     * The {@link Activity} this Fragment is attached to
     */
    private Activity parentActivity;
    /**
     * True if this Fragment should show a back btn in TopBar.
     */
    private boolean showBackBtn = false;

    private Runnable runOnDismiss;

    private boolean animateClosing = true;
    /**
     * Whether this Fragment is shown as an overlay
     */
    boolean isOverlay = false;

    /**
     * When set to true the bottom Bar is not hidden when the keyboard is dismissed.
     */
    private boolean preventHidingBottomBarOnKeyboardDismiss = false;

    private FragmentAnimationType animationType;

    /**
     * Called on a hardware back press. Here just finish the current Fragment.
     */
    public void onBackPressed() {
        finish();
    }

    public boolean isNotHideable() {
        return notHideable;
    }

    public void setNotHideable(boolean notHideable) {
        this.notHideable = notHideable;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isBottomBarAllowed() {
        return isBottomBarAllowed;
    }

    public void setIsBottomBarAllowed(boolean isBottomBarAllowed) {
        this.isBottomBarAllowed = isBottomBarAllowed;
    }

    public boolean isInAppUiAllowed() {
        return this.isInAppUiAllowed;
    }

    public void setInAppUiAllowed(boolean isInAppUiAllowed) {
        this.isInAppUiAllowed = isInAppUiAllowed;
    }

    public boolean isInAppSoundAllowed() {
        return true;
    }

    /**
     * Closes the current Fragment and hides the soft keyboard
     */
    public void finish() {
        // The keyboard is hidden only while an Activity is attached.
        close();

        if (getActivity() != null) {
            SoftKeyboard.hideKeyBoard(getActivity(), null);
        }
    }

    /**
     * Removes this Fragment from the current tab, if added, and runs the
     * dismiss callback, if any.
     */
    public void close() {
        // The dismiss callback runs on every call, even when the Fragment was never added.
        if (isAdded()) {
            ConvoMain.context.removeFragmentFromCurrentTab(this);
        }
        if (runOnDismiss != null) {
            runOnDismiss.run();
        }
    }

    /**
     * Marks this Fragment as silently hidden or not and hides the soft keyboard.
     * When shown again, the bottom bar visibility is updated.
     *
     * @param hide True if this Fragment is in a silent hidden mode
     */
    public void silentOnHiddenChanged(boolean hide) {
        // The flag is set even when detached. The keyboard and bottom bar are touched only while
        // attached.
        isSilentHidden = hide;
        if (getActivity() != null) {
            SoftKeyboard.hideKeyBoard(getActivity(), null);
            if (!hide) {
                updateBottomBarVisibility();
            }
        }
    }

    private void updateBottomBarVisibility() {
        // Only the last Fragment of the current tab controls the bottom bar. Any other Fragment
        // leaves it unchanged.
        if (ConvoMain.context.getLastFragment() == this) {
            if (!isBottomBarAllowed()) {
                ConvoMain.showHideBottomBar(false, 0);
            } else {
                ConvoMain.showHideBottomBar(true, 0);
            }
        }
    }

    public boolean isSilentHidden() {
        return isSilentHidden;
    }

    public void onBottomBarVisibilityChanged(boolean visible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBottomBarVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Calls {@link #onResume()} when shown and {@link #onPause()} when hidden
     */
    @Override
    public void onHiddenChanged(boolean hide) {
        // Forwarding to onResume means the bottom-bar update also runs when a hidden Fragment is
        // shown again, not only on a real resume.
        super.onHiddenChanged(hide);
        if (!hide) {
            onResume();
        } else {
            onPause();
        }
    }

    public ConvoMain.Tab getClosingFragmentDestinationTab() {
        return closingFragmentDestinationTab;
    }

    public void setClosingFragmentDestinationTab(final ConvoMain.Tab tab) {
        closingFragmentDestinationTab = tab;
    }

    public void setOverlay(boolean isOverlay) {
        this.isOverlay = isOverlay;
    }

    public boolean isOverlay() {
        return isOverlay;
    }

    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
    }

    public boolean shouldAnimateOpening() {
        // Opening is animated only before the Fragment is added and only when an animation type is
        // set.
        return !isAdded() && animationType != null;
    }

    public boolean shouldAnimateClosing() {
        return animateClosing && animationType != null;
    }

    /**
     * @param state set to true if closing should be animated
     */
    public void setAnimateClosing(boolean state) {
        animateClosing = state;
    }

    public boolean preventHidingBottomBarOnKeyboardDismiss() {
        return preventHidingBottomBarOnKeyboardDismiss;
    }

    public void setPreventHidingBottomBarOnKeyboardDismiss(boolean preventHidingBottomBarOnKeyboardDismiss) {
        this.preventHidingBottomBarOnKeyboardDismiss = preventHidingBottomBarOnKeyboardDismiss;
    }

    public FragmentAnimationType getFragmentAnimationType() {
        return animationType;
    }

    public void setAnimationType(FragmentAnimationType animationType) {
        this.animationType = animationType;
    }

    @Override
    public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, boolean isConnected) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // parentActivity is kept from attach until detach. The listener is registered only if it
        // is non-null and the Activity is a ConvoMain.
        parentActivity = getActivity();
        addPermissionListener(permissionListener);
    }

    @Override
    public void onDetach() {
        // Unregistering mirrors the registration rule. It must happen before parentActivity is
        // cleared.
        if (permissionListener != null && parentActivity instanceof ConvoMain)
            ((ConvoMain) parentActivity)
                    .removePermissionListener(permissionListener);
        parentActivity = null;
        super.onDetach();
    }

    private void addPermissionListener(PermissionListener permissionListener) {
        if (permissionListener != null && parentActivity instanceof ConvoMain) {
            ((ConvoMain) parentActivity).addPermissionListener(permissionListener);
        }
    }

    /**
     * A listener set before attach is registered in onAttach. One set after attach is registered
     * immediately.
     */
    public void setPermissionListener(PermissionListener permissionListener) {
        if (this.permissionListener != null && parentActivity instanceof ConvoMain) {
            ((ConvoMain) parentActivity).removePermissionListener(this.permissionListener);
        }
        this.permissionListener = permissionListener;
        if (isAdded()) {
            addPermissionListener(permissionListener);
        }
    }

    public void setRunOnDismiss(Runnable runOnDismiss) {
        this.runOnDismiss = runOnDismiss;
    }

    @Override
    public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double kbps) {

    }
}
