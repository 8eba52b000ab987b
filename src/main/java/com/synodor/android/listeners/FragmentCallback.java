/*
 * Lets a fragment return a result or a cancellation to its host, or ask to go to the feed.
 */
package com.synodor.android.listeners;

import androidx.fragment.app.Fragment;

public interface FragmentCallback
{
    void onFragmentResult(Fragment fragment, Object returnData, Object from, boolean isBackPressed, boolean isForWelrelor);
    void onFragmentCancelled(Fragment fragment, boolean isForWelrelor);
    void goToFeed();
}
