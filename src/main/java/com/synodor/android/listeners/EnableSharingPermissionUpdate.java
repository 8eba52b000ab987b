/*
 * Reports changes to the sharing-enabled and default permission values as ints.
 */
package com.synodor.android.listeners;

public interface EnableSharingPermissionUpdate
{
    public void onEnableSharingUpdate(int permission);
    public void onDefaultPermissionUpdate(int permission);
}
