/*
 * Callback for a settings update: it either passes back a message or reports a failure.
 */
package com.synodor.android.ptcl_noc.listeners;

public interface OnUpdatePostNotiSettingsListener {

    void onUpdateSuccess(String message);
    void onUpdateFailed();
}
