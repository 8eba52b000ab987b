/*
 * Single-method callback that passes one boolean to its implementer.
 */
package com.synodor.android.ptcl_noc.listeners;

public interface UpdateTitle {
    void onUpdateTitle(boolean b);
}
