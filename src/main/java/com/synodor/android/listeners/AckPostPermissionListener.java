/*
 * Callback that reports a new accepts-posts permission value as an int.
 */
package com.synodor.android.listeners;

public interface AckPostPermissionListener
{
    void AckPostPermissionChanged(int acceptsPosts);
}
