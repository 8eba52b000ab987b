/*
 * Delivers the contact strings from a contacts lookup, or signals that it failed.
 */
package com.synodor.android.emailIntegtration.listeners;

import java.util.List;

public interface OnGetContactsListener {
    public void onGetContactsSuccess(List<String > mDataList);
    public void onGetContactsFailure();
}
